/*
 * Returns the lowercase hex SHA-1 of a string's UTF-8 bytes; null or empty input, or any
 * exception, gives null.
 */
package hash;

import java.security.MessageDigest;

import android.text.TextUtils;

public final class Sha1Hasher {
    public static String sha1(String data) {
        try {
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(data.getBytes("UTF-8"));
            final byte[] b = md.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < b.length; i++) {
                // Each byte becomes two hex digits, so the 20-byte digest yields 40 characters.
                sb.append(String.format("%02x", b[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
