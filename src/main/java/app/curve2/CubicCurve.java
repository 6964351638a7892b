/*
 * The four points are fixed at construction. Each toPath call builds a new Path that starts at
 * start and draws one cubic through both control points to end.
 */
package app.curve2;

import android.graphics.Path;

/** One cubic Bezier segment: start, two control points and end. */
public class CubicCurve {
    public final CurvePoint start;
    public final CurvePoint control1;
    public final CurvePoint control2;
    public final CurvePoint end;

    public CubicCurve(CurvePoint start, CurvePoint control1, CurvePoint control2, CurvePoint end) {
        this.start = start;
        this.control1 = control1;
        this.control2 = control2;
        this.end = end;
    }

    public Path toPath() {
        Path path = new Path();
        // Path takes floats, so the double coordinates lose precision here.
        path.moveTo((float) start.x, (float) start.y);
        path.cubicTo((float) control1.x, (float) control1.y, (float) control2.x, (float) control2.y, (float) end.x, (float) end.y);
        return path;
    }
}
