/*
 * Describes one collage cell as its corner list plus its draggable edges. getMoveEdges creates the
 * edge list on its first call, so callers can add to it without a null check. getCoordinates has
 * no such default and returns null when no corners were set.
 */
package com.elrirel.data.puzzle_entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One cell of a collage layout: its corners (top-left, top-right, bottom-right, bottom-left, in layout
 * units) and the edges that the user may drag.
 */
public class ImageItem {
    private List<Coordinates> coordinates;
    public List<RectEdge> moveEdges;

    public List<Coordinates> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<Coordinates> coordinates) {
        this.coordinates = coordinates;
    }

    public List<RectEdge> getMoveEdges() {
        if (moveEdges == null) {
            moveEdges = new ArrayList<>();
        }
        return moveEdges;
    }
}
