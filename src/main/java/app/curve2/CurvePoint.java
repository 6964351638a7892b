/*
 * An immutable x, y pair; CubicCurve uses four of them.
 */
package app.curve2;

/** A point of a fitted curve, in double precision. */
public class CurvePoint {
    public final double x;
    public final double y;

    public CurvePoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
