/*
 * Mutable holder for one cubic segment, overwritten in place by BezierMath.splitCubicAt.
 */
package app.curve;

import android.graphics.PointF;

public class CurveSegment {
    public PointF start;
    public PointF end;
    public PointF control1;
    public PointF control2;

    public CurveSegment() {
        start = new PointF();
        end = new PointF();
        control1 = new PointF();
        control2 = new PointF();
    }

    /**
     * Arguments come in curve order, so a is start, b and c the controls and d the end; values are
     * narrowed to float.
     */
    public void setSegment(double aX, double aY, double bX, double bY,
                           double cX, double cY, double dX, double dY)
    {
        start.set((float) aX, (float) aY);
        end.set((float) dX, (float) dY);
        control1.set((float) bX, (float) bY);
        control2.set((float) cX, (float) cY);
    }
}
