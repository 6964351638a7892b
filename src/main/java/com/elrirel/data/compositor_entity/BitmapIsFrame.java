/*
 * A plain holder. The field BitmapCacheKey starts with a capital letter and is set from the
 * constructor's bitmapCacheKey.
 */
package com.elrirel.data.compositor_entity;

/** A bitmap saved in the frame cache under BitmapCacheKey that stands for background frame bgFrameIndex. */
public class BitmapIsFrame {
    public String BitmapCacheKey;
    public int bgFrameIndex;

    public BitmapIsFrame(String bitmapCacheKey, int bgFrameIndex) {
        this.BitmapCacheKey = bitmapCacheKey;
        this.bgFrameIndex = bgFrameIndex;
    }
}
