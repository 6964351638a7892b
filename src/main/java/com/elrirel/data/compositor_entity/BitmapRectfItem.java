/*
 * A plain holder whose constructor sets the key and the rectangle.
 */
package com.elrirel.data.compositor_entity;

import com.elrirel.data.MyRectangle;

/** A masked bitmap (by its image-cache key) and the rectangle it covers on background frame bgFrameIndex. */
public class BitmapRectfItem {
    public String maskedBitmapCacheKey;
    public MyRectangle mRectangle;
    /**
     * The constructor doesn't set this, so it is 0 (the first background frame) until assigned.
     */
    public int bgFrameIndex;

    public BitmapRectfItem(String maskedBitmapCacheKey, MyRectangle rectangle) {
        this.maskedBitmapCacheKey = maskedBitmapCacheKey;
        this.mRectangle = rectangle;
    }
}
