/*
 * Builds and queries cubic Bézier curves given as PointF start, two controls and end.
 * computeControlPoints fits smooth curves through a knot list by solving one tridiagonal system
 * per axis with solveTridiagonal, while getHandlePoints and smoothHandles produce handles for
 * single segments. closestPointOnCubic hands the search to findClosestT, which drives the
 * recursive sampler refineClosestT, then evaluates the found parameter with cubicPointAt and packs
 * point, t and distance into a NearestPoint. splitCubicAt cuts one curve into two CurveSegment
 * outputs. All methods are static and keep no state between calls.
 */
package app.curve;

import android.graphics.PointF;
import android.util.Pair;

import com.airbnb.lottie.persist.CubicCurveData;

public class BezierMath {

    /**
     * Result holder filled by closestPointOnCubic; distance is the Euclidean distance from the
     * query point to point, and t lies in [0, 1].
     */
    public static class NearestPoint {
        public PointF point;
        public float t;  // 返回最接近点的参数 t
        public float distance;
    }

    /********************************************************
     * 计算贝塞尔曲线上每个顶点的控制点
     *******************************************************/
    public static Pair<PointF[], PointF[]> computeControlPoints(PointF[] knots) {
        // Returns two arrays of length knots.length - 1, where entry i holds the first and second
        // control point of the segment from knots[i] to knots[i + 1]; fewer than two knots throw.
        if (knots == null) throw new IllegalStateException("knots is null");
        int n = knots.length - 1;
        if (n < 1) throw new IllegalStateException("At least two knot points required,knots");

        // With two knots the single segment stays a straight line, with controls at the one-third
        // and two-thirds points: knots (0,0) and (3,6) give (1,2) and then 2 * (1,2) - (0,0) =
        // (2,4).
        if (n == 1) { // 只有2个顶点
            PointF[] firstControlPoints = new PointF[]{new PointF()};
            firstControlPoints[0].x = (2 * knots[0].x + knots[1].x) / 3;
            firstControlPoints[0].y = (2 * knots[0].y + knots[1].y) / 3;

            PointF[] secondControlPoints = new PointF[]{new PointF()};
            secondControlPoints[0].x = 2 * firstControlPoints[0].x - knots[0].x;
            secondControlPoints[0].y = 2 * firstControlPoints[0].y - knots[0].y;
            return new Pair<>(firstControlPoints, secondControlPoints);
        }

        // Right-hand side for the first control points of all segments; the x pass fills and
        // solves it, then the same array is refilled for the y pass, which works because
        // solveTridiagonal only reads rhs.
        double[] rhs = new double[n];
        // Interior rows get 4 * K[i] + 2 * K[i + 1], while the first and last rows use the
        // boundary forms set below; with two segments this loop runs zero times.
        for (int i = 1; i < n - 1; ++i)
            rhs[i] = 4 * knots[i].x + 2 * knots[i + 1].x;

        rhs[0] = knots[0].x + 2 * knots[1].x;
        rhs[n - 1] = (8 * knots[n - 1].x + knots[n].x) / 2.0;
        // Solve Ax=B
        double[] x = solveTridiagonal(rhs);
        for (int i = 1; i < n - 1; ++i)
            rhs[i] = 4 * knots[i].y + 2 * knots[i + 1].y;

        rhs[0] = knots[0].y + 2 * knots[1].y;
        rhs[n - 1] = (8 * knots[n - 1].y + knots[n].y) / 2.0;
        // Solve Ax=B
        double[] y = solveTridiagonal(rhs);
        PointF[] firstControlPoints = new PointF[n];
        PointF[] secondControlPoints = new PointF[n];
        for (int i = 0; i < n; ++i) {
            // First control point
            firstControlPoints[i] = new PointF((float) x[i], (float) y[i]);

            // Second control point
            if (i < n - 1) {
                // For every segment but the last, the second control is the mirror of the next
                // segment's first control through their shared knot, so the tangent is continuous
                // there.
                secondControlPoints[i] = new PointF((float) (2 * knots[i + 1].x - x[i + 1]),
                        (float) (2 * knots[i + 1].y - y[i + 1]));
            } else {
                // The last segment's second control is the midpoint of the end knot and that
                // segment's first control.
                secondControlPoints[i] = new PointF((float) ((knots[n].x + x[n - 1]) / 2),
                        (float) ((knots[n].y + y[n - 1]) / 2));
            }
        }
        return new Pair<>(firstControlPoints, secondControlPoints);
    }

