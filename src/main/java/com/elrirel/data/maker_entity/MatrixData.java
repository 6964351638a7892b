/*
 * Holds an item's placement and builds an Android Matrix from it, either in pixels or relative to
 * a size.
 */
package com.elrirel.data.maker_entity;

import android.graphics.Matrix;

import com.elrirel.data.MySize;

/**
 * Where an item is drawn: scale and rotation (degrees) about the origin, then a translation. The
 * translation is in pixels, or, when getMatrix is given a size, a fraction of that size.
 */
public class MatrixData {
    public float translatex;
    public float translatey;
    /**
     * The scales default to 1, so a new MatrixData gives the identity matrix.
     */
    public float scalex = 1;
    public float scaley = 1;
    public float degrees;

    public MatrixData() {
    }

    public MatrixData(MatrixData src) {
        // A null src keeps the defaults, which give the identity.
        if (src != null) {
            translatex = src.translatex;
            translatey = src.translatey;
            scalex = src.scalex;
            scaley = src.scaley;
            degrees = src.degrees;
        }
    }

    /**
     * The matrix: scale, rotate, then translate (times the size's width and height when a size is
     * given); scale comes first, as a view with setScaleX and setRotation is drawn.
     */
    public Matrix getMatrix(MySize size) {
        Matrix matrix = new Matrix();
        // The post calls apply in order. With scale 2, rotation 90 and translation (10,0), the
        // point (1,0) goes to (2,0), then to (0,2), then to (10,2).
        matrix.postScale(scalex, scaley);
        matrix.postRotate(degrees);
        if (size == null) {
            matrix.postTranslate(translatex, translatey);
        } else {
            // The fraction is multiplied by the size: translatex 0.5 with width 200 moves the item
            // 100 pixels.
            matrix.postTranslate(translatex * size.width, translatey * size.height);
        }
        return matrix;
    }
}
