/*
 * Encrypts and decrypts strings with AES in CBC mode. getKey loads or makes the per-install key
 * string; encrypt and decrypt accept any key string and turn it into an AES key through cipher, so
 * decryption needs the very string used to encrypt. Failures are not caught here and reach callers
 * as exceptions.
 */
package hash;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.elrirel.AppBootstrap;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES text encryption for values the app keeps on disk (app.storage.EncryptedPrefs). The key is made at random
 * once per install and kept in the app's private preferences; the result is Base64 of the IV followed by the
 * cipher text.
 */
public final class CipherUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static String key;

    private CipherUtil() {
    }

    /**
     * Synchronized so two first calls can't each make a key; commit writes it before it is
     * returned, and later calls reuse the cached string.
     */
    public static synchronized String getKey() {
        if (key == null) {
            SharedPreferences prefs = AppBootstrap.getApplication().getSharedPreferences("cipher_util", Context.MODE_PRIVATE);
            key = prefs.getString("key", null);
            if (key == null) {
                byte[] raw = new byte[16];
                new SecureRandom().nextBytes(raw);
                key = Base64.encodeToString(raw, Base64.NO_WRAP);
                prefs.edit().putString("key", key).commit();
            }
        }
        return key;
    }

    public static String encrypt(String key, String plain) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(UTF8));
        // out is the 16 IV bytes then the cipher text: 5 bytes of text pad to 16, so out is 32
        // bytes and the Base64 result 44 characters.
        byte[] out = Arrays.copyOf(iv, iv.length + body.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String text) throws Exception {
        byte[] in = Base64.decode(text, Base64.NO_WRAP);
        // Splits the layout encrypt writes: the first 16 decoded bytes are the IV, the rest the
        // cipher text.
        byte[] plain = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
        return new String(plain, UTF8);
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        // SHA-256 of the key string, cut to 16 bytes, gives an AES-128 key.
        byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8)), 16);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
        return c;
    }
}
