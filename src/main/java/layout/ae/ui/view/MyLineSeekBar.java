/*
 * Draws a 1dp vertical progress line at progress × width, with a left and a right arrow icon
 * beside it near the top, and an optional dashed indicator line at indicatorFraction. setProgress
 * and onSizeChanged both recompute progressX from the stored fraction, so progress set before
 * layout takes effect once the size is known. drawButtons rebuilds the icon rectangles on every
 * draw, and the touch hit test reads them, so touches match where the icons were last drawn.
 */
package layout.ae.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.elrirel.R;
import com.elrirel.utils.DeviceUtils;
import com.elrirel.utils.BitmapUtils;

public class MyLineSeekBar extends View {

    /**
     * Pixel x of the progress line: progress times width, truncated, e.g. 0.25 × 800 = 200.
     */
    public int progressX;

    public Paint fillPaint;
    public Paint linePaint;
    public int width;
    public int lineWidth;
    public int height;
    public float progress;

    public Bitmap rightIcon;

    /**
     * Guard so initTouchListener installs touch handling only once, even though setProgress calls
     * it every time.
     */
    public boolean initialized = true;

    public Rect rightButtonRect = new Rect();
    public Rect leftButtonRect = new Rect();

    public Bitmap leftIcon;
    /**
     * Any negative value hides the line; 0..1 maps across the view's width.
     */
    public float indicatorFraction = -1f;   // -1 不显示指示线

    public int buttonTop;
    /**
     * Copied into fillPaint once in the constructor, so changing it later does not recolour the
     * line.
     */
    public int trackColor = Color.RED;
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFill(canvas);
        drawButtons(canvas);

        drawIndicator(canvas);
    }


    public interface OnLeftAndRightButtonListener{
    }

    public MyLineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineWidth= DeviceUtils.dp2px(1,context);
        fillPaint=new Paint();
        fillPaint.setColor(trackColor);
        initTouchListener();
        initLinePaint();
        this.invalidate();
    }

    public final void drawButtons(Canvas canvas) {
        // Icons are decoded and scaled to a 24dp square only on the first draw; if the right icon
        // fails to decode, both are decoded again on the next draw.
        int iconSize= DeviceUtils.dipToPixels(getContext(),24);
        if(rightIcon==null){
            rightIcon= BitmapFactory.decodeResource(getResources(), R.drawable.swiperight_white);
            leftIcon= BitmapFactory.decodeResource(getResources(), R.drawable.swipeleft_white);
            if(rightIcon!=null){
                rightIcon= BitmapUtils.scaleToFit(rightIcon,iconSize,iconSize);
            }
            if(leftIcon!=null){
                leftIcon= BitmapUtils.scaleToFit(leftIcon,iconSize,iconSize);
            }
        }
        int padding= (int) (4* DeviceUtils.getDensity());
        // The left icon ends 4dp before the line and the right icon starts 4dp after it: at
        // density 2 with progressX 300 they span x 244..292 and 308..356, from buttonTop down 48
        // px.
        leftButtonRect= new Rect(progressX-iconSize-padding,buttonTop,progressX-iconSize-padding+iconSize,buttonTop+iconSize);
        rightButtonRect=new Rect(progressX+padding,buttonTop,progressX+padding+iconSize,buttonTop+iconSize);

        if(rightIcon!=null){
            canvas.drawBitmap(rightIcon,null,rightButtonRect, BitmapUtils.smoothPaint);
        }
        if(leftIcon!=null){
            canvas.drawBitmap(leftIcon,null,leftButtonRect, BitmapUtils.smoothPaint);
        }
    }

    public final void drawFill(Canvas canvas){
        // The line starts at progressX, extends lineWidth to the right and spans the full view
        // height.
        RectF fillRectF= new RectF(progressX,0,progressX+lineWidth,height);
        canvas.drawRect(fillRectF,fillPaint);
    }

    public void initLinePaint() {
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.GREEN);
        // Dash length and gap are both 5dp; the stroke width stays at the Paint default.
        float strokeWidth = 5*DeviceUtils.getDensity();
        float gapWidth = 5*DeviceUtils.getDensity();
        // 使用虚线效果
        linePaint.setStyle(Paint.Style.STROKE);
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{strokeWidth, gapWidth}, 0);
        linePaint.setPathEffect(dashPathEffect);
    }

    public void initTouchListener() {
        if (initialized) {
            initialized = false;
            buttonTop= (int) (5* DeviceUtils.getDensity());
            final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    int touchX = (int) e.getX();
                    int touchY = (int) e.getY();
                    // A down inside either icon returns true so the detector claims the gesture.
                    // Elsewhere, SimpleOnGestureListener returns false and the event goes on to
                    // the view's own handling. Before the first draw both rects are empty and
                    // match nothing.
                    if (leftButtonRect.contains(touchX,touchY)){
                        return true;
                    }
                    if(rightButtonRect.contains(touchX,touchY)){
                        return true;
                    }
                    return super.onDown(e);
                }
            });
            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
    }

    public void setOnLeftAndRightButtonListener(OnLeftAndRightButtonListener listener) {
    }

    public void setProgress(float progress) {
        this.initTouchListener();
        this.progress = progress;
        // width is 0 before layout, so progressX stays 0 until onSizeChanged recomputes it from
        // progress.
        this.progressX = (int) (progress * width);
        this.invalidate();
    }





    /**
     * 在第 fraction(0~1) 位置画一条绿色指示线
     */
    public void drawIndicator(Canvas canvas) {

        // Nothing is drawn for a negative fraction or before layout; the line spans the canvas
        // height.
        if (indicatorFraction < 0f || width <= 0) return;
        float x = indicatorFraction * width;
        canvas.drawLine(x, 0f, x, canvas.getHeight(), linePaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        width  = w;
        height = h;
        // Recomputed here so a progress set before layout ends up at the right place.
        progressX = (int) (progress * width);
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
