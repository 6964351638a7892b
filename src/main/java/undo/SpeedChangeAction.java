/*
 * A recorded speed change that replays by passing one of two captured speeds to
 * FrameCollection.setSpeed; the constructor applies nothing, so the caller must already have set
 * the new speed before recording.
 */
package undo;

import com.elrirel.utils.UserAction;

import model.FrameCollection;

/**
 * A speed change of the collection's current range. The new speed is already applied when this is
 * recorded; undo sets the old speed back and perform sets the new one again.
 */
public class SpeedChangeAction extends UserAction {
    private final FrameCollection frames;
    /**
     * Both speeds are fixed at construction, so repeated undo or perform calls just set the same
     * value again.
     */
    private final float oldSpeed;
    private final float newSpeed;

    public SpeedChangeAction(FrameCollection frames, float oldSpeed, float newSpeed) {
        this.frames = frames;
        this.oldSpeed = oldSpeed;
        this.newSpeed = newSpeed;
    }

    @Override
    public void perform() {
        frames.setSpeed(newSpeed);
    }

    @Override
    public void undo() {
        frames.setSpeed(oldSpeed);
    }
}
