/*
 * Horizontal slider that draws a rounded track and a circular thumb, and reports the color under
 * the thumb. The track is a repeating tiled bitmap with a gradient on top that runs from fully
 * transparent to gradientColor. onSizeChanged leaves a thumbSize margin on each side of the track
 * and places the thumb at the right end. Touch events clamp thumbX to the track, turn its position
 * into a 0..1 ratio and map that ratio to a color through colorAt. The listener gets onColorStart
 * on press, onColorPreview while moving (or when setmColor asks for it), and onColorChanged on
 * release or cancel.
 */
package layout.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrirel.R;
import com.elrirel.utils.ColorPickerView;
import com.elrirel.utils.DeviceUtils2;

public class ColorTransparentSeekBar extends View {
    /**
     * onSizeChanged and setHeight overwrite these starting sizes, and onSizeChanged also resets
     * thumbX.
     */
    public int barHeight=3;
    public int thumbSize = 3;
    public int thumbX =3;
    public int trackLeft;
    public Paint thumbPaint=new Paint();
    /**
     * Static, so one value is shared by every instance: a touch on any slider sets it to 1, and
     * each constructor sets it back to 0.
     */
    public static int touchState;

    public int trackWidth;
    public int trackTop;

    // 渐变末端颜色
    public int gradientColor= Color.BLACK;
    /**
     * Receives the start, preview and final colors; it is set through setmListener, may be null,
     * and every call site checks it.
     */
    public ColorPickerView.ColorChangeListener listener;

    /**
     * Only colorAt reads these stops; drawTrack passes null positions to LinearGradient, which
     * spaces its two colors evenly from 0 to 1, so both agree.
     */
    public static final float[] gradientStops = {0.0f, 1.0f};


    public ColorTransparentSeekBar(Context context, AttributeSet attrs) {
        super(context,attrs);
        touchState = 0;
        invalidate();
    }

    /**
     * Box around the thumb: two thirds of thumbSize wide and centred on thumbX, and as tall as the
     * bar plus two fifths of thumbSize, all with integer division.
     */
    private RectF getThumbRect() {
        return new RectF(
                thumbX -thumbSize/3,
                trackTop-thumbSize/5,
                thumbX +thumbSize/3,
                trackTop+barHeight+ thumbSize/5);
    }

    /**
     * Paints the same pill-shaped rectangle twice (corner radius is half of barHeight): first with
     * the tiled bitmap, so translucent parts of the gradient show that pattern, then with the
     * gradient, which runs from transparent at trackLeft to gradientColor at the right end.
     */
    public final void drawTrack(Canvas canvas){
        // 棋盘格背景
        Paint transparentPaint = new Paint();
        Bitmap checkerBitmap = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.transparent_pixel
        );
        BitmapShader bitmapShader = new BitmapShader(checkerBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        transparentPaint.setShader(bitmapShader);
        canvas.drawRoundRect(new RectF(trackLeft, trackTop, trackLeft +trackWidth, trackTop+barHeight), barHeight/2, barHeight/2, transparentPaint);

        int[] gradientColors = {Color.TRANSPARENT, gradientColor};
        // MIRROR tiling would only apply outside trackLeft..trackLeft+trackWidth, and the
        // rectangle never reaches past that range.
        LinearGradient gradient = new LinearGradient(
                trackLeft, 0,
                trackLeft +trackWidth, 0,
                gradientColors,
                null,
                Shader.TileMode.MIRROR
        );
        transparentPaint.setShader(gradient);
        canvas.drawRoundRect(new RectF(trackLeft, trackTop, trackLeft +trackWidth, trackTop+barHeight), barHeight/2, barHeight/2, transparentPaint);
    }

    public final void drawThumb(Canvas canvas){
        thumbPaint.setColor(getResources().getColor(R.color.subscribe_item_selected_bg));
        // 开启抗锯齿
        thumbPaint.setAntiAlias(true);
        // The thumb is centred on the bar with radius thumbSize/2, so the thumbSize margins set in
        // onSizeChanged keep it inside the view at both ends.
        canvas.drawCircle(thumbX, trackTop+barHeight/2, thumbSize/2, thumbPaint);
    }

    public float fraction(float v, float start, float end) {
        return (v - start) / (end - start);
    }

    // 辅助：根据渐变参数获取当前点颜色
    public int colorAt(float x) {
        int[] gradientColors = {Color.TRANSPARENT, gradientColor};
        // A ratio at or past the last stop returns gradientColor directly. Otherwise the loop
        // finds the first stop not below x and blends from the stop before it, so x=0.5 gives the
        // halfway mix and x below 0 gives transparent.
        if (x >= gradientStops[gradientStops.length - 1]) {
            return gradientColors[gradientColors.length - 1];
        }
        for (int i = 0; i < gradientStops.length; i++) {
            if (x <= gradientStops[i]) {
                if (i == 0) {
                    return gradientColors[0];
                }
                return interpolateColor(
                        gradientColors[i - 1],
                        gradientColors[i],
                        fraction(x, gradientStops[i - 1], gradientStops[i])
                );
            }
        }
        return Color.WHITE;
    }

