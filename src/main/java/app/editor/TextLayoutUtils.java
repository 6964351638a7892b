/*
 * Sizes, measures and maps text laid out with Android's DynamicLayout for drawing into a fixed
 * rectangle. fitTextLayout() is the main path: it steps a paint's size one unit at a time through
 * fitTextSize() and compareFit() until the block fits. It can then replace that size with the
 * smallest size at which each line of an existing layout fits on one row, via fitTextSizeToLines()
 * and findFittingTextSize(), and it returns a layout built at the final size. buildCharInfos() and
 * buildLineInfos() turn a finished layout into per-char and per-line rectangles. The fitting
 * methods change the text size of the paint they are given.
 */
package app.editor;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;

import com.airbnb.lottie.sellelix.CharInfo;
import com.elrirel.data.MySize;
import com.elrirel.utils.AppLog;
import textiter.CharClusterIterator;

import java.util.ArrayList;
import java.util.List;

public class TextLayoutUtils {
    /**
     * Walks the paint's size from its current value in steps of 1, using compareFit's verdict (-1
     * too small, 1 too big, 0 fits). Empty bounds return 0 before the paint is touched. The paint
     * is left at the last size tried, which can be one above the returned value.
     */
    public static float fitTextSize(TextPaint paint, Layout.Alignment alignment, String text, RectF bounds, int horizontalSpace) {

        float textSize = paint.getTextSize();
        if (bounds.width() == 0 || bounds.height() == 0) {
            return 0;
        }
        int lastFittingTextSize = 0;
        while (true) {
            int ret = compareFit(paint, alignment, text, bounds, horizontalSpace);
            if (ret < 0) {
                // the textSize is too small, increase it
                textSize++;
                paint.setTextSize(textSize);
            } else if (ret > 0) {
                // the textSize is too big, decrease it
                if (lastFittingTextSize < 0) {
                    return textSize - 1;
                }
                textSize--;
                paint.setTextSize(textSize);
            } else {
                return textSize;
            }
            lastFittingTextSize = ret;
        }
    }

    /**
     * Uses the full width both as the bounds width and as the wrap width, and truncates the result
     * toward zero; text comes before alignment here, unlike in fitTextSize.
     */
    public static int fitTextSizeAsInt(TextPaint paint, String text, Layout.Alignment alignment, int width, int height) {
        RectF contentRect = new RectF(0, 0, width, height);
        return (int) fitTextSize(paint, alignment, text, contentRect, width);
    }

    /**
     * Gives each line of myLayout an equal share of the height inside the layout's padding, and
     * returns the smallest size at which every line fits on one row within width and that share.
     * For a 3-line layout in a 300 px box with no padding, each line gets 100 px. myText must be
     * the text myLayout was built from, since line offsets come from the layout. A layout with no
     * lines returns 0.
     */
    public static float fitTextSizeToLines(Layout myLayout, Layout.Alignment alignment, float startTextSize, String myText, TextPaint paint, int width, int height) {
        int line_count = myLayout.getLineCount();
        AppLog.error("MyTextUtils", "Layout Object:%s", myLayout.toString());
        float currentLineTextSize = 0;
        Layout.Alignment alignment1 = alignment;
        for (int i = 0; i < line_count; i++) {
            String lineText = lineText(myText, i, myLayout);
            int maxLineHeight = (height - myLayout.getTopPadding() - myLayout.getBottomPadding()) / line_count;
            float fontSize = findFittingTextSize(paint, lineText, alignment1, startTextSize, width, maxLineHeight);

            AppLog.error("MyTextUtils", "Line:%d, Line text:%s,fontSize:%f,minFontSize:%f", i, lineText, fontSize, currentLineTextSize);

            // store the minimum of these to preserve the block of text
            if (fontSize < currentLineTextSize || currentLineTextSize == 0) {
                currentLineTextSize = fontSize;
            }
        }
        return currentLineTextSize;
    }

    /**
     * Treats value as hundredths: 1234 gives "12.34". String.format uses the default locale, so
     * the decimal separator may be a comma.
     */
    public static String formatTwoDecimals(long value) {
        return String.format("%.2f", (float) value / 100.0f);
    }

