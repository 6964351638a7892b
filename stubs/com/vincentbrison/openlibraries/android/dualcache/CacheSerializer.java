// Stand-in for the DualCache library (com.vincentbrison.openlibraries.android:dualcache, not served by any registry).
package com.vincentbrison.openlibraries.android.dualcache;

/** Turns a value into the text the disk cache keeps, and back. */
public interface CacheSerializer<T> {
    T fromString(String data);

    String toString(T object);
}
