/*
 * Paints a linear gradient between two draggable points and draws a handle bitmap on each point.
 * onSizeChanged turns the optional 0..1 fractions into pixel points inset by half a handle, so it
 * must run before the first onDraw. setNormalizeStart and setNormalizeEnd only take effect at the
 * next size change. On touch, hitTest picks a handle at ACTION_DOWN, and each ACTION_MOVE passes
 * the finger delta to moveHandle, which clamps the point to the inset area. getNormalizeStart and
 * getNormalizeEnd turn the pixel points back into fractions and store them, so a resize keeps the
 * handles at the same relative spot.
 */
package layout.ae.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.elrirel.R;
import com.elrirel.utils.DeviceUtils;

public class GradientViewWithStartAndEnd extends View {

    public Bitmap startHandle;
    public Bitmap endHandle;

    /**
     * Gradient colours from the start point to the end point. While colorPosition is null,
     * LinearGradient spaces them evenly; otherwise both arrays must have the same length.
     */
    public int[] colorArray = {Color.WHITE, Color.BLACK};
    public float[] colorPosition;
    public PointF startPoint;
    public PointF endPoint;
    /**
     * Handle positions as fractions (0..1) of the range handle centres can reach. Only
     * onSizeChanged reads them, and the getters below rewrite them.
     */
    public PointF normalizeStart;
    public PointF normalizeEnd;

    public int viewWidth;
    public int viewHeight;
    public int handleSize;

    /**
     * Handle being dragged: 1 is start, 2 is end, -1 is none. Set on ACTION_DOWN and read by each
     * ACTION_MOVE.
     */
    public int activeHandle = -1;
    /**
     * Previous pointer position, so each move is applied as a delta from the last event rather
     * than as an absolute position.
     */
    public float lastX, lastY;


    public GradientViewWithStartAndEnd(Context context) {
        this(context, null);
    }

    public GradientViewWithStartAndEnd(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // 加载滑块图片
        startHandle = BitmapFactory.decodeResource(getResources(), R.drawable.circle_red);
        endHandle = BitmapFactory.decodeResource(getResources(), R.drawable.circle_white);
        // 滑块大小
        handleSize = (int) (DeviceUtils.getDensity() * 20);
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawGradient(canvas);
        drawHandles(canvas);
        super.onDraw(canvas);
    }


    public void drawGradient(Canvas canvas) {

        Paint paint = new Paint();
        // CLAMP repeats the end colours past either point, so the whole rect is filled even when
        // the points sit inside it.
        LinearGradient linearGradient = new LinearGradient(
                startPoint.x, startPoint.y,
                endPoint.x, endPoint.y,
                colorArray,
                colorPosition,
                Shader.TileMode.CLAMP
        );
        paint.setShader(linearGradient);
        // The rect is inset by half a handle on every side, matching the range handle centres are
        // clamped to, so the outer half of a handle at the limit still fits inside the view.
        canvas.drawRect(new RectF(handleSize / 2f, handleSize / 2f, viewWidth - handleSize / 2f, viewHeight - handleSize / 2f), paint);
    }


