/*
 * Represents a draggable cell edge as two layout points and a side name, and supplies the geometry
 * tests that match edges across cells. equals compares endpoints within EPS in either order.
 * check3PointSameOnLine and check4PointSameOnLine test collinearity, so edges that share only part
 * of a line can still be related.
 */
package com.elrirel.data.puzzle_entity;

/**
 * A draggable edge of a collage cell, from point1 to point2, named by its side ("top", "bottom",
 * "left", "right"). Two edges are equal when they join the same two points, in either direction, so
 * that the cells on both sides of a line find each other.
 */
public class RectEdge {
    /** Points closer than this (in layout units) count as the same. */
    private static final float EPS = 1e-4F;

    public Coordinates point1;
    public Coordinates point2;
    public String name;

    public RectEdge(Coordinates point1, Coordinates point2, String name) {
        this.point1 = point1;
        this.point2 = point2;
        this.name = name;
    }

    /** The side of the cell this edge is on: "top", "bottom", "left" or "right". */
    public String getEdgetype() {
        return name;
    }

    /**
     * Both axes must be within EPS. For example, (0.5, 0.25) and (0.50005, 0.25) count as the same
     * point; (0.5, 0.25) and (0.5002, 0.25) do not.
     */
    private static boolean same(Coordinates a, Coordinates b) {
        return Math.abs(a.getX() - b.getX()) <= EPS && Math.abs(a.getY() - b.getY()) <= EPS;
    }

    /** True when c lies on the line through a and b (zero cross product, within the tolerance). */
    public static boolean check3PointSameOnLine(Coordinates a, Coordinates b, Coordinates c) {
        // This is the cross product of a→b and a→c, which is 0 for collinear points. Example:
        // a(0,0), b(1,0), c(0.5,0) gives 1*0 - 0*0.5 = 0. When a and b coincide it is always 0, so
        // every c passes.
        float cross = (b.getX() - a.getX()) * (c.getY() - a.getY()) - (b.getY() - a.getY()) * (c.getX() - a.getX());
        float len = Math.max(Math.abs(b.getX() - a.getX()), Math.abs(b.getY() - a.getY()));
        // Scaling by max(len, 1) keeps the tolerance at EPS for edges inside the 0..1 canvas and
        // widens it only for longer ones.
        return Math.abs(cross) <= EPS * Math.max(len, 1F);
    }

    /** True when c and d both lie on the line through a and b. */
    public static boolean check4PointSameOnLine(Coordinates a, Coordinates b, Coordinates c, Coordinates d) {
        return check3PointSameOnLine(a, b, c) && check3PointSameOnLine(a, b, d);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RectEdge)) return false;
        RectEdge e = (RectEdge) o;
        // Direction does not matter: an edge from p to q equals one from q to p, so the shared
        // edge of two neighbouring cells matches however each cell lists it.
        return (same(point1, e.point1) && same(point2, e.point2)) || (same(point1, e.point2) && same(point2, e.point1));
    }

    @Override
    public int hashCode() {
        // symmetric in the two points, and coarse enough for the tolerance
        return Math.round((point1.getX() + point2.getX()) * 1000) * 31 + Math.round((point1.getY() + point2.getY()) * 1000);
    }
}
