/*
 * Stores and reads single string values encrypted under CipherUtil's key, kept through Content
 * under a path and key name. Both methods lock on the class, so a read and a write never run at
 * the same time. Bad arguments and any failure are absorbed: reads return null, and writes do
 * nothing.
 */
package app.storage;

import android.content.Context;

import app.text.StringUtil;
import hash.CipherUtil;

import java.util.HashMap;

public class EncryptedPrefs {

    /**
     * Returns the decrypted value, or null when the context is null, the path or key is empty,
     * nothing non-empty was read, or reading or decrypting throws.
     */
    public static String getValue(Context context, String path, String key) {
        synchronized (EncryptedPrefs.class) {
            if (context != null && !StringUtil.isEmpty(path) && !StringUtil.isEmpty(key)) {
                try {
                    String fileStr = Content.read(context, path, key, "");
                    if (!StringUtil.isEmpty(fileStr)) {
                        return CipherUtil.decrypt(CipherUtil.getKey(), fileStr);
                    }
                } catch (Throwable ignore) {
                }
                return null;
            } else {
                return null;
            }
        }
    }

    /**
     * Each call encrypts the value and hands Content a one-entry map holding just this key.
     */
    public static void putValue(Context context, String path, String key, String value) {
        synchronized (EncryptedPrefs.class) {
            if (StringUtil.isEmpty(path) || StringUtil.isEmpty(key) || context == null) {
                return;
            }
            try {
                value = CipherUtil.encrypt(CipherUtil.getKey(), value);
                final HashMap<String, String> map = new HashMap<String, String>();
                map.put(key, value);
                Content.write(context, path, map);
            } catch (Throwable ignore) {
            }
        }
    }
}
