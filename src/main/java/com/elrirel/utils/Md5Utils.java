/*
 * Produces MD5 digests as 32-character uppercase hex for strings, byte arrays, file prefixes and
 * random UUIDs. Every hashing helper except md5OfBytes catches failures, logs them and returns
 * null, and empty input also yields null.
 */
package com.elrirel.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Md5Utils {
    public static String randomMd5() {
        return md5OfString(UUID.randomUUID().toString());
    }

    public static String md5OfFile(String path, long size) {
        // The size is narrowed to int, and only the first size bytes are read and hashed, so a
        // longer file is hashed partially.
        int sizei = (int) size;
        byte[] data = null;
        try {
            data = FileUtils.readFileSegment(path, 0, sizei);
            // An empty or unreadable file is logged and yields null rather than the MD5 of no
            // bytes.
            if (data == null || data.length < 1) {
                AppLog.error("MyMd5", "failed to get md5,because readdata return null for filepath:" + path);
                return null;
            }
            String md5 = md5OfBytes(data);
            return md5;
        } catch (Exception e) {
            AppLog.errorWithThrowable("MyMd5", e);
            return null;
        }
    }

    public static String md5OfFileLimited(String srcPath, boolean limit) {
        try {
            long filesize = FileUtils.getFileSizeBytes(srcPath);
            // With limit set, files over 10 MiB (10485760 bytes) are hashed on their first 10 MiB
            // only, so the result differs from a full-file MD5.
            if (limit && filesize > 10 * 1024 * 1024) {
                return md5OfFile(srcPath, 10 * 1024 * 1024);
            } else {
                return md5OfFile(srcPath, filesize);
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable("MyMd5", e);
            return null;
        }
    }

    public static String md5OfString(String str) {
        try {
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text is hashed in that
            // encoding.
            md.update(str.getBytes());
            byte digest[] = md.digest();
            return toHex(digest);
        } catch (Exception ex) {
            AppLog.errorThrowableOnly(ex);
            return null;
        }
    }

    public static String md5OfBytes(byte[] bytes) throws NoSuchAlgorithmException {
        if (bytes == null || bytes.length < 1) {
            return null;
        }
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(bytes);
        byte[] result = md5.digest();
        return toHex(result);
    }


    public static String randomMd5Token() {
        // Gives the same kind of result as randomMd5: the hex MD5 of a fresh random UUID string.
        return md5OfString(UUID.randomUUID().toString());
    }

    public static String toHex(byte[] result) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < result.length; i++) {
            // %02X formats a negative Byte as its value plus 256, so -1 becomes FF and 10 becomes
            // 0A; each byte gives two characters.
            sb.append(String.format("%02X", result[i]));
        }
        return sb.toString();
    }
}
