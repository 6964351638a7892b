// Stand-in for the DualCache library (com.vincentbrison.openlibraries.android:dualcache, not served by any registry).
package com.vincentbrison.openlibraries.android.dualcache;

/** Tells the RAM cache how many bytes a value takes. */
public interface SizeOf<T> {
    int sizeOf(T object);
}
