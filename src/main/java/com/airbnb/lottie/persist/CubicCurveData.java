/*
 * Stores one path segment as mutable points. Constructors and point setters copy what they are
 * given, while the getters return the stored objects themselves, so a change made through a getter
 * changes this segment. A null control point marks a straight segment. normalize and realize scale
 * all present points in place, between pixel and fractional coordinates. Equality and hashing
 * cover the vertex number and all three points, so two segments are equal only when every point
 * matches exactly.
 */
package com.airbnb.lottie.persist;

import android.graphics.PointF;

import java.io.Serializable;
import java.util.Objects;

/**
 * One vertex of a path and the cubic segment that ends at it: the two control points (none for a
 * straight line) and the vertex, with the vertex's id in its shape.
 */
public class CubicCurveData implements Serializable {
    public int vertexNo;
    public PointF controlPoint1;
    public PointF controlPoint2;
    /**
     * Starts as (0, 0) rather than null, so a segment made by the no-argument or number-only
     * constructor has its vertex at the origin and no control points, which makes it a line.
     */
    public PointF vertex = new PointF();

    public CubicCurveData() {
    }

    public CubicCurveData(int vertexNo) {
        this.vertexNo = vertexNo;
    }

    /** A straight line to the point. */
    public CubicCurveData(PointF vertex, int vertexNo) {
        // The vertex is copied, not kept, and a null vertex throws here.
        this.vertex = new PointF(vertex.x, vertex.y);
        this.vertexNo = vertexNo;
    }

    public CubicCurveData(PointF controlPoint1, PointF controlPoint2, PointF vertex, int vertexNo) {
        // Control points may be null, since copy keeps null and the segment is then a line; the
        // vertex must not be null.
        this.controlPoint1 = copy(controlPoint1);
        this.controlPoint2 = copy(controlPoint2);
        this.vertex = new PointF(vertex.x, vertex.y);
        this.vertexNo = vertexNo;
    }

    public CubicCurveData(CubicCurveData other) {
        // Goes through the copying constructor, so the new segment shares no PointF with other.
        this(other.controlPoint1, other.controlPoint2, other.vertex, other.vertexNo);
    }

    private static PointF copy(PointF p) {
        return p == null ? null : new PointF(p.x, p.y);
    }

    public PointF getVertex() {
        return vertex;
    }

    public PointF getControlPoint1() {
        return controlPoint1;
    }

    public PointF getControlPoint2() {
        return controlPoint2;
    }

    public void setVertex(PointF vertex) {
        // Unlike setVertex(float, float), this replaces the object, and a null argument leaves the
        // vertex null.
        this.vertex = copy(vertex);
    }

    /** Sets the vertex in place, keeping the point object. */
    public void setVertexPoint(PointF point) {
        setVertex(point.x, point.y);
    }

    public void setVertex(float x, float y) {
        // Recreates the vertex if setVertex(PointF) left it null; otherwise it updates the
        // existing object, so anyone holding the getter's result sees the change.
        if (vertex == null) {
            vertex = new PointF();
        }
        vertex.set(x, y);
    }

    /**
     * These build new points, so a PointF taken earlier from a control point getter is no longer
     * the stored one.
     */
    public void setControlPoint1(float x, float y) {
        controlPoint1 = new PointF(x, y);
    }

    public void setControlPoint2(float x, float y) {
        controlPoint2 = new PointF(x, y);
    }

    public void setControlPoint1(PointF controlPoint1) {
        this.controlPoint1 = copy(controlPoint1);
    }

    public void setControlPoint2(PointF controlPoint2) {
        this.controlPoint2 = copy(controlPoint2);
    }

    /** Whether the segment is a straight line: it has no control points. */
    public boolean isLine() {
        // One missing control point is enough to count as a line; for example, controlPoint1 set
        // and controlPoint2 null gives true.
        return controlPoint1 == null || controlPoint2 == null;
    }

    /** Makes the segment a straight line. */
    public void resetContrlToNull() {
        controlPoint1 = null;
        controlPoint2 = null;
    }

    /** Turns pixel coordinates into fractions of the given size. */
    public void normalize(float width, float height) {
        // Divides by the size: vertex (50, 20) with width 100 and height 40 becomes (0.5, 0.5).
        // Width and height must be non-zero.
        scale(1f / width, 1f / height);
    }

    /** Turns fractions of the given size into pixel coordinates. */
    public void realize(float width, float height) {
        // The inverse of normalize: (0.5, 0.5) with width 100 and height 40 gives (50, 20) again.
        scale(width, height);
    }

    private void scale(float sx, float sy) {
        // Points are scaled in place, so objects taken from the getters change too; null control
        // points are skipped.
        for (PointF p : new PointF[]{controlPoint1, controlPoint2, vertex}) {
            if (p != null) {
                p.set(p.x * sx, p.y * sy);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CubicCurveData)) return false;
        CubicCurveData that = (CubicCurveData) o;
        return vertexNo == that.vertexNo && Objects.equals(controlPoint1, that.controlPoint1)
                && Objects.equals(controlPoint2, that.controlPoint2) && Objects.equals(vertex, that.vertex);
    }

    @Override
    public int hashCode() {
        return Objects.hash(vertexNo, controlPoint1, controlPoint2, vertex);
    }

    @Override
    public String toString() {
        return "CubicCurveData{" + vertexNo + ": " + controlPoint1 + ", " + controlPoint2 + ", " + vertex + '}';
    }
}