    public void drawHandles(Canvas canvas) {

        RectF dstRect = new RectF();

        // Each handle bitmap is scaled into a handleSize square centred on its point; hitTest uses
        // the same squares.
        dstRect.left = startPoint.x - handleSize / 2f;
        dstRect.top = startPoint.y - handleSize / 2f;
        dstRect.right = startPoint.x + handleSize / 2f;
        dstRect.bottom = startPoint.y + handleSize / 2f;

        canvas.drawBitmap(startHandle, null, dstRect, null);

        dstRect.left = endPoint.x - handleSize / 2f;
        dstRect.top = endPoint.y - handleSize / 2f;
        dstRect.right = endPoint.x + handleSize / 2f;
        dstRect.bottom = endPoint.y + handleSize / 2f;

        canvas.drawBitmap(endHandle, null, dstRect, null);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        if (normalizeStart != null) {
            // Maps the fraction onto the span viewWidth - handleSize and shifts it by half a
            // handle: with handleSize 60 and width 660, x 0.5 gives 0.5*600+30 = 330.
            startPoint = new PointF(normalizeStart.x * (viewWidth - handleSize) + handleSize / 2, normalizeStart.y * (viewHeight - handleSize) + handleSize / 2);
        } else {
            // With no stored fraction, the start handle goes to the top-left limit.
            startPoint = new PointF(handleSize / 2f, handleSize / 2f);
        }

        if (normalizeEnd != null) {
            endPoint = new PointF(normalizeEnd.x * (viewWidth - handleSize) + handleSize / 2, normalizeEnd.y * (viewHeight - handleSize) + handleSize / 2);
        } else {
            // The default end handle goes to the bottom-left limit, so the default gradient runs
            // from top to bottom.
            endPoint = new PointF(handleSize / 2f, viewHeight - handleSize / 2f);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        // Other actions such as ACTION_UP fall through to the redraw and return true; activeHandle
        // keeps its value until the next ACTION_DOWN.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activeHandle = hitTest(event);
                if (activeHandle != -1) {
                    lastX = x;
                    lastY = y;
                } else {
                    return false; // 如果没有触摸到任何滑块，忽略事件
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float deltaX = x - lastX;
                float deltaY = y - lastY;
                // moveHandle ignores any handle value other than 1 or 2.
                moveHandle(activeHandle, deltaX, deltaY);
                lastX = x;
                lastY = y;
                break;

        }

        invalidate();
        return true;
    }

    public final int hitTest(MotionEvent event) {
        RectF dstRect1 = new RectF();

        dstRect1.left = startPoint.x - handleSize / 2f;
        dstRect1.top = startPoint.y - handleSize / 2f;
        dstRect1.right = startPoint.x + handleSize / 2f;
        dstRect1.bottom = startPoint.y + handleSize / 2f;

        RectF dstRect2 = new RectF();

        dstRect2.left = endPoint.x - handleSize / 2f;
        dstRect2.top = endPoint.y - handleSize / 2f;
        dstRect2.right = endPoint.x + handleSize / 2f;
        dstRect2.bottom = endPoint.y + handleSize / 2f;

        // The end handle is tested first, so where both squares overlap the end handle takes the
        // touch.
        if (dstRect2.contains(event.getX(), event.getY())) {
            return 2;
        }
        if (dstRect1.contains(event.getX(), event.getY())) {
            return 1;
        }
        return -1;
    }

    public void moveHandle(int handle, float dx, float dy) {
        if (handle == 1) {
            // Each axis delta is shrunk so the point lands on the limit instead of past it: with
            // handleSize 60 and width 660 the x range is 30..630, so startPoint.x 620 with dx 25
            // becomes dx 10 and ends at 630.
            if (startPoint.x + dx < handleSize / 2f) {
                dx = handleSize / 2f - startPoint.x;
            } else if (startPoint.x + dx > viewWidth - handleSize / 2f) {
                dx = viewWidth - handleSize / 2f - startPoint.x;
            }
            if (startPoint.y + dy < handleSize / 2f) {
                dy = handleSize / 2f - startPoint.y;
            } else if (startPoint.y + dy > viewHeight - handleSize / 2f) {
                dy = viewHeight - handleSize / 2f - startPoint.y;
            }
            startPoint.offset(dx, dy);
        } else if (handle == 2) {
            // The end point gets the same per-axis clamping.
            if (endPoint.x + dx < handleSize / 2f) {
                dx = handleSize / 2f - endPoint.x;
            } else if (endPoint.x + dx > viewWidth - handleSize / 2f) {
                dx = viewWidth - handleSize / 2f - endPoint.x;
            }
            if (endPoint.y + dy < handleSize / 2f) {
                dy = handleSize / 2f - endPoint.y;
            } else if (endPoint.y + dy > viewHeight - handleSize / 2f) {
                dy = viewHeight - handleSize / 2f - endPoint.y;
            }
            endPoint.offset(dx, dy);
        }
    }


    public int[] getColorArray() {
        return colorArray;
    }

    public float[] getmColorPosition() {
        return colorPosition;
    }

    public PointF getNormalizeStart() {
        // Inverse of the mapping in onSizeChanged: x 330 with handleSize 60 and width 660 gives
        // (330-30)/600 = 0.5. The result is also stored in normalizeStart so the next
        // onSizeChanged reuses it, and startPoint must already exist.
        return normalizeStart = new PointF((startPoint.x - handleSize / 2) / (viewWidth - handleSize), (startPoint.y - handleSize / 2) / (viewHeight - handleSize));
    }

    public PointF getNormalizeEnd() {
        // Same conversion for the end point, stored in normalizeEnd.
        return normalizeEnd = new PointF((endPoint.x - handleSize / 2) / (viewWidth - handleSize), (endPoint.y - handleSize / 2) / (viewHeight - handleSize));
    }

    public void setNormalizeStart(PointF normalizeStart) {
        this.normalizeStart = normalizeStart;
    }

    public void setNormalizeEnd(PointF normalizeEnd) {
        this.normalizeEnd = normalizeEnd;
    }
}
