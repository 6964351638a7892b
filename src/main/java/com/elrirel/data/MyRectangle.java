/*
 * Converts a corner-and-size rectangle to Android's edge-based Rect or RectF.
 */
package com.elrirel.data;

import android.graphics.Rect;
import android.graphics.RectF;

/** A rectangle by its left-top corner (x, y) and its size (w, h); stored as JSON. */
public class MyRectangle {
    public float x;
    public float y;
    public float w;
    public float h;

    public MyRectangle(float x, float y, float w, float h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public Rect toRect() {
        // Each edge is rounded on its own. For example, x=0.4 and w=1.2 give left 0 and right
        // round(1.6)=2, so the width is 2, not 1.
        return new Rect(Math.round(x), Math.round(y), Math.round(x + w), Math.round(y + h));
    }

    public RectF toRectF() {
        return new RectF(x, y, x + w, y + h);
    }
}
