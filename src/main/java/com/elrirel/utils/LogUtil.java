package com.elrirel.utils;

/**
 * Logging entry points used by older code; each one logs through {@link AppLog}.
 */
public class LogUtil {

    static final String TAG = "LogUtil";

    public static void error(String tag, String msg, Object... args) {
        AppLog.error(tag, msg, args);
    }

    public static void errorDefaultTag(String msg, Object... args) {
        AppLog.error(TAG, msg, args);
    }

    public static void errorWithThrowable(String tag, Throwable tr) {
        AppLog.errorWithThrowable(tag, tr);
    }

    public static void errorThrowableOnly(Throwable tr) {
        AppLog.errorWithThrowable(TAG, tr);
    }

    public static void logError(String tag, String msg) {
        AppLog.error(tag, msg);
    }

    public static void logException(String tag, Throwable tr) {
        AppLog.errorWithThrowable(tag, tr);
    }

    public static void info(String tag, String msg, Object... args) {
        AppLog.info(tag, msg, args);
    }
}
