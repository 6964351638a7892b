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
}
