/*
 * Models a straight segment with fixed endpoints and answers geometry queries on it: line
 * intersection, clipping against a rectangle's edges, bounding-box containment, nearness tests and
 * points along it. createGradient chains these: getRotatedCenterPoints gives a long rotated
 * segment through a rectangle's center, intersectRect clips it to the border, and the two border
 * points become the ends of a clamped LinearGradient. The angle comes once from
 * NativeMethods.vectorCrossDegree against the vector (0, 1), while getPointAtFraction fills its
 * caches lazily.
 */
package app.curve;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;

import com.elrirel.natives.NativeMethods;

import geometry.MatrixPoints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineSegment {
    public final float x1, y1;
    public final float x2, y2;
    public float angle;

    /**
     * Lazy caches for getPointAtFraction; null means not yet computed, and once set they are not
     * refreshed, so a later change to angle does not reach them.
     */
    public Float cachedLength;
    public Float cachedSin;
    public Float cachedCos;

    public LineSegment(PointF p1, PointF p2) {
        this(p1.x, p1.y, p2.x, p2.y);
    }

    public LineSegment(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;

        // 计算线段相对于 y 轴的角度
        float dx = x2 - x1;
        float dy = y2 - y1;
        this.angle = NativeMethods.vectorCrossDegree(dx, dy, 0, 1);
    }

    /**
     * Half-length is 3/4 of the diagonal, beyond the corners' distance from the center. For a 40
     * by 30 rect at the origin the diagonal is 50, length 37.5, and the points are (20,-22.5) and
     * (20,52.5) before Matrix.setRotate turns them by angle degrees about the center.
     */
    public static PointF[] getRotatedCenterPoints(RectF rect, float angle) {
        PointF center = new PointF(rect.centerX(), rect.centerY());
        float length = (float) Math.sqrt(Math.pow(rect.left - rect.right, 2)
                + Math.pow(rect.top - rect.bottom, 2)) * 3 / 4;
        PointF p1 = new PointF(center.x,
                center.y - length);
        PointF p2 = new PointF(center.x,
                center.y + length);
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, center.x, center.y);
        PointF[] result = new PointF[]{p1, p2};
        MatrixPoints.mapPoint(result[0], matrix);
        MatrixPoints.mapPoint(result[1], matrix);
        return result;
    }

    public static float distanceXY(double x1, double y1, double x2, double y2) {
        return (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }

    public static float distanceBetween(PointF from, PointF to) {
        return distanceXY(from.x, from.y, to.x, to.y);
    }

    /**
     * Needs intersectRect to return at least two points, otherwise get(1) throws. With angle 0 and
     * the 40 by 30 rect, the gradient runs from (20,0) on the top edge to (20,30) on the bottom.
     */
    public static LinearGradient createGradient(RectF bound, float angle, int[] colors, float[] positions) {
        // 渐变色的范围
        PointF[] rotatedCenterPoints = LineSegment.getRotatedCenterPoints(bound, angle);
        LineSegment lineSegment = new LineSegment(rotatedCenterPoints[0], rotatedCenterPoints[1]);
        // 扩展成渐变色的范围
        List<PointF> intersections = lineSegment.intersectRect(bound);
        // 使intersections.get(0)与rotatedCenterPoints[0]的距离较短
        if (PointUtils.distance(intersections.get(0), rotatedCenterPoints[0]) > PointUtils.distance(intersections.get(0), rotatedCenterPoints[1])) {
            Collections.swap(intersections, 0, 1);
        }
        PointF start = intersections.get(0);
        PointF end = intersections.get(1);
        return new LinearGradient(start.x, start.y, end.x, end.y, colors, positions, Shader.TileMode.CLAMP);
    }

    /**
     * An intersection is kept only if it lies within both segments' bounding boxes, which for a
     * point on both lines means on both segments; parallel lines give null and add nothing.
     */
    public final void addIntersection(float x3, float y3, float x4, float y4, List<PointF> intersections) {
        LineSegment otherSegment = new LineSegment(x3, y3, x4, y4);
        PointF intersection = intersectLines(otherSegment);
        if (intersection != null) {
            // 检查交点是否在两个线段上
            if (otherSegment.containsPoint(intersection) && this.containsPoint(intersection)) {
                // 相邻两条边在角点处给出同一个交点,只保留一次
                for (PointF existing : intersections) {
                    if (distanceBetween(existing, intersection) < 1e-3f) {
                        return;
                    }
                }
                intersections.add(intersection);
            }
        }
    }

    /**
     * Writes each line as A x + B y = C and solves the pair by Cramer's rule. For (0,0)-(2,2) and
     * (0,2)-(2,0): A1 = 2, B1 = -2, C1 = 0, A2 = -2, B2 = -2, C2 = -4, det = -8, giving (1,1). A
     * near-zero determinant means parallel or coincident lines.
     */
    public PointF intersectLines(LineSegment otherSegment) {
        PointF p1 = this.getStart();
        PointF p2 = this.getEnd();
        PointF p3 = otherSegment.getStart();
        PointF p4 = otherSegment.getEnd();

        double A1 = p2.y - p1.y;
        double B1 = p1.x - p2.x;
        double C1 = A1 * p1.x + B1 * p1.y;

        double A2 = p4.y - p3.y;
        double B2 = p3.x - p4.x;
        double C2 = A2 * p3.x + B2 * p3.y;

        double det = A1 * B2 - A2 * B1;
        if (Math.abs(det) < 1e-7) {
            return null;
        } else {
            double x = (B2 * C1 - B1 * C2) / det;
            double y = (A1 * C2 - A2 * C1) / det;
            return new PointF((float) x, (float) y);
        }
    }

    /**
     * Edges are tested top, right, bottom, left, and the result keeps that order.
     */
    public List<PointF> intersectRect(RectF rect) {
        List<PointF> intersections = new ArrayList<>();
        // 检查线段与每条边的交点
        addIntersection(rect.left, rect.top, rect.right, rect.top, intersections);
        addIntersection(rect.right, rect.top, rect.right, rect.bottom, intersections);
        addIntersection(rect.right, rect.bottom, rect.left, rect.bottom, intersections);
        addIntersection(rect.left, rect.bottom, rect.left, rect.top, intersections);

        return intersections;
    }

    /**
     * Inclusive bounding-box test; it equals lying on the segment only for points already on its
     * line.
     */
    public final boolean containsXY(float x, float y) {
        return x >= Math.min(x1, x2) && x <= Math.max(x1, x2) && y >= Math.min(y1, y2) && y <= Math.max(y1, y2);
    }

    public final boolean containsPoint(PointF point) {
        return point.x >= Math.min(x1, x2) && point.x <= Math.max(x1, x2)
                && point.y >= Math.min(y1, y2) && point.y <= Math.max(y1, y2);
    }

    /**
     * Vertical and horizontal segments come first because the parametric branch divides by x2 -
     * x1; a zero-length segment takes the vertical branch. For (0,0)-(10,10), x = 4, y = 4.5,
     * tolerance 1: t = 0.4, line_y = 4, |4 - 4.5| < 1, so (4,4) is returned.
     */
    public PointF findPointAtX(float x, float y, float tolerance) {
        if (x2 == x1 || y2 == y1) {
            if (x2 == x1) {
                // 垂直线段
                if (Math.abs(x - x1) < tolerance && containsXY(x2, y)) {
                    return new PointF(x2, y);
                } else {
                    return null;
                }
            } else {
                // 水平线段
                if (Math.abs(y - y1) < tolerance && containsXY(x, y1)) {
                    return new PointF(x, y1);
                } else {
                    return null;
                }
            }
        } else {
            // 参数化求解
            float t = (x - x1) / (x2 - x1);
            float line_y = y1 + t * (y2 - y1);
            if (Math.abs(line_y - y) < tolerance && containsXY(x, line_y)) {
                return new PointF(x, line_y);
            } else {
                return null;
            }
        }
    }

    /**
     * Same tests as findPointAtX without the bounding-box check, so it measures against the
     * infinite line; for sloped lines the gap checked is vertical, not perpendicular.
     */
    public boolean isNearLine(float x, float y, float tolerance) {
        if (x2 == x1 || y2 == y1) {
            if (x2 == x1) {
                // 垂直线段
                return (Math.abs(x - x1) < tolerance);
            } else {
                // 水平线段
                return (Math.abs(y - y1) < tolerance);
            }
        } else {
            // 参数化求解
            float t = (x - x1) / (x2 - x1);
            float line_y = y1 + t * (y2 - y1);
            return (Math.abs(line_y - y) < tolerance);
        }
    }

    public PointF getStart() {
        return new PointF(x1, y1);
    }

    /**
     * Offsets the start by proportion times the length, using sin(angle) for x and cos(angle) for
     * y; proportion 0.5 on a length-10 segment gives an offset of length 5.
     */
    public PointF getPointAtFraction(float proportion) {
        if (cachedSin == null) {
            cachedSin = (float) Math.sin(angle);
        }
        if (cachedCos == null) {
            cachedCos = (float) Math.cos(angle);
        }
        if (cachedLength  == null) {
            cachedLength = distanceXY(x1, y1, x2, y2);
        }
        float finalLength = proportion * cachedLength;
        float dx = finalLength * cachedSin;
        float dy = finalLength * cachedCos;
        return new PointF(x1 + dx, y1 + dy);
    }

    public PointF getEnd() {
        return new PointF(x2, y2);
    }
}
