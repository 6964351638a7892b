/*
 * Transforms a string character by character against a repeating key and returns a new string of
 * the same length.
 */
package com.elrirel.utils;

/**
 * A symmetric text transform for cached data: each character is XORed with the key's characters in
 * turn, so applying it twice with the same key gives the text back. An empty key leaves the text as
 * it is.
 */
public final class CipherUtils {
    private CipherUtils() {
    }

    public static String transform(String src, String key) {
        if (src == null || key == null || key.isEmpty()) {
            return src;
        }
        char[] out = new char[src.length()];
        for (int i = 0; i < out.length; i++) {
            // Example: with key "ab", src characters 0, 2, 4 are XORed with 'a' and characters 1,
            // 3, 5 with 'b'. The output may hold non-printing characters.
            out[i] = (char) (src.charAt(i) ^ key.charAt(i % key.length()));
        }
        return new String(out);
    }
}
