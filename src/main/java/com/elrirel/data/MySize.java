/*
 * A mutable pixel size with value equality. It can be built from ints, from floats, from another
 * MySize or from a Rect.
 */
package com.elrirel.data;

import android.graphics.Rect;

import java.io.Serializable;

/**
 * A width and height in pixels, as the server's JSON and the editors use it. Two sizes are equal
 * when both sides match.
 */
public class MySize implements Serializable {
    public int width;
    public int height;

    public MySize() {
    }

    public MySize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Fractional sizes are truncated to whole pixels. */
    public MySize(float width, float height) {
        // The cast truncates toward zero: 99.9 gives 99 and -0.5 gives 0.
        this((int) width, (int) height);
    }

    /**
     * other must not be null.
     */
    public MySize(MySize other) {
        this(other.width, other.height);
    }

    public MySize(Rect rect) {
        this(rect.width(), rect.height());
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses instanceof, so a subclass with the same width and height counts as equal.
        if (!(obj instanceof MySize)) {
            return false;
        }
        MySize other = (MySize) obj;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        // Matches equals; for example, 100x50 hashes to 3150. The fields are public and mutable,
        // so don't change a size while it is used as a hash key.
        return 31 * width + height;
    }
}
