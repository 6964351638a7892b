package app.storage;

import android.content.Context;

import app.text.StringUtil;
import hash.CipherUtil;

import java.util.HashMap;

public final class EncryptedPrefsWriter {
    /**
     * Encrypts a string value and saves it under the given key.
     * @param context The application context.
     * @param cipherPath The path the value is stored under.
     * @param cipherName The key name for the encrypted data.
     * @param cipherVal The plain-text value to encrypt and store.
     */
    public static synchronized void saveValue(final Context context, final String cipherPath, final String cipherName, String cipherVal) {
        // Missing context, path or key makes this a silent no-op; encryption or write failures are
        // also swallowed.
        if (StringUtil.isEmpty(cipherPath) || StringUtil.isEmpty(cipherName) || context == null) {
            return;
        }
        try {
            cipherVal = CipherUtil.encrypt(CipherUtil.getKey(), cipherVal);
            final HashMap<String, String> map = new HashMap<String, String>();
            map.put(cipherName, cipherVal);
            Content.write(context, cipherPath, map);
        } catch (Throwable e) {
        }
    }
}
