/*
 * Returns the straight-line Euclidean distance between two points as a float.
 */
package app.curve;

import android.graphics.PointF;

public class PointUtils {

    public static float distance(PointF p1,PointF p2){

        double d = Math.sqrt( Math.pow((p1.x - p2.x), 2) + Math.pow((p1.y - p2.y), 2));

        return (float)d;
    }

}
