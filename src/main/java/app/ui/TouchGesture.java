/*
 * Base for touch detectors that keep a baseline event and track changes from it. onTouchEvent
 * masks the action and sends it to onInactiveTouch or onActiveTouch depending on inProgress, which
 * subclasses set. updateState records the time and pressure change between the baseline
 * currentEvent and a new event. reset recycles both stored events and ends the gesture.
 */
package app.ui;

import android.content.Context;
import android.view.MotionEvent;

public abstract class TouchGesture {
    public final Context context;
    public MotionEvent currentEvent;
    public MotionEvent previousEvent;
    public float currentPressure;
    public float previousPressure;
    public long timeDelta;
    /**
     * When false, events go to onInactiveTouch; when true, they go to onActiveTouch. Only
     * subclasses and reset change it.
     */
    public boolean inProgress;

    public TouchGesture(final Context context) {
        this.context = context;
    }

    /**
     * Always returns true, so the caller treats every event as consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        if (!inProgress) {
            onInactiveTouch(action, event);
        } else {
            onActiveTouch(action, event);
        }

        return true;
    }

    public abstract void onInactiveTouch(int action, MotionEvent event);

    public abstract void onActiveTouch(int action, MotionEvent event);

    public void reset() {
        if (currentEvent != null) {
            currentEvent.recycle();
            currentEvent = null;
        }
        if (previousEvent != null) {
            previousEvent.recycle();
            previousEvent = null;
        }

        inProgress = false;
    }

    /**
     * currentEvent must be non-null before this is called, because it is the baseline compared
     * against. previousEvent is replaced with a copy of the incoming event.
     */
    public void updateState(MotionEvent event) {
        final MotionEvent prev = currentEvent;

        if (previousEvent != null) {
            previousEvent.recycle();
            previousEvent = null;
        }

        previousEvent = MotionEvent.obtain(event);
        // For example, a baseline at 1000 ms and an event at 1016 ms give a timeDelta of 16.
        timeDelta = event.getEventTime() - prev.getEventTime();

        currentPressure = event.getPressure(event.getActionIndex());
        previousPressure = prev.getPressure(prev.getActionIndex());
    }
}
