/*
 * Draws a hue and brightness palette and turns touches into colours. colorAt maps a point to a
 * colour; onDraw uses it to build the cached palette bitmap and onTouchEvent uses it to read the
 * colour under the finger, so the two always agree. The bitmap is rebuilt on the first draw after
 * a size change. Each touch moves the cursor, reports to the listener and redraws.
 */
package com.elrirel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A colour palette of the given size: hue runs left to right, and from the top the colours go
 * from white through the full colour to black. Touching it picks the colour under the finger.
 */
public class ColorPickerView extends View {
    /** The steps of one colour pick; each user of a picker, seek bar or sucker reports through it. */
    public interface ColorChangeListener {
        /** A pick begins (finger down). */
        void onColorStart();

        /** The colour under the finger while it moves, not yet chosen. */
        void onColorPreview(int color);

        /** The colour chosen. */
        void onColorChanged(int color);
    }

    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap palette;
    private ColorChangeListener listener;
    private float cursorX = -1;
    private float cursorY = -1;

    /**
     * The constructor takes height before width, while the layout params are built as (width,
     * height).
     */
    public ColorPickerView(Context context, int height, int width) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(3);
        cursorPaint.setColor(Color.WHITE);
    }

    public void setmListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    /** The colour at (x, y) of a palette w wide and h high. */
    public static int colorAt(float x, float y, int w, int h) {
        // Dividing by w - 1 puts hue 0 at the left column and hue 360 at the right; max(…, 1)
        // avoids dividing by zero in a one-pixel-wide view.
        float hue = 360f * clamp(x / Math.max(w - 1, 1));
        float t = clamp(y / Math.max(h - 1, 1));
        float[] hsv = {hue, 1f, 1f};
        // The top half raises saturation from 0 to 1, going from white to full colour. The bottom
        // half lowers value from 1 to 0, going from full colour to black. Example: with h 101, y
        // 25 gives t 0.25 and saturation 0.5, and y 75 gives t 0.75 and value 0.5.
        if (t < 0.5f) {
            hsv[1] = t * 2f;
        } else {
            hsv[2] = (1f - t) * 2f;
        }
        return Color.HSVToColor(hsv);
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dropping the bitmap makes the next onDraw rebuild it at the new size.
        palette = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        if (palette == null) {
            // Building the bitmap takes one HSV conversion per pixel, w*h in all; this runs only
            // when palette is null.
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = colorAt(x, y, w, h);
                }
            }
            palette = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        }
        canvas.drawBitmap(palette, 0, 0, null);
        if (cursorX >= 0) {
            canvas.drawCircle(cursorX, cursorY, 12, cursorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamping keeps the cursor and the picked colour on the palette even when the finger
        // drags outside the view.
        cursorX = Math.max(0, Math.min(getWidth() - 1, event.getX()));
        cursorY = Math.max(0, Math.min(getHeight() - 1, event.getY()));
        int color = colorAt(cursorX, cursorY, getWidth(), getHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onColorStart();
                    listener.onColorPreview(color);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onColorPreview(color);
                }
                break;
            case MotionEvent.ACTION_UP:
            // Cancel commits the last colour too, just as lifting the finger does.
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onColorChanged(color);
                }
                break;
            default:
                break;
        }
        invalidate();
        // Returning true claims the gesture, so move and up events keep arriving.
        return true;
    }
}
