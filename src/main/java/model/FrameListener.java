/*
 * An observer of a collection's frame ranges. Removal, highlight, frame change and selection
 * change must be implemented. Layout, addition, swap and creation events have empty defaults, so a
 * listener overrides only the ones it needs.
 */
package model;

import frame.range.FrameSelectRange;

/**
 * Told about changes to the frame ranges of a collection.
 */
public interface FrameListener {
    void onRemoved(FrameSelectRange range);

    void onHighlight(FrameSelectRange range);

    void onFrameChanged(FrameSelectRange range, Frame frame);

    void onSelectionChanged(FrameSelectRange range, boolean selected);

    /** The range's frames were laid out again (moved or resized). */
    default void onRangeLayoutChanged(FrameSelectRange range) {
    }

    /** A range was added to the collection at the given place. */
    default void onFrameAdded(FrameSelectRange range, int index) {
    }

    /** Two ranges changed places. */
    default void onFrameSwapped(FrameSelectRange first, FrameSelectRange second) {
    }

    /** A range was made for a copy of a work item. */
    default void onRangeCreated(FrameSelectRange range) {
    }
}
