/*
 * Stacks an ImageView and a CropOverlayView, both filling this view, and keeps one matrix that
 * maps bitmap pixels to view pixels. layoutImage rebuilds that matrix whenever the bitmap or the
 * view size changes, then passes the mapped image corners to the overlay as its bounds.
 * getCropPoints runs the overlay's window back through the inverse of the same matrix. The overlay
 * therefore works only in view coordinates, and callers see only image coordinates.
 */
package com.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The image to crop, fitted into the view, with the crop window over it. getCropPoints gives the
 * window's corners in image pixels.
 */
public class CropImageView extends FrameLayout {

    /** When the thirds lines are drawn in the crop window. */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    private final ImageView imageView;
    private final CropOverlayView overlay;
    private final Matrix imageMatrix = new Matrix();
    private Bitmap bitmap;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        // MATRIX makes the ImageView draw through imageMatrix, so what is shown matches the matrix
        // that getCropPoints inverts.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        overlay = new CropOverlayView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        // An empty window makes the overlay's setBounds reset it to the whole area of the new
        // image.
        overlay.setCropWindowRect(new RectF());
        // Before layout the size is 0 and this does nothing; onSizeChanged lays the image out
        // later.
        layoutImage(getWidth(), getHeight());
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    public void setGuidelines(Guidelines guidelines) {
        overlay.setGuidelines(guidelines);
    }

    public void setMultiTouchEnabled(boolean enabled) {
        overlay.setMultiTouchEnabled(enabled);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage(w, h);
    }

    /** Fits the bitmap into the view, centred, and bounds the crop window by it. */
    private void layoutImage(int w, int h) {
        if (bitmap == null || w <= 0 || h <= 0) return;
        // CENTER keeps the aspect ratio and centres the image. For example, a 400×200 bitmap in a
        // 1000×1000 view is scaled by 2.5 to 1000×500 and shifted 250 down.
        imageMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        imageView.setImageMatrix(imageMatrix);
        float[] corners = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        imageMatrix.mapPoints(corners);
        // The overlay cuts these corners to the view and keeps the window inside them.
        overlay.setBounds(corners, w, h);
        overlay.invalidate();
    }

    /**
     * The corners of the crop window in image pixels (left-top, right-top, right-bottom,
     * left-bottom); the whole image before the view has been laid out.
     */
    public float[] getCropPoints() {
        RectF window = overlay.getCropWindowRect();
        if (window.isEmpty()) {
            // An empty window means the view has not been laid out yet, so the whole image is
            // returned; this needs a bitmap to be set.
            return new float[]{0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        }
        float[] points = {window.left, window.top, window.right, window.top, window.right, window.bottom, window.left, window.bottom};
        Matrix inverse = new Matrix();
        // Continuing the example above, the view point (500, 500) maps back to the image point
        // (200, 100).
        imageMatrix.invert(inverse);
        inverse.mapPoints(points);
        return points;
    }
}
