/*
 * Holds a skew as two shear values and an optional point, in public fields that the getters simply
 * return. The no-argument constructor leaves both shears at zero and the anchor null, which per
 * the class comment means the layer's own anchor.
 */
package com.airbnb.lottie.persist;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * A layer's skew: the shear along x and along y, and the point it skews about (none: the
 * layer's anchor).
 */
public class SkewXY implements Serializable {
    public float xRotation;
    public float yRotation;
    public PointF anchorpoint;

    public SkewXY() {
    }

    public SkewXY(float xRotation, float yRotation, PointF anchorpoint) {
        this.xRotation = xRotation;
        this.yRotation = yRotation;
        this.anchorpoint = anchorpoint;
    }

    public float getXRotation() {
        return xRotation;
    }

    public float getYRotation() {
        return yRotation;
    }

    public PointF getAnchorpoint() {
        return anchorpoint;
    }
}
