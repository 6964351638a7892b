/*
 * Turns touch events into moves of the fingers' centre for a MoveListener. onTouchEvent keeps in
 * focus the last centre the listener accepted and writes each change into delta, which all three
 * getters return. Moves are reported only between a down whose onMoveBegin returned true and the
 * next up or cancel.
 */
package gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Follows a drag with any number of fingers: on each move it reports how far the focus point (the mean
 * of the pointers) went since the last event. A pointer going down or up restarts the focus, so the
 * change in finger count gives no jump.
 */
public class MoveGestureDetector {

    /** Receives the moves; return true when the move was used. */
    public static class MoveListener {
        public boolean onMoveBegin(MoveGestureDetector detector) {
            return true;
        }

        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }

        public void onMoveEnd(MoveGestureDetector detector) {
        }
    }

    /** A MoveListener that does nothing unless overridden. */
    public static class SimpleMoveListener extends MoveListener {
    }

    private final MoveListener listener;
    private final PointF delta = new PointF();
    private final PointF focus = new PointF();
    private boolean inProgress;

    public MoveGestureDetector(Context context, MoveListener listener) {
        this.listener = listener;
    }

    /**
     * Mean of all pointers but skipIndex, where -1 skips none; with no pointer left it gives
     * (0,0). Fingers at (0,0) and (10,20) give (5,10).
     */
    private static void focusOf(MotionEvent e, PointF out, int skipIndex) {
        float x = 0, y = 0;
        int n = 0;
        for (int i = 0; i < e.getPointerCount(); i++) {
            if (i == skipIndex) continue;
            x += e.getX(i);
            y += e.getY(i);
            n++;
        }
        out.set(n == 0 ? 0 : x / n, n == 0 ? 0 : y / n);
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                focusOf(event, focus, -1);
                delta.set(0, 0);
                inProgress = listener.onMoveBegin(this);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                focusOf(event, focus, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifting pointer is still in this event, so it is left out: lifting the
                // second of those two fingers moves the focus to (0,0).
                focusOf(event, focus, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE: {
                if (!inProgress) break;
                PointF now = new PointF();
                focusOf(event, now, -1);
                delta.set(now.x - focus.x, now.y - focus.y);
                // Only an accepted move advances the focus; after false, which the base onMove
                // returns, the next delta is still measured from the old focus and so adds up.
                if (listener.onMove(this)) {
                    focus.set(now);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) listener.onMoveEnd(this);
                inProgress = false;
                delta.set(0, 0);
                break;
        }
        return true;
    }

    /** The focus movement of the current move event. */
    public PointF getFocusDelta() {
        // The same PointF every time, overwritten by the next event; copy it to keep a value.
        return delta;
    }

    /** Same as getFocusDelta. */
    public PointF getDelta() {
        return delta;
    }

    /** Same as getFocusDelta. */
    public PointF getMoveDelta() {
        return delta;
    }
}
