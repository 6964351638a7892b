/*
 * A plain stroke record with no logic.
 */
package com.elrirel.data.maker_entity;

import android.graphics.Paint;
import android.graphics.Path;

import layout.maker.MyEraserView;

/** One stroke of the eraser or brush: its path, whether it erases or paints, and its paint. */
public class DrawPath {
    public Path mPath;
    public MyEraserView.DrawStatus mDrawStatus;
    public Paint mPaint;

    public DrawPath(Path path, MyEraserView.DrawStatus drawStatus, Paint paint) {
        // Keeps the given Path and Paint objects themselves, so later changes to them also change
        // this stroke.
        this.mPath = path;
        this.mDrawStatus = drawStatus;
        this.mPaint = paint;
    }
}
