/*
 * Draws a horizontal ruler of tick bars for values from beginRange to endRange, with optional text
 * labels, and sizes its own width to fit them. init() and updateLayout() let adjustIndicateWidth
 * tune the bar width against the screen width, then compute innerWidth and push it into the view's
 * LinearLayout params. onDraw walks the values one indicateRange step at a time, calling drawTick
 * and then drawLabel for each value. Both place their shapes through layoutIndicator, which fills
 * the shared rect field. Steps whose index is a multiple of ten get a full-height bar and a label;
 * other even steps get 30% height and odd steps 15%.
 */
package layout.ae.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.elrirel.utils.DeviceUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class RulerView extends View {
    /**
     * Range in value units. With an indicateRange above 1, formatLabel reads these values as
     * milliseconds.
     */
    public double beginRange, endRange;
    public int gravity;
    /**
     * Value step between neighbouring ticks; init and updateLayout force it to at least 1.
     */
    public int indicateRange = 1;
    public int indicateWidth;
    public int innerWidth;
    /**
     * Gap between ticks in px, multiplied by paddingScale when the tick pitch is computed.
     */
    public double indicatePadding;
    /**
     * Pixel margins added to innerWidth; startOffset also shifts every tick to the right.
     */
    public int startOffset,endOffset;
    public boolean withText = true;
    public float textSize;
    public Paint textPaint, fillPaint;
    public int paddingScale = 1;
    public DecimalFormat twoDigitFormat = new DecimalFormat("00");
    public DecimalFormat threeDigitFormat = new DecimalFormat("000");
    public int barColor = Color.GRAY;
    public int textColor = Color.GRAY;

    /**
     * Scratch rectangle shared by drawTick and drawLabel; it is created in init, and
     * layoutIndicator does nothing while it is null.
     */
    public RectF rect;
    /**
     * In dp; the constructor converts it to px for startOffset.
     */
    public static int DEFAULT_START_OFFSET = 17;//17dp

    public void setOnScaleListener(OnScaleListener listener) {
    }

    /**
     * Changes the tick pitch, so innerWidth is recomputed and applied at once.
     */
    public void setmPaddingScale(int paddingScale) {
        this.paddingScale = paddingScale;
        updateLayout();
    }

    public int getmPaddingScale() {
        return paddingScale;
    }

    /**
     * Ascent is negative, so descent minus ascent gives the full line height in px.
     */
    public static int textHeight(Paint p) {
        Paint.FontMetrics f = p.getFontMetrics();
        return (int)(f.descent - f.ascent);
    }

    /**
     * Tick pitch: bar width plus scaled gap. With the defaults, 1dp + 30dp × 1 = 31dp.
     */
    private float getIndicateWidth() {
        return (float)(indicateWidth + indicatePadding * paddingScale);
    }

    /**
     * Half the measured width of the beginRange text (for example "0.0"), which getMaximumScroll
     * adds to the scroll range; it is zero when labels are off.
     */
    private int getStartOffsets() {
        if(withText) {
            String lable = String.valueOf(beginRange);
            return (int)textPaint.measureText(lable, 0, lable.length()) / 2;
        } else {
            return 0;
        }
    }

    /**
     * n is the tick's index in steps, truncated. For example, with a step of 5 and a value of 35,
     * n = 7, which is odd, so the bar keeps 15% of the full length, anchored at the gravity edge.
     */
    public final void drawTick(Canvas canvas, int offset, float startOffsetPX, double number) {
        layoutIndicator(rect, offset, startOffsetPX);
        float left = rect.left;
        float right = rect.right;
        float top = rect.top;
        float bottom = rect.bottom;
        int n = (int)(number / indicateRange);
        // Ticks whose index is a multiple of ten keep the full length from layoutIndicator.
        if(n % 10 != 0) {
            float len = bottom - top;
            if(n % 2 == 0) {
                if(isGravityTop()) {
                    bottom = (float)(top + len * 0.3);
                } else {
                    top = (float)(bottom - len * 0.3);
                }
            } else {
                if(isGravityTop()) {
                    bottom = (float)(top + len * 0.3 * 0.5);
                } else {
                    top = (float)(bottom - len * 0.3 * 0.5);
                }
            }
        }
        fillPaint.setColor(barColor);
        float w = right - left;
        // Bars wider than 3dp are narrowed to 3dp and centred on their original slot.
        if(w > DeviceUtils.oneDp * 3) {
            left = left + w / 2 - (DeviceUtils.oneDp * 3) / 2;
            right = left + DeviceUtils.oneDp * 3;
        }
        canvas.drawRect(left, top, right, bottom, fillPaint);
    }

    /**
     * Labels are drawn only on the full-height ticks, at the same positions drawTick uses.
     */
    public final void drawLabel(Canvas canvas, int offset, String label, float startOffsetPX, double number) {
        int n = (int)(number / indicateRange);
        if(n % 10 != 0) {return;}
        layoutIndicator(rect, offset, startOffsetPX);
        int h = textHeight(textPaint);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float x = (rect.left + rect.right) / 2;
        // With top gravity the baseline sits one text height below the bar, in the band that
        // layoutIndicator reserved.
        float y = rect.bottom + h;
        Rect r = new Rect();
        r.left = (int)rect.left;
        r.top = (int)rect.top;
        r.right = (int)rect.right;
        r.bottom = (int)rect.bottom;
        // getTextBounds overwrites r with the label's bounds relative to its baseline, so r.top is
        // negative, and adding half of it lifts the baseline above the bar's top.
        if(!isGravityTop()) {
            y = r.top;
            textPaint.getTextBounds(label, 0, label.length(), r);
            y += r.top / 2;
        }
        canvas.drawText(label, x, y, textPaint);
    }

    /**
     * With a step of 1, the value is printed raw with an "f" suffix (30.0 gives "30.0f").
     * Otherwise it is read as milliseconds: 75300 gives minutes 1, rest 15300, seconds 15 and
     * tenths 3, so "01:15.3". 2500 gives "2.5s", and anything under 100 gives "00:00".
     */
    public String formatLabel(double milliseconds) {
        if (indicateRange == 1) {
            return milliseconds + "f";
        }
        int minutes = (int)(milliseconds / 1000.0 / 60.0);
        double rest = milliseconds % 60000.0;
        int seconds = (int)(rest / 1000.0);
        int tenths = (int)(rest % 1000.0) / 100;
        StringBuilder s = new StringBuilder();
        if (milliseconds >= 100.0) {
            NumberFormat format = new DecimalFormat("00");
            if (milliseconds >= 60000.0) {
                s.append(format.format(minutes));
                s.append(":" + format.format(seconds));
                if (tenths > 0) {
                    s.append("." + tenths);
                }
            } else {
                s.append(seconds);
                if (tenths > 0) {
                    s.append("." + tenths);
                }
                s.append("s");
            }
        } else {
            s.append("00:00");
        }
        return s.toString();
    }

    /**
     * 初始化参数
     */
    public final void init() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        // Keeps the step positive so the width formula stays finite and the onDraw loop moves
        // forward.
        if(indicateRange <= 0) indicateRange = 1;
        adjustIndicateWidth();
        // Example: range 0–100 with step 1 and a 31px pitch gives 3100 + startOffset + endOffset.
        innerWidth = (int)((endRange - beginRange) / indicateRange * getIndicateWidth() + (startOffset + endOffset));
        post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) getLayoutParams();
                if (p == null) {
                    return;
                }
                p.width = innerWidth;
                setLayoutParams(p);
            }
        });

        // Created last; until it exists, layoutIndicator ignores calls.
        rect = new RectF();
    }

    /**
     * 布置指示条区域
     */
    public final void layoutIndicator(RectF rect, int offset, float startOffsetPX) {
        if(rect == null) {return;}
        int h = getHeight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        // Example: offset 2, pitch 31px, startOffset 17px and startOffsetPX 0 give a left edge of
        // 79px.
        float l = getIndicateWidth() * offset + startOffset + startOffsetPX;
        float r = l + indicateWidth;
        float t = paddingTop;
        float b = h - paddingBottom;
        if(withText) {
            int dh = textHeight(textPaint);
            if(isGravityTop()) {
                b -= dh;
            } else {
                t += dh;
            }
        }
        rect.set(l, t, r, b);
    }

    public int getmIndicateRange() {
        return indicateRange;
    }

    /**
     * Does not recompute the width; use the two-argument form with true, or call updateLayout
     * afterwards.
     */
    public void setmIndicateRange(int indicateRange) {
        setmIndicateRange(indicateRange, false);
    }

    public void setmIndicateRange(int indicateRange, boolean update) {
        this.indicateRange = indicateRange;
        if(update) updateLayout();
    }

    /**
     * Unlike setmEndRange, this does not update the layout. Set the begin value first so the end
     * setter's recompute sees both values.
     */
    public void setmBeginRange(double range) {
        this.beginRange = range;
    }

    public void setmEndRange(double range) {
        this.endRange = range;
        updateLayout();
    }

    public int getmInnerWidth() {
        return innerWidth;
    }

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Field defaults are set before init(), because init uses them to compute the first width.
     */
    public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = DeviceUtils.dp2px(8, context);
        beginRange = 0;
        endRange = 100;
        indicateWidth = DeviceUtils.oneDp;
        indicatePadding = DeviceUtils.dp2px(30, context);
        startOffset = DeviceUtils.dp2px(DEFAULT_START_OFFSET, context);
        endOffset = DeviceUtils.dp2px(30, context);
        gravity = Gravity.BOTTOM;
        init();
    }

    @Override
    public int computeHorizontalScrollRange() {
        return getMaximumScroll();
    }

    public int getMinimumScroll() {
        return 0 ;
    }

    public int getMaximumScroll() {
        int v = innerWidth;
        v += getStartOffsets();
        return v;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int sp = canvas.save();
        double b = beginRange;
        float startOffsetPX = 0;
        int startTick = 0;
        int offset = (int)(b % indicateRange);
        if(offset != 0) {//不是整刻度
            b += indicateRange;
            b -= offset;
            int fraction = indicateRange - offset;
            startOffsetPX = ((float)fraction / (float)indicateRange) * getIndicateWidth();
        }
        // Stops once a value exceeds endRange, so endRange itself gets a tick only when it lands
        // on a step.
        for(int i = startTick; b <= endRange; i++) {
            drawTick(canvas, i, startOffsetPX, b);
            if(withText) {
                String t = formatLabel(b);
                drawLabel(canvas, i, t, startOffsetPX, b);
            }
            b += indicateRange;
        }

        canvas.restoreToCount(sp);
    }

    /**
     * True only when every Gravity.TOP bit is set. BOTTOM shares one bit with TOP but not all of
     * them, so it yields false.
     */
    public final boolean isGravityTop() {
        int g = gravity & Gravity.TOP;
        return g == Gravity.TOP;
    }

    /**
     * Same width computation as init, but it applies the params synchronously and then schedules a
     * redraw.
     */
    public void updateLayout() {
        if(indicateRange <= 0) indicateRange = 1;
        adjustIndicateWidth();
        innerWidth = (int)((endRange - beginRange) / indicateRange * getIndicateWidth() + (startOffset + endOffset));
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) getLayoutParams();
        if (p != null) {
            p.width = innerWidth;
            setLayoutParams(p);
        }

        refresh();
    }

    public void refresh() {
        // Schedules the redraw for the next animation frame and may be called off the UI thread.
        postInvalidateOnAnimation();
    }

    /**
     * 调整指示线的宽度，使滚动条控件的大小适应不同的屏幕
     */
    public final void adjustIndicateWidth() {
        int w = DeviceUtils.getScreenSize(getContext()).x;
        int inc = DeviceUtils.oneDp;
        int maxWidth = DeviceUtils.oneDp * 10;
        if(innerWidth < (w * 3 / 4)) {
            innerWidth = (int)((endRange - beginRange) / indicateRange * getIndicateWidth() + (startOffset + endOffset));
            while(innerWidth < w / 2) {
                if(indicateWidth >= maxWidth) {
                    indicateWidth = maxWidth;
                    return;
                }
                indicateWidth += inc;
                innerWidth = (int)((endRange - beginRange) / indicateRange * getIndicateWidth() + (startOffset + endOffset));
            }
            return;
        }
        // Shrink branch: the first decrement happens unconditionally, then repeats while the width
        // is still over 3/4 of the screen.
        if(indicateWidth > inc) {
            indicateWidth -= inc;
            innerWidth = (int)((endRange - beginRange) / indicateRange * getIndicateWidth() + (startOffset + endOffset));
            while(innerWidth > (w * 3 / 4)) {
                if (indicateWidth <= inc) return;
                indicateWidth -= inc;
                innerWidth = (int)((endRange - beginRange) / indicateRange * getIndicateWidth() + (startOffset + endOffset));
            }
        }
    }

    /**
     * 设置滚动条控件的重心，默认在底部{@link Gravity#BOTTOM}。
     */
    public void setGravity(int gravity) {
        // Gravity affects only the drawing, not the width, so a redraw is enough.
        this.gravity = gravity;
        refresh();
    }

    /**
     * 设置indicate的宽度（不包括indicate间距），默认{@link DeviceUtils#oneDp}
     * @param indicateWidth 单位为px
     */
    public void setIndicateWidth(int indicateWidth) {
        this.indicateWidth = indicateWidth;
        updateLayout();
    }

    /**
     * 设置indicate的内边距（indicate间距），默认30dp
     */
    public void setIndicatePadding(double indicatePadding) {
        // Negative gaps are clamped to 0.
        if(indicatePadding < 0) indicatePadding = 0;
        this.indicatePadding = indicatePadding;
        updateLayout();
    }

    /**
     * 设置文本是否显示
     */
    public void setWithText(boolean show) {
        // Labels change the vertical bar span and the scroll range, so the layout is redone.
        this.withText = show;
        updateLayout();
    }

    public interface OnScaleListener {
    }
}
