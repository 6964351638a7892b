/*
 * Fits text by shrinking it. refreshTextSize lays the text out with StaticLayout at ever smaller
 * sizes, starting from the size the view had when it was constructed, and applies the first size
 * that fits. The box is the width and height given through the setters when they are positive,
 * otherwise the view's current size, in both cases minus compound padding.
 */
package com.elrirel.utils.ui;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that shrinks its text size until the text fits the default width and height it was
 * given (or, without them, its own size).
 */
public class AutoResizeTextView extends AppCompatTextView {
    /**
     * Floor of the search, in pixels; text that still overflows at this size is left at it.
     */
    private static final float MIN_TEXT_SIZE_PX = 8f;
    private int defaultW;
    private int defaultH;
    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captured once from XML or the theme, so later shrinks never raise this upper bound.
        maxTextSize = getTextSize();
    }

    public void set_defaultW(int width) {
        this.defaultW = width;
    }

    public void set_defaultH(int height) {
        this.defaultH = height;
    }

    /** Sets the largest text size that lets the text fit the available box. */
    public void refreshTextSize() {
        int width = (defaultW > 0 ? defaultW : getWidth()) - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = (defaultH > 0 ? defaultH : getHeight()) - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        // Nothing to fit before layout (zero size) or with no text; the size is left unchanged.
        if (width <= 0 || height <= 0 || text == null || text.length() == 0) {
            return;
        }
        // A copy, so trying sizes does not touch the view's own paint.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        while (size > MIN_TEXT_SIZE_PX) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            if (layout.getHeight() <= height && widestLine(layout) <= width) {
                break;
            }
            // Steps of 1 px: from 40 px it tries 40, 39, 38 and so on until a layout fits.
            size -= 1f;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, MIN_TEXT_SIZE_PX));
    }

    private static float widestLine(Layout layout) {
        float widest = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            widest = Math.max(widest, layout.getLineWidth(i));
        }
        return widest;
    }

    /** The text of one line of a layout made from text. */
    public static String getLineText(Layout layout, CharSequence text, int line) {
        int start = layout.getLineStart(line);
        int end = Math.min(layout.getLineEnd(line), text.length());
        return text.subSequence(Math.min(start, end), end).toString();
    }
}
