/*
 * Keeps the crop window and the allowed bounds as two rects in this view's coordinates.
 * CropImageView sets the bounds from the laid-out image and reads the window back as a copy. Every
 * drag, move or pinch ends in clampToBounds and invalidate. A drag decides on ACTION_DOWN which
 * edges it moves and keeps that choice until the next down; touching drives the ON_TOUCH
 * guidelines.
 */
package com.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * The crop window drawn over the image: the area outside it is dimmed, its corners and edges can
 * be dragged, its inside moves it, and with multi-touch a pinch resizes it. It stays inside the
 * image bounds set by setBounds.
 */
public class CropOverlayView extends View {
    /**
     * The smallest width and height, in view pixels, that edge drags and pinches leave;
     * clampToBounds can still shrink the window below this when the bounds are smaller.
     */
    private static final float MIN_SIZE = 24f;

    private final RectF cropWindow = new RectF();
    private final RectF bounds = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
    private boolean multiTouchEnabled;
    /**
     * True from an accepted down until up or cancel; it only controls the ON_TOUCH guidelines.
     */
    private boolean touching;
    /** Which edges the current drag moves: left, top, right, bottom; all four move the window. */
    private final boolean[] dragEdges = new boolean[4];
    private float lastX, lastY;

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(Color.argb(119, 0, 0, 0));
        borderPaint.setColor(Color.argb(170, 255, 255, 255));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3f);
        guidelinePaint.setColor(Color.argb(119, 255, 255, 255));
        guidelinePaint.setStrokeWidth(1f);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales both sides about the centre by the gesture factor, never below MIN_SIZE.
                // For example, a 200×100 window with factor 0.1 becomes 24×24 around the same
                // centre.
                float f = detector.getScaleFactor();
                float cx = cropWindow.centerX(), cy = cropWindow.centerY();
                float hw = Math.max(MIN_SIZE, cropWindow.width() * f) / 2, hh = Math.max(MIN_SIZE, cropWindow.height() * f) / 2;
                cropWindow.set(cx - hw, cy - hh, cx + hw, cy + hh);
                // Growth past the bounds is undone here: an oversized side is set to the bounds,
                // then the window is shifted back inside.
                clampToBounds();
                invalidate();
                return true;
            }
        });
    }

    public RectF getCropWindowRect() {
        return new RectF(cropWindow);
    }

    public void setCropWindowRect(RectF rect) {
        cropWindow.set(rect);
    }

    /**
     * Sets the image area the window may cover: the corners of the shown image (x at even, y at
     * odd indices) in this view, and the view size.
     */
    public void setBounds(float[] boundsPoints, int viewWidth, int viewHeight) {
        // The box around the mapped corners, cut to the view in case the image reaches past it.
        bounds.set(Math.max(0, CropRectCalculator.getLeft(boundsPoints)), Math.max(0, CropRectCalculator.getTop(boundsPoints)),
                Math.min(viewWidth, CropRectCalculator.getRight(boundsPoints)), Math.min(viewHeight, CropRectCalculator.getBottom(boundsPoints)));
        // The window survives a relayout only if it still fits; otherwise, and for a new image, it
        // becomes the whole image area.
        if (cropWindow.isEmpty() || !bounds.contains(cropWindow)) {
            cropWindow.set(bounds);
        }
    }

    public void setGuidelines(CropImageView.Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setMultiTouchEnabled(boolean multiTouchEnabled) {
        this.multiTouchEnabled = multiTouchEnabled;
    }

    private void clampToBounds() {
        // An oversized side first takes exactly the span of the bounds, so the shift below can
        // make it fit.
        if (cropWindow.width() > bounds.width()) { cropWindow.left = bounds.left; cropWindow.right = bounds.right; }
        if (cropWindow.height() > bounds.height()) { cropWindow.top = bounds.top; cropWindow.bottom = bounds.bottom; }
        // The window moves right by any overhang on the left, or left by any overhang on the
        // right; after the lines above, at most one of the two terms is non-zero. Example: bounds
        // 0–100 and window −10–40 give dx = 10, which moves the window to 0–50.
        float dx = Math.max(0, bounds.left - cropWindow.left) - Math.max(0, cropWindow.right - bounds.right);
        float dy = Math.max(0, bounds.top - cropWindow.top) - Math.max(0, cropWindow.bottom - bounds.bottom);
        cropWindow.offset(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Four dim strips around the window: full width above and below, then the two sides
        // between them, so no area is painted twice.
        canvas.drawRect(bounds.left, bounds.top, bounds.right, cropWindow.top, dimPaint);
        canvas.drawRect(bounds.left, cropWindow.bottom, bounds.right, bounds.bottom, dimPaint);
        canvas.drawRect(bounds.left, cropWindow.top, cropWindow.left, cropWindow.bottom, dimPaint);
        canvas.drawRect(cropWindow.right, cropWindow.top, bounds.right, cropWindow.bottom, dimPaint);
        // ON always draws the thirds lines, ON_TOUCH draws them only while a finger is down, and
        // OFF never draws them.
        if (guidelines == CropImageView.Guidelines.ON || (guidelines == CropImageView.Guidelines.ON_TOUCH && touching)) {
            for (int i = 1; i < 3; i++) {
                // The lines sit at one and two thirds of the window; for a window from x 0 to 300
                // the vertical lines fall at 100 and 200.
                float x = cropWindow.left + cropWindow.width() * i / 3, y = cropWindow.top + cropWindow.height() * i / 3;
                canvas.drawLine(x, cropWindow.top, x, cropWindow.bottom, guidelinePaint);
                canvas.drawLine(cropWindow.left, y, cropWindow.right, y, guidelinePaint);
            }
        }
        canvas.drawRect(cropWindow, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a pinch is in progress, the event goes only to the scale detector, so the drag
        // code does not move the window at the same time.
        if (multiTouchEnabled) {
            scaleDetector.onTouchEvent(event);
            if (scaleDetector.isInProgress()) return true;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // The touch tolerance in view pixels; only the distance across each edge's line is
                // tested, so a touch in line with an edge but outside the window also grabs that
                // edge.
                float slop = 48f;
                dragEdges[0] = Math.abs(x - cropWindow.left) < slop;
                dragEdges[1] = Math.abs(y - cropWindow.top) < slop;
                // Left wins over right and top over bottom when a narrow window puts the touch
                // near both. For example, a touch at the middle of a 40 px wide window is 20 px
                // from each side and moves only the left edge.
                dragEdges[2] = !dragEdges[0] && Math.abs(x - cropWindow.right) < slop;
                dragEdges[3] = !dragEdges[1] && Math.abs(y - cropWindow.bottom) < slop;
                boolean onEdge = dragEdges[0] || dragEdges[1] || dragEdges[2] || dragEdges[3];
                if (!onEdge) {
                    // A touch that is neither near an edge nor inside the window is refused, so
                    // the rest of that gesture is not delivered here.
                    if (!cropWindow.contains(x, y)) return false;
                    // Setting all four flags marks a move of the whole window rather than a
                    // resize.
                    dragEdges[0] = dragEdges[1] = dragEdges[2] = dragEdges[3] = true;
                }
                touching = true;
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // Deltas are taken from the previous event, not from the down point, so each move
                // applies only the new motion.
                float dx = x - lastX, dy = y - lastY;
                lastX = x;
                lastY = y;
                if (dragEdges[0] && dragEdges[1] && dragEdges[2] && dragEdges[3]) {
                    cropWindow.offset(dx, dy);
                } else {
                    // Each edge stays within the bounds and at least MIN_SIZE from the opposite
                    // edge. For example, with right 300, left 250 and dx +60, left becomes
                    // min(276, 310) = 276.
                    if (dragEdges[0]) cropWindow.left = Math.max(bounds.left, Math.min(cropWindow.right - MIN_SIZE, cropWindow.left + dx));
                    if (dragEdges[2]) cropWindow.right = Math.min(bounds.right, Math.max(cropWindow.left + MIN_SIZE, cropWindow.right + dx));
                    if (dragEdges[1]) cropWindow.top = Math.max(bounds.top, Math.min(cropWindow.bottom - MIN_SIZE, cropWindow.top + dy));
                    if (dragEdges[3]) cropWindow.bottom = Math.min(bounds.bottom, Math.max(cropWindow.top + MIN_SIZE, cropWindow.bottom + dy));
                }
                // A whole-window move can leave the bounds; this shifts it back.
                clampToBounds();
                invalidate();
                return true;
            }
            // The end of the gesture hides ON_TOUCH guidelines; the edge flags keep their values
            // until the next down.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                invalidate();
                return true;
            default:
                return false;
        }
    }
}
