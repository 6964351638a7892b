/*
 * Static string helpers for blank checks, trimming log text and turning a throwable into printable
 * text.
 */
package util;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Text helpers of the report client. */
public final class StringUtil {
    private StringUtil() {
    }

    /** True for null, empty or only whitespace. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The log text as it is sent: without surrounding whitespace. */
    public static String formatLog(String log) {
        // Null passes through as null rather than becoming empty text.
        return log == null ? null : log.trim();
    }

    /** The throwable with its stack trace, as text. */
    public static String throwableToString(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter out = new StringWriter();
        // printStackTrace writes the message, the frames and any causes into the StringWriter,
        // which returns them as one string; a null throwable gives empty text instead.
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
