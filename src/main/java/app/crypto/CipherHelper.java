/*
 * encrypt and decrypt derive the same key through key. encrypt lays out a fresh random 16-byte IV
 * followed by the ciphertext; decrypt takes the first 16 bytes as the IV. A null password is
 * treated as an empty one.
 */
package app.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text with a password (AES-CBC, key = SHA-256 of the password, a random IV in front),
 * giving Base64 text; decrypt reverses it.
 */
public final class CipherHelper {
    private CipherHelper() {
    }

    public static String encrypt(String password, String text) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(password), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // For example, 5 bytes of text pad to one 16-byte block, giving 32 bytes in all and 44
        // Base64 characters.
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String password, String text) throws Exception {
        byte[] data = Base64.decode(text, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Input shorter than 16 bytes makes IvParameterSpec throw. A wrong password usually fails
        // the padding check and throws.
        cipher.init(Cipher.DECRYPT_MODE, key(password), new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec key(String password) throws Exception {
        // SHA-256 gives 32 bytes, so the key is AES-256.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((password == null ? "" : password).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }
}
