/*
 * A plain mutable record for one coloured range on the seek bar, with public fields and matching
 * accessors. The constructor sets everything except sortOrder, which stays 0 until code writes the
 * field directly.
 */
package model;

/**
 * A range shown on the frame range seek bar: start and end on the bar's 0..100 scale, its colour,
 * the object it stands for (tag), and its sort order (the lower wins where ranges are stacked).
 */
public class BaseContent {
    public double start;
    public double end;
    public int color;
    public Object tag;
    public int sortOrder;

    public BaseContent(double start, double end, int color, Object tag) {
        this.start = start;
        this.end = end;
        this.color = color;
        this.tag = tag;
    }

    /** Whether the two ranges share more than an edge. */
    public boolean overlaps(BaseContent other) {
        // Both bounds are strict. For [10,20] and [20,30], the test 20 < 20 is false, so ranges
        // that only touch do not overlap; [10,20] and [15,30] do overlap.
        return start < other.end && other.start < end;
    }

    public double getStart() {
        return start;
    }

    public void setStart(double start) {
        this.start = start;
    }

    public double getEnd() {
        return end;
    }

    public void setEnd(double end) {
        this.end = end;
    }

    public int getColor() {
        return color;
    }

    public Object getTag() {
        return tag;
    }

    public int getSortOrder() {
        return sortOrder;
    }
}