    /**
     * Solves a tridiagonal system by forward elimination and back substitution with the matrix
     * implied rather than passed: 1 on both off-diagonals, 2 as the first diagonal entry, 3.5 as
     * the last and 4 in between, matching the rows built in computeControlPoints. An empty rhs
     * throws on x[0].
     */
    public static double[] solveTridiagonal(double[] rhs) {
        int n = rhs.length;
        double[] x = new double[n];
        double[] tmp = new double[n];
        double b = 2.0;
        x[0] = rhs[0] / b;
        for (int i = 1; i < n; i++) { // Decomposition and forward substitution.
            // tmp[i] keeps the factor 1 / b of the previous pivot for reuse in back substitution;
            // with two rows, b becomes 3.5 - 0.5 = 3.
            tmp[i] = 1 / b;
            b = (i < n - 1 ? 4.0 : 3.5) - tmp[i];
            x[i] = (rhs[i] - x[i - 1]) / b;
        }
        for (int i = 1; i < n; i++) {
            x[n - i - 1] -= tmp[n - i] * x[n - i]; // Backsubstitution.
        }
        return x;
    }

    /**
     * 计算 previous 到 next 线段上三等分处的两个控制点
     */
    public static Pair<PointF, PointF> getHandlePoints(PointF previous, PointF next) {
        // c1 sits one third of the way from previous to next and c2 two thirds, so the curve stays
        // straight: previous (0,0) and next (3,3) give (1,1) and (2,2).
        PointF c1 = new PointF();
        c1.x = (2 * previous.x + next.x) / 3;
        c1.y = (2 * previous.y + next.y) / 3;

        PointF c2 = new PointF();
        c2.x = 2 * c1.x - previous.x;
        c2.y = 2 * c1.y - previous.y;

        return new Pair<>(c1, c2);
    }


    /**
     * 计算出顶点m2.vertex处的smooth controlpoints
     */
    public static Pair<PointF, PointF> smoothHandles(CubicCurveData m1, CubicCurveData m2, CubicCurveData m3) {
        PointF Point0 = m3.controlPoint1;
        PointF Point2 = m2.vertex;
        PointF Point4 = m2.controlPoint2;

        float firstLength = LineSegment.distanceBetween(Point0, Point2);
        float secondLength = LineSegment.distanceBetween(Point2, Point4);
        // A zero second length would make the ratio infinite, and a zero first length would lead
        // to division by zero in control2; the method returns null in both cases.
        if (secondLength == 0 || firstLength == 0) return null;
        PointF Point3 = m2.controlPoint1;
        PointF Point1 = m1.vertex;
        // ratio compares the distance from m2.vertex to m3.controlPoint1 with the distance from
        // m2.vertex to m2.controlPoint2. With ratio 1, control1 is 2 * Point3 - Point1 and
        // control2 is 2 * Point5 - Point7; larger ratios push control1 further from Point3 and
        // pull control2 toward Point5.
        float ratio = firstLength / secondLength;
        PointF control1 = new PointF();
        control1.x = (1.0f + ratio) * Point3.x - ratio * Point1.x;
        control1.y = (1.0f + ratio) * Point3.y - ratio * Point1.y;

        PointF Point5 = m3.controlPoint2;
        PointF Point7 = m3.vertex;

        PointF control2 = new PointF();
        control2.x = ((1 + ratio) * Point5.x - Point7.x) / ratio;
        control2.y = ((1 + ratio) * Point5.y - Point7.y) / ratio;
        return new Pair<>(control1, control2);
    }

