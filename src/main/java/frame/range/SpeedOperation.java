/*
 * Sets a playback scale on every frame of a range and remembers each frame's earlier scale, keyed
 * by frame id, so it can be restored. applySpeed records the first scale seen for each frame and
 * then overwrites the frame's value. restoreSpeeds writes the recorded values back. applyRange
 * restores frames that left the range and reapplies the speed to the new span, while setSpeed and
 * undo work on the range's current bounds.
 */
package frame.range;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.Frame;

/**
 * 在选中的范围内设置速度
 */
public class SpeedOperation extends RangeOperation {

    public float speed = 1f;

    /**
     * Tolerance for float comparisons: changes smaller than this are treated as no change.
     */
    public final float MIN_DELTA = 0.001f;

    /**
     * Maps a frame id to that frame's scale before this operation first set it. The first record
     * wins, and no entry is removed.
     */
    public Map<String, Float> savedSpeeds = new HashMap<>();

    public SpeedOperation() {
        super("Speed");
    }

    @Override
    public void applyRange(FrameSelectRange frameSelectRange, int start, int end, int oldStart, int oldEnd) {
        //恢复之前的速度
        for(int i = oldStart; i <= oldEnd; i ++) {
            if (i < start || i > end) {
                restoreSpeeds(frameSelectRange, i, i);
            }
        }
        applySpeed(frameSelectRange, start, end, speed);
    }

    @Override
    public void undo(FrameSelectRange frameSelectRange) {
        // A speed within 0.001 of 1 counts as unchanged, so undo leaves the frames alone. For
        // example, 1.0005 is treated as 1.
        if(Math.abs(speed - 1) < MIN_DELTA) {
            return;
        }
        restoreSpeeds(frameSelectRange, frameSelectRange.getStartFrame(), frameSelectRange.getEndFrame());
    }

    @Override
    public void redo(FrameSelectRange frameSelectRange) {
    }

    public void applySpeed(FrameSelectRange frameSelectRange, int start, int end, float speed) {
        List<Frame> frames = frameSelectRange.getFrames(start, end);
        if(frames != null) {
            for (Frame frame : frames) {
                float originSpeed = frame.getScale();
                if (!savedSpeeds.containsKey(frame.getId())) {
                    savedSpeeds.put(frame.getId(), originSpeed);
                }
                frame.setScale(speed);
            }
        }
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Lets a replacement frame inherit the original scale saved for another frame, so a later
     * restore gives it that value instead of its current one.
     */
    public void transferSpeed(Frame srcFrame, Frame dstFrame) {
        Float originSpeed = savedSpeeds.get(srcFrame.getId());
        if(originSpeed != null) {
            savedSpeeds.put(dstFrame.getId(), originSpeed);
        }
    }

    public void restoreSpeeds(FrameSelectRange frameSelectRange, int start, int end) {
        List<Frame> frames = frameSelectRange.getFrames(start, end);
        if(frames != null) {
            for (Frame frame : frames) {
                Float backSpeed = savedSpeeds.get(frame.getId());
                if (backSpeed != null) {
                    frame.setScale(backSpeed);
                }
            }
        }
    }

    @Override
    public RangeOperation copy(FrameSelectRange fs) {
        SpeedOperation rangeOperation = new SpeedOperation();
        rangeOperation.speed = speed;
        // The entries are copied into the new map, so later saves in either operation stay
        // separate.
        rangeOperation.savedSpeeds.putAll(savedSpeeds);
        return rangeOperation;
    }

    public void setSpeed(FrameSelectRange frameSelectRange, float value) {
        // Example: with speed 1.0, a value of 1.0004 is ignored, while 1.5 is stored and applied
        // to start..end.
        if(Math.abs(value - speed) < MIN_DELTA) {
            return;
        }
        speed = value;
        applySpeed(frameSelectRange, frameSelectRange.getStartFrame(), frameSelectRange.getEndFrame(), value);
    }
}
