/*
 * Detects a two-finger rotation and reports it through a Listener. Touches arrive through
 * TouchGesture.onTouchEvent, which sends them to onInactiveTouch until a start is accepted and to
 * onActiveTouch afterwards. When a second finger goes down, the detector records a baseline event
 * and checks whether either finger is near a screen edge. Rotation only starts once the touch is
 * away from the edges and onRotationStart returns true. During moves, getRotation measures the
 * angle change between the baseline's finger vector and the current one.
 */
package app.ui;

import android.content.Context;
import android.view.MotionEvent;

public class RotateGestureDetector extends TwoFingerGesture {
    public final Listener listener;
    /**
     * This is set from isEdgeTouch, so it is true while a finger is near an edge. Start callbacks
     * fire only once it becomes false.
     */
    public boolean rotating;

    public RotateGestureDetector(final Context context, final Listener listener) {
        super(context);

        this.listener = listener;
    }

    @Override
    public void onActiveTouch(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                updateState(event);

                // onRotate is called only when the current pressure is more than 0.67 times the
                // previous one. For example, 0.5 against 1.0 gives 0.5, so that move is skipped.
                if (currentPressure / previousPressure > 0.67f) {
                    // Returning true makes this event the new baseline, so the next angle is
                    // measured from here. Returning false keeps the old baseline, so the angle
                    // keeps growing across moves.
                    if (listener.onRotate(this)) {
                        currentEvent.recycle();
                        currentEvent = MotionEvent.obtain(event);
                    }
                }

                break;

            // When a finger lifts, the state is updated, the end is reported, and everything is
            // cleared, so the next gesture needs a fresh second-finger-down.
            case MotionEvent.ACTION_POINTER_UP:
                updateState(event);
                if (!rotating) {
                    listener.onRotationEnd(this);
                }
                reset();

                break;

            case MotionEvent.ACTION_CANCEL:
                if (!rotating) {
                    listener.onRotationEnd(this);
                }
                reset();
                break;
        }
    }

    @Override
    public void onInactiveTouch(int action, MotionEvent event) {
        switch (action) {
            // The baseline copy must be set before updateState, because updateState reads
            // currentEvent as the previous event.
            case MotionEvent.ACTION_POINTER_DOWN:
                reset();
                currentEvent = MotionEvent.obtain(event);
                timeDelta = 0;

                updateState(event);

                rotating = isEdgeTouch(event);

                if (!rotating) {
                    inProgress = listener.onRotationStart(this);
                }
                break;

            // A gesture that began near an edge is checked again on each move, and it can start
            // once both fingers leave the edge margins.
            case MotionEvent.ACTION_MOVE:
                if (!rotating) return;

                rotating = isEdgeTouch(event);
                if (!rotating) {
                    inProgress = listener.onRotationStart(this);
                }
                break;
        }
    }

    @Override
    public void reset() {
        super.reset();
        rotating = false;
    }

    /**
     * The result is the previous angle minus the current one, in degrees. For example, a finger
     * vector turning from (1,0) to (0,1) goes from 0° to 90°, which gives -90.
     */
    public float getRotation() {
        final double a1 = Math.atan2(prevDy, prevDx);
        final double a2 = Math.atan2(currDy, currDx);
        final float theta = (float) ((a1 - a2) * 180.0 / Math.PI);

        // Converts the angle change to degrees; values above 180 are folded, e.g. 200 becomes -160.
        return theta > 180f ? theta - 360f : theta;
    }

    /**
     * The callbacks this detector drives. onRotationStart's result becomes inProgress, and
     * onRotate's result decides whether the baseline moves.
     */
    public interface Listener {
        /**
         * Occurs when rotation is detected
         */
        boolean onRotate(RotateGestureDetector detector);

        /**
         * Occurs when a two-finger touch starts away from the screen edges;
         * returning true starts tracking the rotation
         */
        boolean onRotationStart(RotateGestureDetector detector);

        /**
         * Occurs when the rotation gesture ends
         */
        void onRotationEnd(RotateGestureDetector detector);
    }

    /**
     * Accepts every start and ignores the end, so subclasses only need onRotate.
     */
    public static abstract class SimpleListener implements Listener {
        @Override
        public boolean onRotationStart(RotateGestureDetector detector) {
            return true;
        }

        @Override
        public void onRotationEnd(RotateGestureDetector detector) {
        }
    }
}
