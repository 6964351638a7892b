/*
 * Reverses the play order of the frames in a range by swapping their index values, and keeps that
 * reversal in place while the range moves. Each reverseFrames call is its own inverse, so applying
 * it to the old span undoes the earlier reversal before the new span is reversed. updateTiming is
 * called after every reorder.
 */
package frame.range;

import java.util.List;

import model.Frame;

/**
 * 反转选中翻振的顺序。
 */
public class ReverseOperation extends RangeOperation {

    public boolean reversed = false;

    public ReverseOperation() {
        super("Reverse");
    }

    @Override
    public void applyRange(FrameSelectRange range, int start, int end, int oldStart, int oldEnd) {
        // Nothing is reversed, so a change of bounds needs no reordering.
        if(!reversed) {
            return;
        }
        //老的range还原
        reverseFrames(range, oldStart, oldEnd);
        //新range设定
        reverseFrames(range, start, end);

        range.updateTiming();
    }


    @Override
    public void undo(FrameSelectRange frameSelectRange) {
        if(!reversed) {
            return;
        }
        reverseFrames(frameSelectRange, frameSelectRange.getStartFrame(), frameSelectRange.getEndFrame());

        frameSelectRange.updateTiming();
    }

    @Override
    public void redo(FrameSelectRange frameSelectRange) {
        applyRange(frameSelectRange, frameSelectRange.getStartFrame(), frameSelectRange.getEndFrame(), -1, -1);
    }

    /**
     * Example: frames with indices 3,4,5,6 end up with 6,5,4,3, and with five frames the middle
     * one keeps its index. The list order itself does not change; only the index fields move.
     */
    public void reverseFrames(FrameSelectRange frameSelectRange, int start, int end) {
        //反转frameIndex
        List<Frame> frames = frameSelectRange.getFrames(start, end);
        int half = frames.size() / 2;
        for (int i = 0; i < half; i++) {
            Frame frameA = frames.get(i);
            int aIndex = frameA.getIndex();
            Frame frameB = frames.get(frames.size() - 1 - i);
            frameA.setIndex(frameB.getIndex());
            frameB.setIndex(aIndex);
        }
    }

    @Override
    public RangeOperation copy(FrameSelectRange srcRange) {
        ReverseOperation operation = new ReverseOperation();
        operation.reversed = reversed;
        return operation;
    }

    public boolean isReversed() {
        return reversed;
    }

    /**
     * Toggling in either direction reverses the current span once, since a second reversal
     * restores the original order.
     */
    public void setReversed(FrameSelectRange frameSelectRange, boolean reverse) {
        if(reversed == reverse) {
            return;
        }
        reversed = reverse;
        reverseFrames(frameSelectRange, frameSelectRange.getStartFrame(), frameSelectRange.getEndFrame());
        frameSelectRange.updateTiming();
    }
}