    /**
     * Result of fitTextLayout: the chosen size and a layout built at that size.
     */
    public static class FitResult {
        public float fontSize;
        public Layout layout;
    }

    /**
     * Creates one CharInfo per character cluster and adds it once per char of that cluster, so
     * list index i belongs to char i of string; a surrogate pair yields the same object twice.
     * string must be the layout's text. A null layout or empty string gives an empty list.
     */
    public static List<CharInfo> buildCharInfos(Layout layout, String string) {
        List<CharInfo> charInfos = new ArrayList<>();
        if (layout == null || TextUtils.isEmpty(string)) {
            return charInfos;
        }
        int text_line_count = layout.getLineCount();
        Rect current_line_bounds = new Rect();
        Paint text_paint = layout.getPaint();
        for (int i = 0; i < text_line_count; i++) {
            int baseline = layout.getLineBounds(i, current_line_bounds);
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            String line_text = string.substring(start, end);
            CharClusterIterator it = new CharClusterIterator(line_text);
            while (it.hasNext()) {
                // The iterator's index before and after next() brackets the cluster within
                // line_text; adding start turns it into an offset into the whole text.
                int start_index = it.getIndex();
                char[] _char = it.next();
                int end_index = it.getIndex();
                float left = layout.getPrimaryHorizontal(start_index + start);
                float right;
                // A cluster's right edge is where the next cluster starts; the line's last cluster
                // uses the right edge of the line bounds instead.
                if (end_index + start < end) {
                    right = layout.getPrimaryHorizontal(end_index + start);
                } else {
                    right = current_line_bounds.right;
                }

                Rect bounds = new Rect();
                bounds.left = (int) left;
                bounds.top = current_line_bounds.top;
                bounds.bottom = current_line_bounds.bottom;
                bounds.right = (int) right;
                CharInfo charInfo = new CharInfo();
                // Ascent and descent come from the layout's paint and are the same for every char;
                // ascent is negative, as Paint reports it.
                charInfo.asent = text_paint.ascent();
                charInfo.tempChar = _char;
                charInfo.lineno = i;
                charInfo.desent = text_paint.descent();
                charInfo.rc = bounds;
                charInfo.baseline = baseline;

                for (int j = 0; j < _char.length; j++) {
                    charInfos.add(charInfo);
                }
            }
        }
        return charInfos;
    }

    /**
     * Returns null without a layout and "" for null or empty text; otherwise text must be at least
     * as long as the layout's text.
     */
    public static String lineText(String text, int line, Layout layout) {

        if (layout != null) {
            final int start = layout.getLineStart(line);
            final int end = layout.getLineEnd(line);

            if (text != null && text.length() > 0) {
                return text.substring(start, end);
            } else {

                return "";
            }
        }
        return null;
    }

    /**
     * Gives the same per-cluster bounds as buildCharInfos, grouped by line and taken from the
     * layout's own text.
     */
    public static List<com.airbnb.lottie.TextCallback.LineInfo> buildLineInfos(Layout layout) {
        List<com.airbnb.lottie.TextCallback.LineInfo> lineInfoList = new ArrayList<>();
        String text = layout.getText().toString();
        int line_count = layout.getLineCount();
        Rect current_line_bounds = new Rect();
        for (int i = 0; i < line_count; i++) {
            int baseline = layout.getLineBounds(i, current_line_bounds);
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            com.airbnb.lottie.TextCallback.LineInfo lineInfo = new com.airbnb.lottie.TextCallback.LineInfo();
            // Copied because current_line_bounds is reused for every line; storing it directly
            // would leave every line with the last line's bounds.
            lineInfo.bounds = new Rect(current_line_bounds);
            lineInfo.baseline = baseline;
            lineInfo.lineNumber = i;
            String line_text = text.substring(start, end);
            CharClusterIterator it = new CharClusterIterator(line_text);
            while (it.hasNext()) {
                int start_index = it.getIndex();
                char[] _char = it.next();
                int end_index = it.getIndex();
                float left = layout.getPrimaryHorizontal(start_index + start);
                float right;
                if (end_index + start < end) {
                    right = layout.getPrimaryHorizontal(end_index + start);
                } else {
                    right = current_line_bounds.right;
                }

                Rect bounds = new Rect();
                bounds.left = (int) left;
                bounds.top = current_line_bounds.top;
                bounds.bottom = current_line_bounds.bottom;
                bounds.right = (int) right;
                for (int j = 0; j < _char.length; j++) {
                    // One Rect is added once per char of the cluster, so charBounds indexes match
                    // the chars of the line.
                    lineInfo.charBounds.add(bounds);
                }
            }
            lineInfoList.add(lineInfo);
        }
        return lineInfoList;
    }

