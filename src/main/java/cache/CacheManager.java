/*
 * Keeps objects in one shared ConcurrentHashMap keyed by string, each wrapped in an Entry that
 * holds its time to live and its last use on the elapsedRealtime clock. get refreshes an entry's
 * last use, or drops the entry when it has expired. put replaces any entry under the key with a
 * fresh one. cleanUp sweeps out every expired entry. Expiry is checked only by these calls, so an
 * expired value stays in memory until one of them sees it.
 */
package cache;

import android.os.SystemClock;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide in-memory cache of objects by key. Each entry lives for its time to live (seconds)
 * after its last use; cleanUp, run by the main screen's timer, drops the expired ones.
 */
public final class CacheManager {
    /** Time to live of an entry put without one, in seconds. */
    public static final long DEFAULT_TTL_SECONDS = 60L;

    private static final CacheManager INSTANCE = new CacheManager();

    private final Map<String, Entry> entries = new ConcurrentHashMap<>();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /** The value under key (its life starts again), or null when there is none or it expired. */
    public Object get(String key) {
        Entry entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        // elapsedRealtime counts from boot and includes sleep, so changes to the wall clock do not
        // move expiry.
        long now = SystemClock.elapsedRealtime();
        if (entry.isExpired(now)) {
            // The two-argument remove deletes only this exact entry, so a value put under the key
            // in the meantime is kept.
            entries.remove(key, entry);
            return null;
        }
        entry.lastUsed = now;
        return entry.value;
    }

    public Object put(String key, Object value) {
        return put(key, value, DEFAULT_TTL_SECONDS);
    }

    /** Keeps value under key for ttlSeconds after its last use; returns the value it replaced. */
    public Object put(String key, Object value, long ttlSeconds) {
        // 60 seconds becomes 60000 ms; a ttl of 0 expires once a millisecond has passed, and a
        // negative one expires at the next check.
        Entry old = entries.put(key, new Entry(value, ttlSeconds * 1000L, SystemClock.elapsedRealtime()));
        return old == null ? null : old.value;
    }

    /** Drops the entries whose time to live has passed. */
    public void cleanUp() {
        long now = SystemClock.elapsedRealtime();
        Iterator<Entry> it = entries.values().iterator();
        while (it.hasNext()) {
            if (it.next().isExpired(now)) {
                it.remove();
            }
        }
    }

    private static final class Entry {
        final Object value;
        final long ttlMillis;
        volatile long lastUsed;

        Entry(Object value, long ttlMillis, long now) {
            this.value = value;
            this.ttlMillis = ttlMillis;
            this.lastUsed = now;
        }

        boolean isExpired(long now) {
            // Strictly greater: an entry with a ttl of 1000 ms that was last used exactly 1000 ms
            // ago is still alive.
            return now - lastUsed > ttlMillis;
        }
    }
}
