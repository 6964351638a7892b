package app.keyframe;

import android.graphics.PointF;

/**
 * A class to represent a point or a scalar value.
 */
public class PointValue {
    public final PointF point;
    public final float amount;

    /**
     * A scalar value leaves point null, so callers must check point before using it.
     */
    public PointValue(float amount) {
        this.amount = amount;
        this.point = null;
    }

}
