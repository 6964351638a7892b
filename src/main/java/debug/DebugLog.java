/*
 * Thin static wrappers that send debug messages to AppLog at info, error or debug level.
 */
package debug;

import com.elrirel.utils.AppLog;

/**
 * Debug logging, written through the app's log.
 */
public class DebugLog {
    public static void log(String tag, String msg) {
        AppLog.info(tag, msg);
    }

    public static void error(String tag, String msg) {
        AppLog.error(tag, msg);
    }

    /** Logs the message with the stack of the code that called it. */
    public static void trace(String tag, String msg) {
        // The new Throwable captures the stack at this point; its text starts at this method.
        AppLog.debug(tag, "%s%n%s", msg, android.util.Log.getStackTraceString(new Throwable()));
    }
}
