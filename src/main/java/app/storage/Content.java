/*
 * Reads and writes string values in private SharedPreferences files, one file per path; the same
 * path always reaches the same file.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Small key/value files of the app: each path names one private SharedPreferences file.
 */
final class Content {
    private Content() {
    }

    static String read(Context context, String path, String key, String defValue) {
        return context.getSharedPreferences(path, Context.MODE_PRIVATE).getString(key, defValue);
    }

    static void write(Context context, String path, Map<String, String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(path, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> e : values.entrySet()) {
            editor.putString(e.getKey(), e.getValue());
        }
        // commit writes before returning, and all entries of values are applied together in one
        // edit.
        editor.commit();
    }
}
