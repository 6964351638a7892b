/*
 * A horizontal color slider view that draws an eight-stop rounded gradient track with a circular
 * thumb. onSizeChanged derives the track geometry from the view size and fixed dp sizes, placing
 * the thumb at the right end. Touches move and clamp the thumb, map its x position to a fraction
 * of the track and interpolate a color through colorAt. The listener receives a start on down,
 * previews while moving and the final color on up or cancel. setThumbByColor runs the mapping in
 * reverse through positionForColor.
 */
package layout.maker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.elrirel.R;
import com.elrirel.utils.ColorPickerView;
import com.elrirel.utils.DeviceUtils2;

/**
 * 颜色拖动条
 */
public class ColorPickerSeekBar extends View {

    /**
     * Paired index by index with gradientColors, so the two arrays need the same length. The stops
     * must ascend because colorAt takes the first stop at or above the fraction.
     */
    public static final float[] GRADIENT_POSITIONS = {
            0f,
            0.1f,
            0.25f,
            0.4f,
            0.55f,
            0.7f,
            0.85f,
            1f
    };

    //高度
    public int barHeight = 3;
    //滑块直径
    public int thumbRadius = 3;
    //滑块中心x坐标，将在onSizeChanged中初始化
    public int thumbX = 3;

    //色彩选择器监听
    public ColorPickerView.ColorChangeListener listener;

    //画笔
    public Paint paint = new Paint();

    //渐变条左上角坐标
    public int trackLeft;
    public int trackTop;
    //长度
    public int trackWidth;

    //渐变颜色
    public int[] gradientColors = new int[]{
            0xffff0000,
            0xfff4a460,
            0xffffff00,
            0xff66cd00,
            0xff87cefa,
            0xff0000ff,
            0xff912cee,
            0xffff0000};

    //触摸状态
    public static int touchState = 0;

