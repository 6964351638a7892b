/*
 * Counts how many holders share each texture and destroys a texture in the engine once the last
 * holder lets go. Every retain variant funnels into retain, and both release variants funnel into
 * release. The map is guarded by the cache's lock, but the engine call runs outside it.
 */
package cube;

import com.elrirel.utils.AppLog;
import com.google.android.filament.Engine;
import com.google.android.filament.Texture;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Reference counts of the textures the 3D models share: each holder retains a texture (with
 * the place it is used, for the log) and releases it; the last release destroys the texture in
 * the engine. A texture never retained is destroyed on its first release.
 */
public class TextureCache {
    private static final String TAG = "TextureCache";
    /**
     * The one shared cache; get and getInstance just return it.
     */
    public static final TextureCache instance = new TextureCache();
    /** The same cache as {@link #instance}. */
    public static final TextureCache Instance = instance;

    private static final class Entry {
        int count;
        String place;
    }

    /**
     * Textures are matched by reference, not equals, so two distinct Texture objects never share a
     * count.
     */
    private final Map<Texture, Entry> entries = new IdentityHashMap<>();

    public TextureCache get() {
        return this;
    }

    public TextureCache getInstance() {
        return this;
    }

    /** Adds a holder of the texture. */
    public synchronized void retain(Texture texture, String place) {
        // A new entry starts at 0, so the first retain leaves the count at 1; place keeps only the
        // latest caller's label.
        Entry e = entries.get(texture);
        if (e == null) {
            e = new Entry();
            entries.put(texture, e);
        }
        e.count++;
        e.place = place;
    }

    public void track(Texture texture, String place) {
        retain(texture, place);
    }

    public void trackTexture(Texture texture, String place) {
        retain(texture, place);
    }

    public void put(Texture texture, String place) {
        retain(texture, place);
    }

    /** Drops a holder; the last one destroys the texture in the engine. */
    public void release(Texture texture, Engine engine) {
        boolean destroy;
        synchronized (this) {
            Entry e = entries.get(texture);
            // With a count of 2, one release leaves 1 and keeps the texture; the next brings it to
            // 0, removes the entry and destroys the texture. An unknown texture goes straight to
            // destroy.
            if (e != null && --e.count > 0) {
                destroy = false;
            } else {
                entries.remove(texture);
                destroy = true;
            }
        }
        // The engine runs outside the lock so the cache isn't held during engine work. With a null
        // engine the entry is still dropped, but nothing is destroyed.
        if (destroy && engine != null) {
            try {
                engine.destroyTexture(texture);
            } catch (Exception ex) {
                // A failure to destroy is logged, not thrown, so the caller carries on.
                AppLog.errorWithThrowable(TAG, ex);
            }
        }
    }

    public void releaseTexture(Texture texture, Engine engine) {
        release(texture, engine);
    }

    /** How many holders the texture has (0 when unknown). */
    public synchronized int getCount(Texture texture) {
        Entry e = entries.get(texture);
        return e == null ? 0 : e.count;
    }
}
