/*
 * Registry of IdentifiedItems by id, guarded by the workItems map's lock, with casting lookups for
 * frame collections, collection elements and text layers. Each constructor call makes the new
 * instance the process-wide current one through a weak reference, so getInstance returns null once
 * that latest instance is collected. Each successful lookup stamps the entry's access time.
 */
package app.gif.frame;

import com.facebook.common.internal.Preconditions;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import model.CollectionElement;
import model.FrameCollection;
import model.IdentifiedItem;
import text.TextLayer;

public class WorkItemCache {
    public static class Entry {
        public IdentifiedItem item;
        public long lastAccessTime;
    }
    public Map<String, Object> entries = new HashMap<>();
    public Map<String, Entry> workItems = new HashMap<>();
    public WeakReference<IdentifiedItem> currentItem;

    public static WeakReference<WorkItemCache> currentInstance;

    public WorkItemCache() {
        setInstance(this);
    }

    public static String idOf(CollectionElement item) {
        if (item != null) {
            return item.getId();
        }
        // A null element maps to the empty string.
        return "";
    }

    static public WorkItemCache getInstance() {
        if (currentInstance != null) {
            // The weak reference may already be cleared, so callers can get null even after an
            // instance was made.
            return currentInstance.get();
        }
        return null;
    }

    static public void setInstance(WorkItemCache instance) {
        currentInstance = new WeakReference<>(instance);
    }

    public FrameCollection getLayerById(String id) {
        // Throws ClassCastException when the stored item is not a FrameCollection.
        return (FrameCollection) getFrameById(id);
    }

    public IdentifiedItem getItem(String id) {
        // Null or empty ids are rejected before the lock is taken.
        Preconditions.checkStringNotEmpty(id, "id is null");

        synchronized (workItems) {
            Entry entry = workItems.get(id);
            if (entry == null) {
                return null;
            }
            // The access time is refreshed only on a hit.
            entry.lastAccessTime = System.currentTimeMillis();

            return entry.item;
        }
    }

    public TextLayer getPendingById(String id) {
        return (TextLayer)getFrameById(id);
    }

    public CollectionElement getFrameById(String id) {
        return (CollectionElement)getItem(id);
    }

    public void putFrame(CollectionElement entry) {
        putItem(entry);
    }

    public void putItem(IdentifiedItem workItem) {
        Preconditions.checkState(workItem != null, "workItem is null");
        String id = workItem.getId();
        synchronized (workItems) {
            Entry entry = new Entry();
            entry.lastAccessTime = System.currentTimeMillis();
            entry.item = workItem;
            // A later item with the same id replaces the earlier entry.
            workItems.put(id, entry);
        }
    }

    public void removeItem(IdentifiedItem workItem) {
        Preconditions.checkState(workItem != null, "workItem is null");
        String id = workItem.getId();
        synchronized (workItems) {
            Entry e = workItems.get(id);
            // Removes only when the entry holds this exact instance, so a stale item cannot evict
            // a newer one stored under the same id.
            if (e == null || e.item != workItem) {
                return;
            }
            workItems.remove(id);
        }
    }

    public void setCurrentItem(IdentifiedItem workItem) {
        // Held weakly, like the current instance itself.
        currentItem = new WeakReference<>(workItem);
    }
}