    /**
     * 找到最接近给定点的贝塞尔曲线上的点和距离
     *
     * @param p   给定点
     * @param p0  曲线起点
     * @param p1  曲线终点
     * @param c0  控制点1
     * @param c1  控制点2
     * @return 返回最接近给定点的贝塞尔曲线上的点和距离
     */
    public static NearestPoint closestPointOnCubic(PointF p,
                                                   PointF p0, PointF p1, PointF c0, PointF c1) {
        // Samples 100 parameters per pass over four passes; the arguments are reordered to start,
        // control 1, control 2, end, since this method takes the end point p1 before the controls.
        double closestT = findClosestT(
                p.x, p.y,
                100, 4,
                p0.x, p0.y,
                c0.x, c0.y,
                c1.x, c1.y,
                p1.x, p1.y);

        // 根据找到的 t 计算点的坐标
        PointF closestPoint = cubicPointAt(closestT, p0.x, p0.y, c0.x, c0.y, c1.x, c1.y, p1.x, p1.y);

        // 计算与给定点的距离
        float distance = (float) Math.sqrt(
                (closestPoint.x - p.x) * (closestPoint.x - p.x) +
                        (closestPoint.y - p.y) * (closestPoint.y - p.y));

        final NearestPoint result = new NearestPoint();
        result.distance = distance;
        result.point = closestPoint;
        result.t = (float) closestT;
        return result;
    }

    /**
     * Searches the whole parameter range [0, 1]; sampleCount sets samples per pass and
     * maxRecursionDepth the number of passes.
     */
    public static double findClosestT(
            double px, double py,
            int sampleCount, int maxRecursionDepth,
            double p0x, double p0y,
            double c0x, double c0y,
            double c1x, double c1y,
            double p1x, double p1y) {
        return refineClosestT(maxRecursionDepth, px, py, 0, 1, sampleCount,
                p0x, p0y, c0x, c0y, c1x, c1y, p1x, p1y);
    }

    /**
     * Samples from tStart in steps toward tEnd, keeps the sample with the smallest squared
     * distance to (px, py), then recurses on the window one step either side of it, clamped to [0,
     * 1]. At depth zero or less the window midpoint is returned without sampling. With 100 samples
     * and depth 4 the window widths after each pass are at most 0.02, 0.0004, 0.000008 and
     * 0.00000016.
     */
    public static double refineClosestT(int recursionDepth, double px, double py,
                                        double tStart, double tEnd, int sampleCount,
                                        double p0x, double p0y,
                                        double c0x, double c0y,
                                        double c1x, double c1y,
                                        double p1x, double p1y) {

        if (recursionDepth <= 0) {
            return (tStart + tEnd) / 2;
        }

        double bestT = 0;
        double minDistance = Double.POSITIVE_INFINITY;
        double step = (tEnd - tStart) / sampleCount;

        for (double t = tStart; t <= tEnd; t += step) {
            // 计算贝塞尔曲线上的点 (mt^3 * P0 + 3mt^2 * t * C0 + 3mt * t^2 * C1 + t^3 * P1)
            double mt = 1 - t;
            double mtSquare = mt * mt;
            double mtCube = mtSquare * mt;
            double tSquare = t * t;
            double tCube = tSquare * t;

            double bezierX = mtCube * p0x +
                    3 * mtSquare * t * c0x +
                    3 * mt * tSquare * c1x +
                    tCube * p1x;

            double bezierY = mtCube * p0y +
                    3 * mtSquare * t * c0y +
                    3 * mt * tSquare * c1y +
                    tCube * p1y;

            // 计算欧式距离（平方距离）
            double distanceSquare = (px - bezierX) * (px - bezierX) +
                    (py - bezierY) * (py - bezierY);

            // Squared distances order the same as distances, so no square root is taken; strict
            // less-than keeps the earliest t on a tie.
            if (distanceSquare < minDistance) {
                minDistance = distanceSquare;
                bestT = t;
            }
        }

        // 递归细化区间
        double newTStart = Math.max(bestT - step, 0);
        double newTEnd = Math.min(bestT + step, 1);

        return refineClosestT(recursionDepth - 1, px, py,
                newTStart, newTEnd, sampleCount,
                p0x, p0y, c0x, c0y, c1x, c1y, p1x, p1y);
    }

