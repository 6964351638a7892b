/*
 * Holds a static null-or-empty check; the class cannot be instantiated.
 */
package app.text;

/** Text helpers of the app's storage. */
public final class StringUtil {
    private StringUtil() {
    }

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
