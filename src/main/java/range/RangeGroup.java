package range;

import frame.range.FrameSelectRange;

/**
 * What holds a frame range (FrameSelectRange.getGroup()): it can take back a range that was taken
 * off it, as the editor does with its erase range.
 */
public interface RangeGroup {
    /** Puts the range, taken off before, back among the held ranges. */
    void restoreRange(FrameSelectRange range);
}
