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
}