    /**
     * Evaluates the same cubic as the Bernstein form in refineClosestT, rewritten as a polynomial
     * in t by Horner's rule: p0 + t(3(c0 - p0) + t(3(c1 - 2c0 + p0) + t(p1 - 3c1 + 3c0 - p0))). At
     * t = 0 it gives p0 and at t = 1 the terms sum to p1.
     */
    public static PointF cubicPointAt(double t,
                                      double p0x, double p0y,
                                      double c0x, double c0y,
                                      double c1x, double c1y,
                                      double p1x, double p1y) {
        double  x = p0x
                + t * (3 * (c0x - p0x)
                        + t * (3 * (c1x - c0x - (c0x - p0x))
                        + t * (p1x - c1x - (c0x - p0x) - (c1x - c0x - (c0x - p0x)) - (c1x - c0x - (c0x - p0x)))));

        double  y = p0y
                + t * (3 * (c0y - p0y)
                        + t * (3 * (c1y - c0y - (c0y - p0y))
                        + t * (p1y - c1y - (c0y - p0y) - (c1y - c0y - (c0y - p0y)) - (c1y - c0y - (c0y - p0y)))));

        return new PointF((float) x, (float) y);
    }

    /**
     * 在比例 t 处将三次贝塞尔曲线拆分为两段
     *
     * @param t 比例
     * @param p0 起始点
     * @param c0 控制点1
     * @param c1 控制点2
     * @param p1 结束点
     * @param first 前半段曲线
     * @param second 后半段曲线
     */
    public static boolean splitCubicAt(float t, PointF p0, PointF c0, PointF c1, PointF p1,
                                    CurveSegment first, CurveSegment second)
    {
        // Rejects t outside [0, 1], a NaN t, and calls where both outputs are null; nothing is
        // written in those cases.
        if (!(t >= 0 && t <= 1 && (first != null || second != null)))
            return false;

        double aX = p0.x;
        double aY = p0.y;
        double bX = c0.x;
        double bY = c0.y;
        double cX = c1.x;
        double cY = c1.y;
        double dX = p1.x;
        double dY = p1.y;

        // De Casteljau subdivision: each level interpolates neighbours at t, and abcd is the curve
        // point shared by both halves. For t = 0.5 and points (0,0), (0,2), (2,2), (2,0): ab =
        // (0,1), bc = (1,2), cd = (2,1), abc = (0.5,1.5), bcd = (1.5,1.5), abcd = (1,1.5).
        double abX = aX + t * (bX - aX);
        double abY = aY + t * (bY - aY);

        double bcX = bX + t * (cX - bX);
        double bcY = bY + t * (cY - bY);

        double cdX = cX + t * (dX - cX);
        double cdY = cY + t * (dY - cY);

        double abcX = abX + t * (bcX - abX);
        double abcY = abY + t * (bcY - abY);

        double bcdX = bcX + t * (cdX - bcX);
        double bcdY = bcY + t * (cdY - bcY);

        double abcdX = abcX + t * (bcdX - abcX);
        double abcdY = abcY + t * (bcdY - abcY);

        if (first != null) {
            first.setSegment(aX, aY, abX, abY, abcX, abcY, abcdX, abcdY);
        }
        if (second != null) {
            second.setSegment(abcdX, abcdY, bcdX, bcdY, cdX, cdY, dX, dY);
        }

        return true;
    }
}
