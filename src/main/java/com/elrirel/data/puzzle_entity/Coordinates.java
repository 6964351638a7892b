/*
 * Holds one x,y point of a collage cell with plain getters and setters; the no-argument
 * constructor leaves both values at 0 until they are set.
 */
package com.elrirel.data.puzzle_entity;

/**
 * A point of a collage cell, in layout units (0..1 across the canvas), as the style files give it.
 */
public class Coordinates {
    private float x;
    private float y;

    public Coordinates() {
    }

    public Coordinates(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