    // 简单颜色插值
    public int interpolateColor(int startColor, int endColor, float fraction) {
        int a0 = Color.alpha(startColor);
        int r0 = Color.red(startColor);
        int g0 = Color.green(startColor);
        int b0 = Color.blue(startColor);
        int a1 = Color.alpha(endColor);
        int r1 = Color.red(endColor);
        int g1 = Color.green(endColor);
        int b1 = Color.blue(endColor);

        // Adding 0.5 before the int cast rounds each channel to the nearest value: alpha from 0 to
        // 255 at fraction 0.5 gives (int)(127.5+0.5)=128. Starting from TRANSPARENT, the RGB
        // channels also rise from 0.
        int a = (int) (a0 + ((a1 - a0) * fraction + 0.5));
        int r = (int) (r0 + ((r1 - r0) * fraction + 0.5));
        int g = (int) (g0 + ((g1 - g0) * fraction + 0.5));
        int b = (int) (b0 + ((b1 - b0) * fraction + 0.5));

        return Color.argb(a, r, g, b);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Both touch states draw the track before the thumb, so the thumb sits on top.
        switch(touchState){
            case 0: {
                drawTrack(canvas);
                drawThumb(canvas);
            }break;
            case 1:{
                drawTrack(canvas);
                drawThumb(canvas);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Sizes are recomputed from the fixed inputs 15 and 4 on every resize, which replaces any
        // values set earlier through setHeight.
        thumbSize = DeviceUtils2.toPixels(15, this.getContext());
        barHeight = DeviceUtils2.toPixels(4, this.getContext());
        // Example: w=300 with thumbSize 45 gives trackWidth 210 and trackLeft 45. thumbX becomes
        // 255, the right end, so the ratio is 1 and the thumb sits on full gradientColor.
        trackWidth = w - thumbSize*2;
        trackLeft = thumbSize;
        trackTop = h/2 - barHeight/2;
        thumbX = thumbSize + trackWidth;
        super.onSizeChanged(w,h,oldw,oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                thumbX =(int) event.getX();
                // Clamps thumbX to [thumbSize, thumbSize+trackWidth]. Since trackLeft equals
                // thumbSize, the ratio stays within 0..1: with the sizes above, x=150 gives
                // (150-45)/210 = 0.5.
                if (thumbX <= thumbSize) {
                    thumbX = thumbSize;
                }
                if (thumbX >= thumbSize + trackWidth) {
                    thumbX = thumbSize + trackWidth;
                }
                // 计算比例值
                float ratio = (float) (thumbX - trackLeft) / trackWidth;
                if (listener != null) {
                    listener.onColorPreview(colorAt(ratio));
                }
                invalidate();
            }
            break;
            case MotionEvent.ACTION_UP:
            {
                // 计算比例值
                // 触发监听器
                if (listener != null) {
                    float ratio = (float) (thumbX - trackLeft) / trackWidth;
                    listener.onColorChanged(colorAt(ratio));
                }
                break;
            }
            // A press sends onColorStart and moves the thumb but sends no color; the first color
            // arrives on the next move or on release.
            case MotionEvent.ACTION_DOWN:
            {
                if (listener != null) {
                    listener.onColorStart();
                }
                thumbX =(int) event.getX();
                if (thumbX <= thumbSize) {
                    thumbX = thumbSize;
                }
                if (thumbX >= trackWidth + thumbSize) {
                    thumbX = trackWidth + thumbSize;
                }
                touchState = 1;
            }break;
            // Cancel commits the color at the thumb just as release does, so an interrupted drag
            // still ends with onColorChanged.
            case MotionEvent.ACTION_CANCEL:
            {
                // 计算比例值
                float ratio = (float) (thumbX - trackLeft) / trackWidth;
                // 触发监听器
                if (listener != null) {
                    listener.onColorChanged(colorAt(ratio));
                }
                break;
            }
            default:
                break;
        }
        // Every event redraws the view, and returning true keeps the rest of the gesture coming to
        // this view.
        invalidate();
        return true;
    }

    /**
     * 设置滑条高度与滑块尺寸
     */
    public void setHeight(int progress) {
        // Both sizes become half of progress, so 40 gives 20 each. Nothing is redrawn here, and
        // the next onSizeChanged replaces both values.
        barHeight = progress/2;
        thumbSize = progress/2;
    }

    public interface OnColorChangeListener {

    }

    /**
     * 设置颜色变化监听器
     */
    public void setOnColorChangerListener(OnColorChangeListener listener) {
    }

    /**
     * 设置颜色
     */
    public void setmColor(int color,boolean isNotify) {
        // Only the gradient's end color changes and the thumb stays where it is, so with isNotify
        // the listener previews the new color at the same ratio.
        gradientColor = color;
        invalidate();
        if(isNotify){
            if (listener != null) {
                float ratio = (float) (thumbX - trackLeft) / trackWidth;
                listener.onColorPreview(colorAt(ratio));
            }
        }
    }

    /** Moves the thumb to ratio (0..1) along the track, without notifying the listener. */
    public void setProgress(float ratio) {
        // The ratio is clamped first, so 1.5 puts the thumb at trackLeft+trackWidth; the int cast
        // floors the offset, so 0.5 of 211 gives 105.
        thumbX = trackLeft + (int) (Math.max(0f, Math.min(1f, ratio)) * trackWidth);
        invalidate();
    }

    public void setmListener(ColorPickerView.ColorChangeListener changeListener){
        listener = changeListener;
    }
}