    /**
     * Finds the largest whole-step size at which text, with line breaks removed, stays on one line
     * within maxWidth and its first line fits maxHeight. A fitting size always steps up, so the
     * loop ends at the first overflow after growing and returns the size one below it. From 30, if
     * 34 fits and 35 does not, the result is 34; from 40, it shrinks to 34, grows to 35 and
     * returns 34. A size below 0 returns 0.
     */
    public static float findFittingTextSize(TextPaint paint, String text, Layout.Alignment alignment, float startingTextSize, int maxWidth, int maxHeight) {
        float currentSize = startingTextSize;
        String smallText;

        // Only strings longer than one char are stripped, so a lone "\n" stays as it is and is
        // returned early by the length check.
        if (text.length() > 1) {
            smallText = text.replaceAll("\r|\n", "");
        } else {
            smallText = text;
        }

        // make sure there is actually text to evaluate
        if (smallText.length() <= 1) {
            return currentSize;
        }

        Rect bounds = new Rect();
        int lastOverflow = 0;
        while (true) {
            if (currentSize < 0) {
                return 0;
            }

            // set the scoped paint's textSize to the currentSize
            paint.setTextSize(currentSize);
            // create a new layout for this currentSize and text, using the allowedWidth
            Layout myLayout = new DynamicLayout(smallText, paint, maxWidth, alignment, 1.0f, 0.0f, true);
            int line_count = myLayout.getLineCount();
            myLayout.getLineBounds(0, bounds);
            if (line_count == 1 && bounds.height() <= maxHeight) {
                if (lastOverflow > 1) {
                    return currentSize;
                }
                lastOverflow = 1;
                currentSize = currentSize + 1;
                continue;
            }

            if (line_count > 1 || bounds.height() > maxHeight) {
                if (lastOverflow == 1) { // if we ever over flow, we return here knowing that we've already maxxed out
                    return currentSize - 1;
                }
                lastOverflow = -1;
                currentSize = currentSize - 1;
                continue;
            }

            return currentSize;
        }
    }

    /**
     * Width of the widest line, or 0 when the layout has no lines.
     */
    public static float maxLineWidth(Layout layout) {
        int lineCount = layout.getLineCount();
        float maxLineWidth = 0;
        for (int i = 0; i < lineCount; i++) {
            if (layout.getLineWidth(i) > maxLineWidth) {
                maxLineWidth = layout.getLineWidth(i);
            }
        }
        return maxLineWidth;
    }

