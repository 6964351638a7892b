/*
 * Describes one collage template through plain getters and setters: its canvas shape, picture
 * count, style and path numbers, the layout generated for it, and a selection flag.
 */
package com.elrirel.data.puzzle_entity;

public class Template {
    public ePuzzleShape shape;
    public int picCount;
    public int style;
    public int path;

    private PuzzleLayouts.Layout generatedLayout;
    private boolean isSelected;

    public ePuzzleShape getShape() {
        return shape;
    }

    public int getPicCount() {
        return picCount;
    }

    public int getStyle() {
        return style;
    }

    public int getPath() {
        return path;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public PuzzleLayouts.Layout getGeneratedLayout() {
        return generatedLayout;
    }

    public void setShape(ePuzzleShape shape) {
        this.shape = shape;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setPath(int path) {
        this.path = path;
    }

    public void setIsSelected(boolean selected) {
        isSelected = selected;
    }

    public void setGeneratedLayout(PuzzleLayouts.Layout generatedLayout) {
        this.generatedLayout = generatedLayout;
    }

    /**
     * Compares every field except isSelected, so the same template counts as equal whether
     * selected or not. Because it takes a Template parameter, this is an overload of
     * equals(Object) and is picked only when the argument's static type is Template.
     */
    public boolean equals(Template other) {
        if (other == null) {
            return false;
        }
        return other.picCount == this.picCount
                && other.style == this.style
                && other.shape == this.shape
                && other.path == this.path
                && other.generatedLayout == this.generatedLayout;
    }
}
