/*
 * Three matrices make up the display: baseMatrix only centres the content at 1:1, suppMatrix
 * collects the user's zoom and pan, and getDrawMatrix combines them into a reused drawMatrix.
 * Content size comes from setContentSize and view size changes are not tracked; update() recentres
 * and drops the zoom. onTouch first decides who owns the gesture, then feeds the scale detector
 * and pans by the motion of the fingers' centroid, notifying the matrix listener after every
 * change.
 */
package layout.matte;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

/**
 * Pinch-zoom and two-finger pan for a view that draws content of a given size centred in itself: keeps the
 * display matrix (centring times the user's zoom and pan) that the view concatenates when it draws. One-finger
 * touches go to the listener set with setOnDrawTouchListener (the drawing tool) when there is one, else they
 * pan; when a second finger comes down, the listener is told (cancelStroke) to drop the stroke it began, and the
 * gesture zooms.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    /** Drawing listener: gets the one-finger touches; cancelStroke(ev) is called when a zoom gesture takes over. */
    public interface OnDrawTouchListener extends View.OnTouchListener {
        void cancelStroke(MotionEvent ev);
    }

    /** Told when the display matrix changes, with the content's displayed rectangle. */
    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 8f;

    /** Whether the parent may take over a drag (turned off by views that draw with the finger). */
    public boolean allowParentIntercept = true;

    private final View view;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private OnDrawTouchListener drawListener;
    private OnMatrixChangedListener matrixListener;
    private boolean zoomable = true;
    private boolean multiTouch;
    private float lastX;
    private float lastY;
    private int contentWidth;
    private int contentHeight;

    public PhotoViewAttacher(View view) {
        this.view = view;
        // Installing itself replaces any touch listener the view already had.
        view.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = getScale();
                float factor = detector.getScaleFactor();
                // The scale is kept within 1..8 by adjusting the factor: at scale 7 a factor of
                // 1.5 would give 10.5, so target 8 and factor 8 / 7 are used.
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, current * factor));
                factor = target / current;
                // Scaling about the focus point keeps the spot between the fingers fixed on
                // screen.
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                onMatrixChanged();
                return true;
            }
        });
    }

    /** Sets (or with null removes) the drawing listener. */
    public void setOnDrawTouchListener(OnDrawTouchListener listener) {
        drawListener = listener;
    }

    /** The display matrix: content coordinates to view coordinates. */
    public Matrix getDrawMatrix() {
        // The same Matrix instance is overwritten on each call, so callers that keep it see later
        // changes.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /** Sets the size of the content, which is centred in the view. */
    public void setContentSize(int width, int height) {
        if (width != contentWidth || height != contentHeight) {
            contentWidth = width;
            contentHeight = height;
            updateBaseMatrix();
        }
    }

    /** Centres the content again for the view's current size and drops the zoom and pan. */
    public void update() {
        suppMatrix.reset();
        updateBaseMatrix();
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixListener = listener;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            suppMatrix.reset();
            onMatrixChanged();
        }
    }

    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // The hypotenuse of scale x and skew y gives the scale even if the matrix held a rotation;
        // with none it equals MSCALE_X.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        int w = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int h = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        // No scaling here, only centring: a 1000-px-wide view with 800-px content shifts it by
        // 100, and content wider than the view gets a negative shift.
        baseMatrix.postTranslate(view.getPaddingLeft() + (w - contentWidth) / 2f, view.getPaddingTop() + (h - contentHeight) / 2f);
        onMatrixChanged();
    }

    private void onMatrixChanged() {
        if (matrixListener != null) {
            RectF rect = new RectF(0, 0, contentWidth, contentHeight);
            getDrawMatrix().mapRect(rect);
            matrixListener.onMatrixChanged(rect);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Each new gesture starts as a one-finger gesture, whoever handled the last one.
            multiTouch = false;
            ViewParent parent = v.getParent();
            if (!allowParentIntercept && parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        // Only the first extra finger cancels the stroke; later ones find multiTouch already set.
        if (action == MotionEvent.ACTION_POINTER_DOWN && !multiTouch) {
            multiTouch = true;
            if (drawListener != null) {
                drawListener.cancelStroke(ev);
            }
        }
        // Once multiTouch is set, the rest of the gesture stays with zoom and pan even if fingers
        // lift back to one, until the next ACTION_DOWN.
        if (!multiTouch && drawListener != null) {
            return drawListener.onTouch(v, ev);
        }
        // Events are still consumed when zoom is off, so they do not pass on to other handlers.
        if (!zoomable) {
            return true;
        }
        scaleDetector.onTouchEvent(ev);
        float x = 0;
        float y = 0;
        int count = ev.getPointerCount();
        // Panning follows the centroid of all pointers, so a two-finger pan moves with the
        // midpoint.
        for (int i = 0; i < count; i++) {
            x += ev.getX(i);
            y += ev.getY(i);
        }
        x /= count;
        y /= count;
        // lastX and lastY are also recorded on ACTION_DOWN, so the first move pans by the distance
        // from the touch-down point; while scaling, movement is left to the focus-point scale.
        if (action == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()) {
            suppMatrix.postTranslate(x - lastX, y - lastY);
            onMatrixChanged();
        }
        if (action == MotionEvent.ACTION_POINTER_UP) {
            // The finger going up no longer counts for the centre of the gesture.
            x = 0;
            y = 0;
            for (int i = 0; i < count; i++) {
                if (i != ev.getActionIndex()) {
                    x += ev.getX(i);
                    y += ev.getY(i);
                }
            }
            x /= Math.max(1, count - 1);
            y /= Math.max(1, count - 1);
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
