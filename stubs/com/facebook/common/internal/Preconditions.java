// Stand-in for Fresco's com.facebook.common.internal.Preconditions (Fresco is not served): the
// argument, state and null checks the app calls, each throwing as Fresco's does.
package com.facebook.common.internal;

import android.text.TextUtils;

public final class Preconditions {
    private Preconditions() {
    }

    public static void checkArgument(boolean expression) {
        if (!expression) throw new IllegalArgumentException();
    }

    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) throw new IllegalArgumentException(String.valueOf(errorMessage));
    }

    public static void checkState(boolean expression) {
        if (!expression) throw new IllegalStateException();
    }

    public static void checkState(boolean expression, Object errorMessage) {
        if (!expression) throw new IllegalStateException(String.valueOf(errorMessage));
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) throw new NullPointerException();
        return reference;
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) throw new NullPointerException(String.valueOf(errorMessage));
        return reference;
    }

    public static String checkStringNotEmpty(String string, Object errorMessage) {
        if (TextUtils.isEmpty(string)) throw new IllegalArgumentException(String.valueOf(errorMessage));
        return string;
    }

    /** Fresco's form: %s placeholders in the template are filled with the arguments, in order. */
    public static void checkState(boolean expression, String errorMessageTemplate, Object... errorMessageArgs) {
        if (!expression) {
            StringBuilder sb = new StringBuilder();
            int start = 0;
            int arg = 0;
            String template = String.valueOf(errorMessageTemplate);
            while (arg < errorMessageArgs.length) {
                int at = template.indexOf("%s", start);
                if (at < 0) break;
                sb.append(template, start, at).append(errorMessageArgs[arg++]);
                start = at + 2;
            }
            sb.append(template.substring(start));
            if (arg < errorMessageArgs.length) {
                sb.append(" [");
                for (int i = arg; i < errorMessageArgs.length; i++) {
                    sb.append(i > arg ? ", " : "").append(errorMessageArgs[i]);
                }
                sb.append(']');
            }
            throw new IllegalStateException(sb.toString());
        }
    }
}