    //构造函数
    public ColorPickerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchState = 0;
        invalidate();
    }

    //设置高度
    public void setHeight(int barHeight) {
        // Both fields get half the argument, and onSizeChanged later overwrites both.
        this.barHeight = barHeight / 2;
        this.thumbRadius = barHeight / 2;
    }

    //获取滑块
    private RectF getThumbRect() {
        // A narrow rectangle two thirds of thumbRadius wide around thumbX, reaching thumbRadius/5
        // above and below the track; all divisions are integer divisions.
        return new RectF(thumbX - thumbRadius / 3,
                trackTop - thumbRadius / 5,
                thumbX + thumbRadius / 3,
                trackTop + barHeight + thumbRadius / 5);
    }

    //画渐变色
    public final void drawGradient(Canvas canvas) {
        Paint mPaint = new Paint();
        // The stops follow GRADIENT_POSITIONS used by colorAt.
        mPaint.setShader(new LinearGradient(trackLeft, 0, trackLeft + trackWidth, 0, gradientColors, GRADIENT_POSITIONS, Shader.TileMode.MIRROR));
        // The track spans exactly trackLeft to trackLeft+trackWidth, so the MIRROR tiling never
        // shows. A corner radius of half the bar height gives rounded ends.
        canvas.drawRoundRect(new RectF(trackLeft, trackTop, trackLeft + trackWidth, trackTop + barHeight), barHeight / 2, barHeight / 2, mPaint);
    }

    //画滑块
    public final void drawThumb(Canvas canvas) {
        paint.setColor(getResources().getColor(R.color.subscribe_item_selected_bg));
        paint.setAntiAlias(true);
        // The circle's radius is thumbRadius/2, so its diameter equals thumbRadius, and it is
        // centered vertically on the bar.
        canvas.drawCircle(thumbX, trackTop + barHeight / 2, thumbRadius / 2, paint);
    }

    //重绘
    @Override
    public void onDraw(Canvas canvas) {
        if (touchState == 0) {
            drawGradient(canvas);
            drawThumb(canvas);
        } else if (touchState == 1) {
            drawGradient(canvas);
            drawThumb(canvas);
        }
        super.onDraw(canvas);
    }

    //计算值在两点之间的比例
    public float fraction(float pct, float min, float max) {
        // Example: fraction(0.3, 0.25, 0.4) = 0.05 / 0.15 ≈ 0.333.
        return (pct - min) / (max - min);
    }

    //线性插值
    public float lerp(float t, float min, float max) {
        return t * (max - min) + min;
    }

    //根据位置获取渐变中的颜色
    public int colorAt(float pct) {
        // Fractions of 1 or more give the last color, and 0 or less gives the first. Example: 0.3
        // first reaches stop 0.4 at i=3, so it blends 0xffffff00 with 0xff66cd00 at t≈0.333. Red
        // is then 255 + (102-255)*0.333 + 0.5, truncated to 204.
        if (pct >= 1) {
            return gradientColors[gradientColors.length - 1];
        }

        for (int i = 0; i < GRADIENT_POSITIONS.length; ++i) {
            float p = GRADIENT_POSITIONS[i];
            if (pct <= p) {
                if (i == 0) {
                    return gradientColors[0];
                }
                return blendColor(gradientColors[i - 1], gradientColors[i],
                        fraction(pct, GRADIENT_POSITIONS[i - 1], p));
            }
        }

        return Color.WHITE; // Should not get here.
    }

    //混色
    public int blendColor(int color1, int color2, float pct) {
        // Alpha is always 255 and each channel is rounded by adding 0.5 before truncating.
        int r1 = Color.red(color1);
        int b1 = Color.blue(color1);
        int g1 = Color.green(color1);
        int r2 = Color.red(color2);
        int b2 = Color.blue(color2);
        int g2 = Color.green(color2);

        return Color.argb(255, (int) (r1 + (r2 - r1) * pct + 0.5),
                (int) (g1 + (g2 - g1) * pct + 0.5),
                (int) (b1 + (b2 - b1) * pct + 0.5)
        );
    }

    //获取颜色在颜色渐变中的位置，用于初始化滑块位置
    public float positionForColor(int color) {
        // Compares packed ARGB ints as signed numbers. It returns 1 when the color is at or below
        // the last entry; otherwise it takes the first entry at or below the color. Index 0 gives
        // the first stop; any other index maps computeRatio's result into that stop interval with
        // lerp. No match gives -1.
        if (color <= gradientColors[gradientColors.length - 1]) {
            return 1;
        }

        for (int i = 0; i < gradientColors.length; ++i) {
            int c = gradientColors[i];
            if (color >= c) {
                if (i == 0) {
                    return GRADIENT_POSITIONS[0];
                }
                float pct = computeRatio(gradientColors[i - 1], c, color);
                Log.d("getRadioResult", "____:" + lerp(pct, GRADIENT_POSITIONS[i - 1], GRADIENT_POSITIONS[i]));
                return lerp(pct, GRADIENT_POSITIONS[i - 1], GRADIENT_POSITIONS[i]);
            }
        }

        return -1;
    }

    //计算颜色在两色之间的比例，取三个通道比例的平均值
    public float computeRatio(int minValue, int maxValue, int value) {
        // Finds where each channel of value lies between the two colors, then averages the three
        // ratios.
        int min1 = Color.red(minValue);
        int min2 = Color.blue(minValue);
        int min3 = Color.green(minValue);

        int max1 = Color.red(maxValue);
        int max2 = Color.blue(maxValue);
        int max3 = Color.green(maxValue);

        int value1 = Color.red(value);
        int value2 = Color.blue(value);
        int value3 = Color.green(value);

        float ratio1 = (value1 - min1) / (float) (max1 - min1);
        float ratio2 = (value2 - min2) / (float) (max2 - min2);
        float ratio3 = (value3 - min3) / (float) (max3 - min3);
        Log.d("getRadio", "a:" + ratio1 + "__b:" + ratio2 + "__c:" + ratio3);

        return (ratio1 + ratio2 + ratio3) / 3;
    }

    //大小初始化
    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
        // The thumb is 15 dp and the bar 4 dp. The track is inset by thumbRadius on each side so
        // the thumb never leaves the view, and trackTop centers the bar vertically. The thumb
        // starts at the right end, which is fraction 1.
        thumbRadius = DeviceUtils2.toPixels(15, getContext());
        barHeight = DeviceUtils2.toPixels(4, getContext());
        trackWidth = w - thumbRadius * 2;
        trackLeft = thumbRadius;
        trackTop = h / 2 - barHeight / 2;
        thumbX = trackLeft + trackWidth;

        super.onSizeChanged(w, h, ow, oh);
    }

    //触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                thumbX = (int) event.getX();
                //滑块左右两边的边界控制
                if (thumbX <= thumbRadius) {
                    thumbX = thumbRadius;
                }
                if (thumbX >= thumbRadius + trackWidth) {
                    thumbX = thumbRadius + trackWidth;
                }

                if (listener != null) {
                    // Example: with trackWidth 300 and thumbX at trackLeft+90, the fraction is
                    // 0.3.
                    listener.onColorPreview(colorAt((float) (thumbX - trackLeft) / (float) trackWidth));
                }

                invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                //通知开始触摸
                if (listener != null) {
                    // The start callback fires before the thumb moves; no color is reported on
                    // down.
                    listener.onColorStart();
                }
                thumbX = (int) event.getX();
                //滑块左右两边的边界控制
                if (thumbX <= thumbRadius) {
                    thumbX = thumbRadius;
                }
                if (thumbX >= thumbRadius + trackWidth) {
                    thumbX = thumbRadius + trackWidth;
                }
                touchState = 1;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //手指离开后的回调
                if (listener != null) {
                    // Reports the color at the last clamped thumb position; touchState is left at
                    // 1.
                    listener.onColorChanged(colorAt((float) (thumbX - trackLeft) / (float) trackWidth));
                }
                break;
        }

        // Redraws after every action. Returning true keeps the view receiving the rest of the
        // gesture.
        invalidate();
        return true;
    }

    //根据获取的颜色设置滑块位置
    public void setThumbByColor(int color) {
        // Before the first onSizeChanged, trackLeft and trackWidth are 0, so the thumb lands at x
        // 0.
        int trackOffset = (int) (trackWidth * positionForColor(color));
        thumbX = (trackLeft + trackOffset);
        invalidate();
    }

    //设置色彩选择器监听
    public void setmListener(ColorPickerView.ColorChangeListener listener) {
        this.listener = listener;
    }

}
