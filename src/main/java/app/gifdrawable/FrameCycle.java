/*
 * Holds an ordered list of frames with a cursor that wraps around. Callers step with advance, read
 * with current and rewind with reset. maxDelay and minDelay compare computeDegrees of only the
 * first and last frames, and return 0 when the list is empty.
 */
package app.gifdrawable;

import model.Frame;

import java.util.ArrayList;
import java.util.List;

/**
 * 帧循环队列
 */
public class FrameCycle {
    public List<Frame> frames = new ArrayList<>();
    public int index;

    public FrameCycle() {
    }

    /**
     * The given list is stored by reference, so later changes made by the caller show up in this
     * cycle.
     */
    public FrameCycle(List<Frame> frames) {
        this.frames = frames;
    }

    /**
     * Copies src's frames into this instance's own list and starts at 0. A null src leaves an
     * empty cycle.
     */
    public FrameCycle(FrameCycle src) {
        if (src != null) {
            this.frames.addAll(src.frames);
            this.index = 0;
        }
    }

    public int maxDelay() {
        if (frames.size() > 0) {
            return Math.max(frames.get(0).computeDegrees(), frames.get(frames.size() - 1).computeDegrees());
        }
        return 0;
    }

    public int minDelay() {
        if (frames.size() > 0) {
            return Math.min(frames.get(0).computeDegrees(), frames.get(frames.size() - 1).computeDegrees());
        }
        return 0;
    }

    /**
     * The cursor wraps: with 3 frames, index 2 goes to 0. An empty list leaves index unchanged,
     * which avoids a modulo by zero.
     */
    public void advance() {
        if (frames.size() > 0)
            index = (index + 1) % frames.size();
    }

    public void reset() {
        index = 0;
    }

    public int size() {
        return frames.size();
    }

    /**
     * An out-of-range index is reset to 0 when frames exist, so the cursor repairs itself. An
     * empty list gives null.
     */
    public Frame current() {
        if (index >= 0 && index < frames.size())
            return frames.get(index);
        if (frames.size() > 0) {
            index = 0;
            return frames.get(index);
        }
        return null;
    }

}
