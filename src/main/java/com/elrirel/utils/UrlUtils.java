/*
 * Extracts the last path segment of a URL and tests whether a URL has an http prefix.
 */
package com.elrirel.utils;

import android.util.Log;

public class UrlUtils {

    public static String getLastPathSegment(String url) {
        try {
            // Null input throws inside the try and returns null; "a/b/" gives an empty string; no
            // slash returns the input unchanged.
            int sep = url.lastIndexOf('/');
            if (sep >= 0) {
                sep++;
                url = url.substring(sep);
            }
            return url;
        } catch (Exception e) {
            Log.e("MyUrl", "getLastComponentFromUrl: ", e);
            return null;
        }
    }

    public static boolean isHttpUrl(String url) {
        if (url != null && url.length() >= 4) {
            // The check is case-insensitive, so both https and HTTP match.
            String k = url.substring(0, 4).toLowerCase();
            return k.equals("http");
        }
        return false;
    }

}
