/*
 * Keeps a list without duplicates (by equals) whose add, remove and forEach all lock on the list
 * itself.
 */
package com.elrirel.utils;

import java.util.ArrayList;
import java.util.List;

import callback.ImageCallback;

public class SynchronizedList<T> {
    public List<T> items;

    public SynchronizedList() {
        this.items = new ArrayList<T>();
    }

    public void add(T item) {
        synchronized (items) {
            if (!items.contains(item)) {
                items.add(item);
            }
        }
    }

    public void forEach(ImageCallback<T> callback) {
        synchronized (items) {
            int i = 0;
            while (i < items.size()) {
                T obj = items.get(i);
                callback.accept(obj);
                // The lock is held during callbacks, and because the monitor is reentrant a
                // callback on the same thread may remove items. The index advances only if slot i
                // still holds the same object, so nothing is skipped.
                if (!(i < items.size() && items.get(i) == obj)) {
                    continue;
                }
                i++;
            }
        }
    }

    public void remove(T item) {
        synchronized (items) {
            items.remove(item);
        }
    }
}
