/*
 * Wraps android.util.Log at the error, warn, info and debug levels. Most methods pass the message
 * and arguments through format and also give lastThrowable(args) to Log, so a trailing exception
 * prints its stack trace. Aliases such as e, d, logException and errorThrowableOnly only forward
 * to these methods. A null message is logged as the text "null" instead of being passed to Log.
 */
package com.elrirel.utils;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * App-wide logging over android.util.Log. Messages with arguments are printf-style formats
 * (String.format); a message without arguments is logged as it is.
 */
public class AppLog {

    static final String TAG = "AppLog";

    /**
     * Formats msg with args. A format that does not match its arguments is not lost: the raw
     * message is logged followed by the arguments.
     */
    static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        // With no arguments nothing is formatted, so a message holding a literal % is logged as
        // written.
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            // A trailing Throwable is also a format argument here; String.format ignores extra
            // arguments that have no matching specifier.
            return String.format(msg, args);
        } catch (IllegalFormatException e) {
            // Example: format("n=%d", "x") throws IllegalFormatConversionException and gives "n=%d
            // [x]".
            return msg + " " + Arrays.toString(args);
        }
    }

    /**
     * A Throwable passed as the last argument also has its stack trace logged.
     */
    static Throwable lastThrowable(Object... args) {
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }

    public static void error(String tag, String msg, Object... args) {
        // lastThrowable gives null when args do not end in a Throwable, and Log accepts a null
        // throwable, so nothing extra is printed.
        Log.e(tag, format(msg, args), lastThrowable(args));
    }

    public static void e(String tag, String msg, Object... args) {
        error(tag, msg, args);
    }

    public static void e(String tag, Throwable tr) {
        errorWithThrowable(tag, tr);
    }

    public static void errorWithThrowable(String tag, Throwable tr) {
        // The logged text is the throwable's own message, or "null" when it has none.
        Log.e(tag, tr == null ? "null" : String.valueOf(tr.getMessage()), tr);
    }

    public static void errorWithCause(String tag, Throwable tr, String msg, Object... args) {
        // Unlike error, this takes the throwable separately, so args need not end with it.
        Log.e(tag, format(msg, args), tr);
    }

    public static void errorThrowableOnly(Throwable tr) {
        errorWithThrowable(TAG, tr);
    }

    public static void logException(Throwable tr) {
        errorWithThrowable(TAG, tr);
    }

    public static void logException(String tag, Throwable tr) {
        errorWithThrowable(tag, tr);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg == null ? "null" : msg);
    }

    public static void warn(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args), lastThrowable(args));
    }

    public static void info(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args), lastThrowable(args));
    }

    public static void debug(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args), lastThrowable(args));
    }

    public static void d(String tag, String msg, Object... args) {
        debug(tag, msg, args);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg == null ? "null" : msg);
    }

    public static void logFormat(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args), lastThrowable(args));
    }
}
