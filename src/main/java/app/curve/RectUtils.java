/*
 * Builds integer Android Rects from two corner points, from the union of two rects and from a
 * RectF, and converts Rect or RectF to left, top, right, bottom int arrays.
 */
package app.curve;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public class RectUtils {
    public static Rect rectFromPoints(PointF p0,PointF p1){
            //p0和p1是矩形的对角点
            if (p0.x <= p1.x && p0.y <= p1.y) {
                return new Rect((int) (p0.x), (int) (p0.y), (int) (p1.x), (int) (p1.y));
            } else if (p0.x > p1.x && p0.y > p1.y) {
                return new Rect((int) (p1.x), (int) (p1.y), (int) (p0.x), (int) (p0.y));
            } else if (p0.x < p1.x && p0.y > p1.y) {
                return new Rect((int) (p0.x), (int) (p1.y), (int) (p1.x), (int) (p0.y));
            } else {
                return new Rect((int) (p1.x), (int) (p0.y), (int) (p0.x), (int) (p1.y));
            }
    }

    public static Rect unionRect(Rect boundingBox, Rect other) {
        // Takes the smaller left and top and the larger right and bottom. Empty rects are not
        // skipped, so one still widens the result.
        int l = boundingBox.left < other.left ? boundingBox.left : other.left;
        int t = boundingBox.top < other.top ? boundingBox.top : other.top;
        int r = boundingBox.right < other.right ? other.right:  boundingBox.right;
        int b = boundingBox.bottom < other.bottom ? other.bottom : boundingBox.bottom;
        return new Rect(l,t,r,b);
    }

    public static Rect toRect(RectF r){
        // The casts truncate toward zero, so -0.5 becomes 0 and 2.9 becomes 2 rather than rounding
        // outward.
        return new Rect((int)r.left,(int)r.top,(int)r.right,(int)r.bottom);
    }

    public static int[] rectToArray(Rect bbox) {
        // A null rect gives null; otherwise the array order is left, top, right, bottom.
        if(bbox == null){
            return null;
        }
        return new int[]{bbox.left,bbox.top,bbox.right,bbox.bottom};
    }

    public static int[] rectFToArray(RectF bbox){
        // A null rect gives null. Each value is truncated toward zero, in the order left, top,
        // right, bottom.
        if(bbox == null){
            return null;
        }
        return new int[]{(int)bbox.left,(int)bbox.top,(int)bbox.right,(int)bbox.bottom};
    }
}