    /**
     * Builds its own paint, so the caller's paint is untouched. The size starts from
     * fitTextSizeAsInt on the whole block. When a layout is given and the string is not a single
     * char, fitTextSizeToLines replaces it using that layout's line breaks, with myString indexed
     * by those breaks. Either way the returned layout is rebuilt at rc's width with the final
     * size, so its breaks may differ from the given layout's.
     */
    public static FitResult fitTextLayout(Layout layout, float startFontSize, Typeface typeface, String myString, int alignment, Rect rc) {
        TextPaint myTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        myTextPaint.setTypeface(typeface);
        myTextPaint.setTextSize(startFontSize);
        myTextPaint.setAntiAlias(true);
        myTextPaint.setFilterBitmap(true);
        Layout.Alignment alignment1 = TextLayoutUtils.toAlignment(alignment);
        float textSize = TextLayoutUtils.fitTextSizeAsInt(myTextPaint, myString, alignment1, rc.width(), rc.height());
        if (layout != null && myString.length() != 1) {

            textSize = TextLayoutUtils.fitTextSizeToLines(layout, alignment1, textSize, myString, myTextPaint, rc.width(), rc.height());

            FitResult fitResult = new FitResult();
            fitResult.fontSize = textSize;
            myTextPaint.setTextSize(textSize);
            Layout myLayout = new DynamicLayout(myString, myTextPaint, rc.width(), alignment1, 1.0f, 0.0f, true);
            fitResult.layout = myLayout;
            AppLog.error("MyTextUtils", "getTextSizeWithinContainerWithSameLinesOf: Finish,textSize:%f", fitResult.fontSize);
            return fitResult;
        }
        FitResult fitResult = new FitResult();
        fitResult.fontSize = textSize;
        myTextPaint.setTextSize(textSize);
        Layout myLayout = new DynamicLayout(myString, myTextPaint, rc.width(), alignment1, 1.0f, 0.0f, true);
        fitResult.layout = myLayout;
        AppLog.error("MyTextUtils", "getTextSizeWithinContainerWithSameLinesOf: Finish,textSize:%f", fitResult.fontSize);
        return fitResult;
    }

    /**
     * With no positive maxWidth the wrap width is Integer.MAX_VALUE, so text breaks only at
     * newlines. Width is the widest line truncated to int; height is the whole layout's height.
     */
    public static MySize measureTextSize(String text, TextPaint textPaint, int alignment, Integer maxWidth) {
        MySize size = new MySize();
        int max_width = Integer.MAX_VALUE;
        if (maxWidth != null && maxWidth > 0) {
            max_width = maxWidth;
        }
        Layout layout = new DynamicLayout(text, textPaint, max_width, toAlignment(alignment), 1.0f, 0f, true);
        size.width = (int) maxLineWidth(layout);
        size.height = layout.getHeight();
        return size;
    }

    /**
     * Lays out text at horizontalSpaceAvailable and measures its total height and widest line. It
     * returns -1 only when both width and height have more than 2 px to spare, 1 when either one
     * overflows, and 0 otherwise: bounds of 100x50 with text of 99x40 give 0, since the width has
     * only 1 px spare.
     */
    public static int compareFit(TextPaint paint, Layout.Alignment alignment, String text, RectF bounds, int horizontalSpaceAvailable) {
        Rect textRect = new Rect();
        Layout myLayout = new DynamicLayout(text, paint, horizontalSpaceAvailable, alignment, 1.0f, 0f, true);
        textRect.bottom = myLayout.getHeight();
        int lineCount = myLayout.getLineCount();
        int maxLineWidth = -1;
        for (int i = 0; i < myLayout.getLineCount(); i++) {
            float rightBound = myLayout.getLineRight(i);
            float leftBound = myLayout.getLineLeft(i);
            if (maxLineWidth < myLayout.getLineRight(i) - myLayout.getLineLeft(i)) {
                // Right and left are truncated separately before subtracting.
                maxLineWidth = (int) myLayout.getLineRight(i) - (int) myLayout.getLineLeft(i);
            }
        }
        textRect.right = maxLineWidth;
        float widthDiff = bounds.width() - textRect.width();
        float heightDiff = bounds.height() - textRect.height();
        if (widthDiff > 2 && heightDiff > 2) {
            // the textRect is too small
            return -1;
        } else if (heightDiff < 0 || widthDiff < 0) {
            // the textRect is too big
            return 1;
        }
        // the textRect is just the right size
        return 0;
    }

    /**
     * Any value other than CENTER_HORIZONTAL or LEFT, including RIGHT and combined gravities, maps
     * to ALIGN_OPPOSITE. NORMAL and OPPOSITE follow paragraph direction, so in right-to-left text
     * LEFT gravity aligns right.
     */
    public static Layout.Alignment toAlignment(int nativeInt) {
        if (nativeInt == Gravity.CENTER_HORIZONTAL) {
            return Layout.Alignment.ALIGN_CENTER;
        } else if (nativeInt == Gravity.LEFT) {
            return Layout.Alignment.ALIGN_NORMAL;
        } else {
            return Layout.Alignment.ALIGN_OPPOSITE;
        }
    }
}
