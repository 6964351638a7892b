/*
 * Keeps bitmaps in memory through Reference wrappers whose kind each subclass picks in
 * createReference, so entries can disappear when the referent is cleared. get hands out only
 * bitmaps that are still referenced and not recycled, and it removes stale entries. put replaces
 * any existing entry for the key and always reports true. Every method is synchronized, on top of
 * the synchronized map.
 */
package app.cache;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class BitmapMemoryCache implements BitmapCache {

    public final Map<String, Reference<Bitmap>> references = Collections.synchronizedMap(new HashMap<String, Reference<Bitmap>>());

    @Override
    public synchronized Bitmap get(String url) {
        Reference<Bitmap> imageRef = references.get(url);
        if (imageRef != null) {
            final Bitmap bitmap = imageRef.get();
            // Only hand out bitmaps that are still alive; stale entries are dropped
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            } else {
                references.remove(url);
            }
        }

        return null;
    }

    @Override
    public synchronized boolean put(String key, Bitmap value) {
        // Overwrites any earlier reference stored under the same key.
        references.put(key, createReference(value));
        return true;
    }

    public abstract Reference<Bitmap> createReference(Bitmap value);

    public synchronized Object remove(String key) {
        Reference<Bitmap> bmpRef = references.remove(key);
        // Returns the bitmap if it is still referenced; returns null if it was cleared or the key
        // was absent.
        return bmpRef == null ? null : bmpRef.get();
    }

}
