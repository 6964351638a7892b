/*
 * Adds finger-pair geometry to TouchGesture for detectors that track two pointers. updateState
 * records the vector from pointer 0 to pointer 1 in both the baseline currentEvent and the
 * incoming event, which subclasses use to measure change. isEdgeTouch checks raw screen
 * coordinates against a margin of edgeSlop taken from the system ViewConfiguration.
 */
package app.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class TwoFingerGesture extends TouchGesture {
    /**
     * The platform's scaled edge slop, in pixels, used as the edge margin on all four sides.
     */
    public final float edgeSlop;

    /**
     * prevDx and prevDy hold the vector from pointer 0 to pointer 1 in the baseline event, and
     * currDx and currDy hold it in the incoming event.
     */
    public float prevDx;
    public float prevDy;
    public float currDx;
    public float currDy;
    public float anchorX;
    public float anchorY;

    /**
     * Set by each isEdgeTouch call to the screen size minus edgeSlop. Raw coordinates beyond these
     * bounds count as edge touches.
     */
    public float maxX;
    public float maxY;

    public TwoFingerGesture(Context context) {
        super(context);

        edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    public static float getRawX(MotionEvent event, int pointerIndex) {
        return event.getRawX();
    }

    public static float getRawY(MotionEvent event, int pointerIndex) {
        return event.getRawY();
    }

    /**
     * super.updateState does not change currentEvent, so both classes compare against the same
     * baseline.
     */
    @Override
    public void updateState(MotionEvent event) {
        super.updateState(event);

        final MotionEvent prev = currentEvent;
        anchorX = -1f;
        anchorY = -1f;

        try {
            // Previous
            float px0 = prev.getX(0);
            float py0 = prev.getY(0);
            float px1 = prev.getX(1);
            float py1 = prev.getY(1);
            prevDx = px1 - px0;
            prevDy = py1 - py0;

            // Current
            float cx0 = event.getX(0);
            float cy0 = event.getY(0);
            float cx1 = event.getX(1);
            float cy1 = event.getY(1);
            currDx = cx1 - cx0;
            currDy = cy1 - cy0;
        } catch (Exception ex) {
            // If either event has fewer than two pointers, getX(1) throws. The exception is
            // printed, and the vector fields keep whatever they had been set to.
            ex.printStackTrace();
        }
    }

    /**
     * For example, with a width of 1080 and an edgeSlop of 24, maxX is 1056, so x values below 24
     * or above 1056 count as edge touches.
     */
    public boolean isEdgeTouch(MotionEvent event) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        maxX = metrics.widthPixels - edgeSlop;
        maxY = metrics.heightPixels - edgeSlop;

        final float x0 = event.getRawX();
        final float y0 = event.getRawY();

        final float x1 = getRawX(event, 1);
        final float y1 = getRawY(event, 1);

        final boolean p0 = x0 < edgeSlop || y0 < edgeSlop || x0 > maxX || y0 > maxY;
        final boolean p1 = x1 < edgeSlop || y1 < edgeSlop || x1 > maxX || y1 > maxY;

        return (p0 || p1);
    }
}
