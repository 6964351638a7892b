/*
 * Gives one length factor for a matrix, ignoring its translation and rotation.
 */
package geometry;

import android.graphics.Matrix;

/**
 * Matrix helpers.
 */
public class MatrixUtils {
    /** A shared identity matrix; callers must not change it. */
    public static final Matrix identity = new Matrix();

    /** The scale the matrix applies to a length: the mean of the mapped unit axes' lengths. */
    public static float getScale(Matrix matrix) {
        // Maps the origin and the two unit axis ends: a scale of 2 by 3 maps them to (0,0), (2,0),
        // (0,3), so sx is 2, sy is 3 and the result 2.5.
        float[] pts = {0, 0, 1, 0, 0, 1};
        matrix.mapPoints(pts);
        float sx = (float) Math.hypot(pts[2] - pts[0], pts[3] - pts[1]);
        float sy = (float) Math.hypot(pts[4] - pts[0], pts[5] - pts[1]);
        return (sx + sy) / 2f;
    }
}
