/*
 * Sets one background color on every frame of a range and remembers each frame's earlier color so
 * it can be put back. Before a frame is first recolored, applyColor records its getEffectColor
 * value under the frame's index, and later recolors keep that first record. When the range is
 * resized, applyRange restores frames that fall outside the new bounds and recolors the whole new
 * span. Undo restores the full current range and resets color to 0.
 */
package frame.range;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.Frame;

/**
 * 在选中的范围内设置背景色
 * 第一次设置的时候，保存历史颜色
 */
public class BackgroundOperation extends RangeOperation {

    /**
     * Current color. 0 is the value undo writes back, and setColor skips any value equal to it.
     */
    public int color = 0;

    /**
     * Maps a frame index to the color recorded before this operation first touched that frame.
     * Entries are never removed, so the first record wins.
     */
    public Map<Integer, Integer> savedColors = new HashMap<>();

    public BackgroundOperation() {
        super("Background");
    }

    @Override
    public void applyRange(FrameSelectRange frameSelectRange, int start, int end, int oldStart, int oldEnd) {
        // Negative old bounds mean there was no previous span, so nothing is restored. Example:
        // old 2..6 and new 4..8 restores frames 2 and 3, then recolors 4..8.
        if(oldEnd >= 0 && oldStart >= 0) {
            for (int i = oldStart; i <= oldEnd; i++) {
                if (i < start || i > end) {
                    restoreColors(frameSelectRange, i, i);
                }
            }
        }
        applyColor(frameSelectRange, start, end, color);
    }

    @Override
    public void undo(FrameSelectRange range) {
        color = 0;
        restoreColors(range, range.getStartFrame(), range.getEndFrame());
    }

    @Override
    public void redo(FrameSelectRange range) {
    }

    public void applyColor(FrameSelectRange frameSelectRange, int start, int end, int color) {
        List<Frame> frames = frameSelectRange.getFrames(start, end);
        if(frames != null) {
            for (Frame frame : frames) {
                int originColor = frame.getEffectColor();
                // Only the first sighting is stored, so repeated applies do not overwrite the
                // original color with this operation's own color.
                if (!savedColors.containsKey(frame.getIndex())) {
                    savedColors.put(frame.getIndex(), originColor);
                }
                frame.setBackgroundColor(color);
            }
        }
    }

    public int getColor() {
        return color;
    }

    public void restoreColors(FrameSelectRange frameSelectRange, int start, int end) {
        List<Frame> frames = frameSelectRange.getFrames(start, end);
        if(frames != null) {
            for (Frame frame : frames) {
                Integer backColor = savedColors.get(frame.getIndex());
                if (backColor != null) {
                    frame.setBackgroundColor(backColor);
                }
            }
        }
    }

    @Override
    public RangeOperation copy(FrameSelectRange fs) {
        BackgroundOperation rangeOperation = new BackgroundOperation();
        // Entries are copied into the new operation's own map, so the copy records and restores
        // independently of this one.
        rangeOperation.savedColors.putAll(savedColors);
        rangeOperation.color = color;
        return rangeOperation;
    }

    public void setColor(FrameSelectRange frameSelectRange, int color) {
        // An equal color is a no-op. Otherwise the new color is applied over the range's current
        // start..end.
        if (color == this.color) {
            return;
        }
        this.color = color;
        applyColor(frameSelectRange, frameSelectRange.getStartFrame(), frameSelectRange.getEndFrame(), color);
    }
}
