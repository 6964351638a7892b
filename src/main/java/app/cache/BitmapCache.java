/*
 * Contract for a key-to-bitmap cache: look up a bitmap by key, or store one.
 */
package app.cache;

import android.graphics.Bitmap;

public interface BitmapCache {

    Bitmap get(String key);

    boolean put(String key, Bitmap bitmap);

}
