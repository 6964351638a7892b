/*
 * Horizontal slider view with a circular thumb. The track left of the thumb is painted with a
 * gradient and the part right of it with a tiled bitmap. onSizeChanged computes all pixel sizes
 * from the view size, onTouchEvent moves thumbX within the track, and onDraw paints the track
 * first and then the thumb on top. dragState is static, so every instance shares it, and each
 * constructor resets it to 0.
 */
package layout.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrirel.R;
import com.elrirel.utils.DeviceUtils2;

public class ScaleBar extends View {
    /**
     * Shared by all instances; it is 0 until some ACTION_DOWN sets it to 1.
     */
    public static int dragState = 0;
    /**
     * These starting values of 3 are all overwritten in onSizeChanged before a normal layout pass
     * draws the view.
     */
    public int barHeight = 3;
    public Paint thumbPaint;
    public int thumbSize = 3;
    public int thumbX = 3;
    public int trackLeft;
    public int trackLength;
    public int trackTop;

    public interface OnColorChangeListener {
    }

    public ScaleBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.thumbPaint = new Paint();
        dragState = 0;
        invalidate();
    }

    private RectF getThumbRect() {
        return new RectF((float) (thumbX - (thumbSize / 3)), (float) (trackTop - (thumbSize / 5)), (float) (thumbX + (thumbSize / 3)), (float) (trackTop + this.barHeight + (thumbSize / 5)));
    }

    /**
     * The left piece runs from trackLeft to thumbX and the right piece from thumbX to the track
     * end, so the split moves with the thumb. Both pieces use a corner radius of barHeight / 2 in
     * integer math; for example, a barHeight of 8 gives a radius of 4, which makes the ends fully
     * round.
     */
    public final void drawTrack(Canvas canvas) {
        Paint paint = new Paint();
        // The gradient spans the whole track length rather than just the filled part, so a given x
        // keeps the same color while the thumb moves.
        paint.setShader(new LinearGradient((float) this.trackLeft, 0.0f, (float) (this.trackLeft + this.trackLength), 0.0f, new int[]{-65536, -65281, -16776961, -16711681, -16711936, -256, -65536}, null, Shader.TileMode.MIRROR));
        RectF rectF = new RectF((float) trackLeft, (float) trackTop, (float) (this.thumbX), (float) (trackTop + barHeight));
        canvas.drawRoundRect(rectF, (float) (barHeight / 2), (float) (barHeight / 2), paint);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transparent_pixel);

        // The same Paint is reused with its shader replaced, so the right piece repeats the bitmap
        // in both directions instead of using the gradient.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));

        RectF rectF1 = new RectF((float) (this.thumbX), (float) this.trackTop, (float) (this.trackLeft + this.trackLength), (float) (this.trackTop + this.barHeight));
        canvas.drawRoundRect(rectF1, (float) (barHeight / 2), (float) (barHeight / 2), paint);
    }

    /**
     * The circle is centered on thumbX and on the vertical middle of the bar, with radius
     * thumbSize / 2; for example, a thumbSize of 30 gives a radius of 15.
     */
    public final void drawThumb(Canvas canvas) {
        this.thumbPaint.setColor(getResources().getColor(R.color.subscribe_item_selected_bg));
        this.thumbPaint.setAntiAlias(true);
        canvas.drawCircle((float) this.thumbX, (float) (this.trackTop + (this.barHeight / 2)), (float) (this.thumbSize / 2), this.thumbPaint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (dragState == 0) {
            drawTrack(canvas);
            drawThumb(canvas);
        } else if (dragState == 1) {
            drawTrack(canvas);
            drawThumb(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * This reserves a margin of thumbSize on each side and puts the thumb back in the middle on
     * every size change. Worked example: w=300, thumbSize=30, barHeight=8, h=60 gives trackLength
     * 240, trackLeft 30, thumbX 30+120=150, and trackTop 30-4=26. Any values set earlier through
     * setHeight are replaced here.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.thumbSize = DeviceUtils2.toPixels(15, getContext());
        this.barHeight = DeviceUtils2.toPixels(4, getContext());
        this.trackLength = w - (this.thumbSize * 2);
        this.trackLeft = this.thumbSize;
        this.trackTop = (h / 2) - (this.barHeight / 2);
        this.thumbX = this.trackLeft + (this.trackLength / 2);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // 0 is ACTION_DOWN, 2 is ACTION_MOVE; the thumb is clamped to the track
        int action = motionEvent.getAction();
        // Actions other than down and move, such as up, leave thumbX where it is but still redraw
        // the view and consume the event.
        if (action != 0) {
            if (action == 2) {
                this.thumbX = (int) motionEvent.getX();
                // Because trackLeft equals thumbSize after onSizeChanged, x is clamped to the
                // track ends. With the sizes above, x=10 becomes 30 and x=290 becomes 270.
                if (thumbX <= thumbSize) {
                    this.thumbX = thumbSize;
                }
                if (thumbX >= thumbSize + trackLength) {
                    this.thumbX = trackLength + thumbSize;
                }
            }
        } else {
            this.thumbX = (int) motionEvent.getX();
            if (thumbX <= thumbSize) {
                this.thumbX = thumbSize;
            }
            if (thumbX >= thumbSize + trackLength) {
                this.thumbX = trackLength + thumbSize;
            }
            dragState = 1;
        }
        invalidate();
        return true;
    }

    /**
     * Sets both barHeight and thumbSize to half of the given height; for example, 40 gives 20 for
     * each. The next onSizeChanged overwrites both values.
     */
    public void setHeight(int height) {
        this.barHeight = height / 2;
        this.thumbSize = this.barHeight;
    }

    public void setOnColorChangerListener(OnColorChangeListener onColorChangeListener) {
    }
}
