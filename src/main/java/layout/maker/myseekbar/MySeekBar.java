/*
 * Draws a two-colour track with a round thumb and turns touch positions into a progress fraction.
 * All changes pass through setProgress, which clamps and redraws; callers use it silently, while
 * onTouchEvent wraps it with the listener calls. The thumb centre travels from thumbRadius to
 * width minus thumbRadius, so the thumb is never clipped at either end.
 */
package layout.maker.myseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal seek bar with a progress from 0 to 1: the bar left of the thumb in the left colour,
 * the rest in the right colour. Dragging reports start, each change and the stop to the listener.
 */
public class MySeekBar extends View {

    public interface ProgressListener {
        void onStartTracking();

        void onProgressChanged(float progress);

        void onStopTracking(float progress);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barHeight;
    private final float thumbRadius;
    private float progress;
    private int leftColor = Color.WHITE;
    private int rightColor = Color.GRAY;
    private ProgressListener listener;

    public MySeekBar(Context context) {
        this(context, null);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and turned into pixels once here; at density 2 the bar is 6 px
        // tall and the thumb radius 16 px.
        float density = context.getResources().getDisplayMetrics().density;
        barHeight = 3 * density;
        thumbRadius = 8 * density;
    }

    public void setLeftColor(int color) {
        leftColor = color;
        invalidate();
    }

    public void setRightColor(int color) {
        rightColor = color;
        invalidate();
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public float getProgress() {
        return progress;
    }

    /** Sets the progress, held to 0..1, without telling the listener. */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    private float trackWidth() {
        // The span the thumb centre can move over; a view narrower than two thumb radii gives 0
        // rather than a negative width.
        return Math.max(0f, getWidth() - 2 * thumbRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        // Example: width 200 px, thumbRadius 16 and progress 0.5 give a track of 168 and thumbX 16
        // + 84 = 100, the middle.
        float thumbX = thumbRadius + trackWidth() * progress;
        paint.setColor(leftColor);
        canvas.drawRect(thumbRadius, cy - barHeight / 2, thumbX, cy + barHeight / 2, paint);
        paint.setColor(rightColor);
        canvas.drawRect(thumbX, cy - barHeight / 2, getWidth() - thumbRadius, cy + barHeight / 2, paint);
        paint.setColor(leftColor);
        canvas.drawCircle(thumbX, cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float width = trackWidth();
        // Inverse of onDraw's mapping; a touch left of the track gives a negative value and one
        // right of it exceeds 1, both clamped by setProgress, and a zero-width track maps to 0.
        float p = width > 0 ? (event.getX() - thumbRadius) / width : 0f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the drag over.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTracking();
                setProgress(p);
                if (listener != null) listener.onProgressChanged(progress);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(p);
                if (listener != null) listener.onProgressChanged(progress);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTracking(progress);
                return true;
            default:
                return true;
        }
    }
}
