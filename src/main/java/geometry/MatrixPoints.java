/*
 * Static helpers for layer geometry: map a point in place through a Matrix, and interpolate
 * linearly between floats, doubles or ints.
 */
package geometry;

import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * Point and number helpers for layer geometry: map a point through a matrix, blend two values.
 */
public class MatrixPoints {
    /** Maps the point through the matrix, in place. */
    public static void mapPoint(PointF point, Matrix matrix) {
        // mapPoints works on an array, so the point is copied in and the mapped values copied
        // back.
        float[] pts = {point.x, point.y};
        matrix.mapPoints(pts);
        point.set(pts[0], pts[1]);
    }

    public static float lerp(float start, float end, float progress) {
        // Progress 0 gives start and 1 gives end, and values outside 0..1 are not clamped;
        // lerp(10, 20, 0.25) is 12.5.
        return start + progress * (end - start);
    }

    public static double lerp(double start, double end, double progress) {
        return start + progress * (end - start);
    }

    public static float lerpFloat(float start, float end, float progress) {
        return lerp(start, end, progress);
    }

    public static int lerpInt(int start, int end, float progress) {
        // The cast truncates toward zero: lerpInt(0, 10, 0.25) is 2, and lerpInt(0, -10, 0.25) is
        // -2.
        return (int) (start + progress * (end - start));
    }
}
