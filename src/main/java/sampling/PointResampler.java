/*
 * Walks the polyline segment by segment and carries the length left over from one segment into the
 * next, so points stay evenly spaced across corners. The first and last input points are always in
 * the output.
 */
package sampling;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Resamples a polyline into points spaced evenly along its length.
 */
public class PointResampler {
    /**
     * Points every spacing units along the polyline through points, starting at its first point
     * and keeping its last one; an empty list gives an empty list.
     */
    public static List<PointF> resample(List<PointF> points, double spacing) {
        List<PointF> out = new ArrayList<>();
        if (points == null || points.isEmpty()) {
            return out;
        }
        PointF prev = new PointF(points.get(0).x, points.get(0).y);
        out.add(new PointF(prev.x, prev.y));
        // A spacing of zero or less would never move pos forward, so the input points are copied
        // unchanged instead.
        if (spacing <= 0) {
            for (int i = 1; i < points.size(); i++) {
                out.add(new PointF(points.get(i).x, points.get(i).y));
            }
            return out;
        }
        double carried = 0; // length walked since the last emitted point
        for (int i = 1; i < points.size(); i++) {
            PointF next = points.get(i);
            double segX = next.x - prev.x, segY = next.y - prev.y;
            double segLen = Math.hypot(segX, segY);
            // Example: spacing 10 with carried 4 puts the first new point 6 units into this
            // segment.
            double pos = spacing - carried; // distance into this segment of the next point
            // pos starts above zero because carried stays below spacing, so a zero-length segment
            // skips the loop and never divides by zero.
            while (pos <= segLen) {
                double t = pos / segLen;
                out.add(new PointF((float) (prev.x + segX * t), (float) (prev.y + segY * t)));
                pos += spacing;
            }
            // Example: segment 25, spacing 10, carried 0 emits points at 10 and 20; pos ends at
            // 30, which leaves carried 5.
            carried = segLen - (pos - spacing);
            prev = new PointF(next.x, next.y);
        }
        PointF last = points.get(points.size() - 1);
        PointF tail = out.get(out.size() - 1);
        if (tail.x != last.x || tail.y != last.y) {
            out.add(new PointF(last.x, last.y));
        }
        return out;
    }
}
