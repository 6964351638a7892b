/*
 * Holds everything needed to draw one block of text: its string, font, size, colors, stroke,
 * alignment and style flags, plus per-character layout that setFullTextPos fills in later.
 * Building with text, or calling setText, scans the string by code point to fill two derived maps:
 * each UTF-16 index to a percentage range, and each line number to its start, end and character
 * count. The Typeface is loaded lazily from fontInfo and cached in a transient field, which
 * setFont clears. When drawing, setPaintFlag turns the eFlag list into Paint flags and a text
 * skew.
 */
package com.airbnb.lottie.model;

import functions.Function;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Pair;

import com.airbnb.lottie.sellelix.CharInfo;
import com.airbnb.lottie.model.layer.EditableTextLayerModel;
import com.elrirel.AppBootstrap;
import com.elrirel.MyBaseActivity;
import com.elrirel.data.maker_entity.FontNameAndPath;
import com.elrirel.utils.LogUtil;
import com.elrirel.utils.ListUtils;
import com.elrirel.utils.MapUtils;

import colors.DefaultColors;

import text.CharClusterIterator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *欲打印的文字对象, 所有关于文字的信息都存在这里
 */
public class DocumentData implements Serializable {
    static final String TAG = DocumentData.class.getSimpleName();
    public float size;
    public String text;
    public FontNameAndPath fontInfo;
    public int textAlign = 3;
    public boolean isVerticalText = false;
    public int fillColor = DefaultColors.label_color;
    public int strokeColor = DefaultColors.text_color;
    public float strokeWidth = 0;
    public PointF vertexSpace = new PointF();
    public float tracking = 0;
    public boolean strokeOverFill = false;
    public ArrayList<eFlag> paintFlags = new ArrayList<>();

    /**
     * Cache of the loaded Typeface; it is transient, so a deserialized copy starts null and
     * reloads on the next getFont call.
     */
    transient protected Typeface font;
    /**
     * Union of all character rects, recomputed only by setFullTextPos.
     */
    public Rect textbound = new Rect();

    /**
     * One point per character, at its rect's left edge and its baseline, kept parallel to textPos.
     */
    public List<PointF> textPts = new ArrayList<>();
    public List<CharInfo> textPos = new ArrayList<>();

    /**
     * 文字从索引到percentage区间的映射
     */
    public Map<Integer, Pair<Integer, Integer>> index2percentagerange = new HashMap<>();

    /**
     * 记录每行的开始索引和包含的字符数量
     */
    public Map<Integer, TextLineInfo> lineindex2linecharcount = new HashMap<>();

    /**
     * Describes one line: fromIndex is the index after the preceding break, endIndex the last
     * index before the next break, and charcount the UTF-16 units counted on the line, breaks
     * excluded.
     */
    public static class TextLineInfo implements Serializable {
        public int fromIndex;
        public int charcount;
        public int endIndex;

        /**
         * Value equality over all three fields, so DocumentData.equals can compare line maps by
         * content.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof TextLineInfo))
                return false;

            TextLineInfo or = (TextLineInfo) obj;
            if (this.charcount != or.charcount)
                return false;
            if (this.fromIndex != or.fromIndex)
                return false;
            if (this.endIndex != or.endIndex)
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            int r = charcount;
            r = 31 * r + fromIndex;
            r = 31 * r + endIndex;
            return r;
        }
    }

    // 文字的基本的PaintFlag: 清除, 下划线, 加粗, 斜体

    public enum eFlag {
        /**
         * CLEAR overrides the other flags in setPaintFlag, and addPaintFlag keeps it from sharing
         * the list with them.
         */
        CLEAR,
        UNDERLINE,
        BOLD,
        ITALIC;
    }

    @Override
    public DocumentData clone() {
        // The constructor rebuilds both index maps from text, so lineindex2linecharcount needs no
        // copy and the putAll below only overwrites keys already present; the font cache is not
        // copied and reloads on demand.
        DocumentData result = new DocumentData(text, fontInfo, textAlign, size, strokeOverFill);
        result.isVerticalText = isVerticalText;
        result.fillColor = fillColor;
        result.strokeColor = strokeColor;
        result.strokeWidth = strokeWidth;
        result.textbound.set(textbound);
        result.strokeOverFill = strokeOverFill;
        result.tracking = tracking;
        result.vertexSpace.set(vertexSpace);
        result.paintFlags = new ArrayList<>(paintFlags);
        result.index2percentagerange.putAll(index2percentagerange);
        // Points and CharInfo objects are copied one by one, so the clone's layout can change
        // without touching this one.
        for (PointF pts : textPts) {
            result.textPts.add(new PointF(pts.x, pts.y));
        }
        for (CharInfo pos : textPos) {
            result.textPos.add(new CharInfo(pos));
        }

        return result;
    }

    public Typeface getFont() {
        // getTopActivity is called twice and the second result is checked again; with no activity,
        // the default typeface is returned without being cached.
        if (AppBootstrap.getTopActivity() == null)
            return Typeface.DEFAULT;

        MyBaseActivity maker = AppBootstrap.getTopActivity();
        if (maker != null) {
            return getFont(maker);
        } else
            return Typeface.DEFAULT;
    }

    public DocumentData() {

    }

    public DocumentData(String text, FontNameAndPath font, int align, float size,
                        boolean strokeOverFill) {
        this.text = text;
        this.fontInfo = font;
        this.size = size;
        this.fillColor = DefaultColors.label_color;
        this.textAlign = align;
        this.strokeOverFill = strokeOverFill;

        CharClusterIterator itr = new CharClusterIterator(text);

        TextLineInfo lineInfo = new TextLineInfo();

        int linenumber = 0;

        char[] cs = null;
        while (itr.hasNext()) {
            int index = itr.currentIndex();
            int percentage = EditableTextLayerModel.toPercent(index, text.length());

            int cp = itr.codePoint();
            cs = Character.toChars(cp);
            int percentageEnd = EditableTextLayerModel.toPercent(index + cs.length, text.length());

            for (int i = 0; i < cs.length; i++) {
                index2percentagerange
                        .put(index + i, new Pair<Integer, Integer>(percentage, percentageEnd));
            }

            // Each lone carriage return or newline closes the current line, so a CR-LF pair gives
            // two entries, the second with charcount 0 and endIndex one less than its fromIndex.
            if (cs.length == 1 && (cs[0] == '\n' || cs[0] == '\r')) {
                lineInfo.endIndex = index - 1;
                lineindex2linecharcount.put(linenumber, lineInfo);

                linenumber++;

                lineInfo = new TextLineInfo();
                lineInfo.fromIndex = index + 1;
            } else {
                lineInfo.charcount += cs.length;
            }
        }

        // cs is null only when the loop ran zero times, so empty text leaves both maps empty;
        // otherwise the last line ends at the length minus the final code point's char count.
        if (cs != null) {
            lineInfo.endIndex = text.length() - cs.length;
            lineindex2linecharcount.put(linenumber, lineInfo);
        }
    }

    public void setText(String text) {
        // Rebuilds only when the text really changes, and TextUtils.equals handles null on either
        // side; after clearing both maps, the scan below matches the constructor's.
        if (!TextUtils.equals(text, this.text)) {
            this.text = text;
            index2percentagerange.clear();
            lineindex2linecharcount.clear();

            CharClusterIterator itr = new CharClusterIterator(text);

            TextLineInfo lineInfo = new TextLineInfo();

            int linenumber = 0;

            char[] cs = null;
            while (itr.hasNext()) {
                int index = itr.currentIndex();
                int percentage = EditableTextLayerModel.toPercent(index, text.length());

                int cp = itr.codePoint();
                cs = Character.toChars(cp);
                int percentageEnd = EditableTextLayerModel.toPercent(index + cs.length, text.length());

                for (int i = 0; i < cs.length; i++) {
                    index2percentagerange
                            .put(index + i, new Pair<Integer, Integer>(percentage, percentageEnd));
                }

                if (cs.length == 1 && (cs[0] == '\n' || cs[0] == '\r')) {
                    lineInfo.endIndex = index - 1;
                    lineindex2linecharcount.put(linenumber, lineInfo);

                    linenumber++;

                    lineInfo = new TextLineInfo();
                    lineInfo.fromIndex = index + 1;
                } else {
                    lineInfo.charcount += cs.length;
                }
            }

            if (cs != null) {
                lineInfo.endIndex = text.length() - cs.length;
                lineindex2linecharcount.put(linenumber, lineInfo);
            }
        }
    }

    public Point getCenterPoint() {
        // Integer division floors half the size, e.g. left 10 and width 5 give x 12.
        return new Point(textbound.left + textbound.width() / 2,
                textbound.top + textbound.height() / 2);
    }

    /**
     * Double-checked lazy load. A failed load is logged and DEFAULT is returned without caching,
     * so the next call tries again.
     */
    public Typeface getFont(Context context) {
        if (font != null) {
            return font;
        } else {
            synchronized (this) {
                if (font == null) {
                    try {
                        font = fontInfo.getTypeFace(context);
                        return font;
                    } catch (Exception e) {
                        LogUtil.errorWithThrowable(TAG, e);
                        return Typeface.DEFAULT;
                    }
                } else {
                    return font;
                }
            }
        }
    }

    public void setFont(FontNameAndPath font) {
        this.fontInfo = font;

        // Clearing under the same lock as getFont makes the next call load the new font.
        synchronized (this) {
            this.font = null;
        }
    }

    public Rect getBound() {
        return textbound;
    }

    @Override
    public int hashCode() {
        // Hashes only text, fontInfo and size, all of which equals also compares, so equal objects
        // hash alike.
        int result = text != null ? text.hashCode() : 0;
        // fontInfo, as equals compares it (the Typeface cache stays null until a font is loaded).
        result = 31 * result + (fontInfo != null ? fontInfo.hashCode() : 0);
        // The float sum is truncated to int: with result 100 and size 12.5, 3100 + 12.5 becomes
        // 3112.
        result = (int) (31 * result + size);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof DocumentData))
            return false;

        // Compares style, the derived maps and per-character layout, but not the cached Typeface.
        DocumentData or = (DocumentData) o;

        if (Float.compare(or.size, this.size) != 0)
            return false;
        if (this.textAlign != or.textAlign)
            return false;
        if (this.isVerticalText != or.isVerticalText)
            return false;
        if (this.fillColor != or.fillColor)
            return false;
        if (this.strokeColor != or.strokeColor)
            return false;
        if (Float.compare(or.strokeWidth, this.strokeWidth) != 0)
            return false;
        if (Float.compare(or.tracking, this.tracking) != 0)
            return false;
        if (this.strokeOverFill != or.strokeOverFill)
            return false;
        if (this.text != null ? !this.text.equals(or.text) : or.text != null)
            return false;
        if (this.fontInfo != null ? !this.fontInfo.equals(or.fontInfo) : or.fontInfo != null)
            return false;
        if (this.vertexSpace != null ? !this.vertexSpace.equals(or.vertexSpace)
                : or.vertexSpace != null)
            return false;
        if (this.textbound != null ? !this.textbound.equals(or.textbound) : or.textbound != null)
            return false;
        if (this.textPts != null ? !this.textPts.equals(or.textPts) : or.textPts != null)
            return false;
        if (this.textPos != null ? !this.textPos.equals(or.textPos) : or.textPos != null)
            return false;
        if (!MapUtils.mapsEqual(this.index2percentagerange, or.index2percentagerange))
            return false;
        if (!MapUtils.mapsEqual(this.lineindex2linecharcount, or.lineindex2linecharcount))
            return false;
        return this.paintFlags != null ? this.paintFlags.equals(or.paintFlags)
                : or.paintFlags == null;
    }

    public void setPaintFlag(Paint paint, boolean isfastmode) {
        // Starts from the paint's current flags, so bits other than bold and underline are kept.
        int flag = paint.getFlags();
        float skewX = 0;

        // With CLEAR present, bold and underline are removed and skew stays 0, whatever else the
        // list holds.
        if (paintFlags.contains(eFlag.CLEAR)) {
            flag &= ~Paint.FAKE_BOLD_TEXT_FLAG & ~Paint.UNDERLINE_TEXT_FLAG;
        } else {

            if (paintFlags.contains(eFlag.UNDERLINE)) {
                flag |= Paint.UNDERLINE_TEXT_FLAG;
            } else {
                flag &= ~Paint.UNDERLINE_TEXT_FLAG;
            }

            if (paintFlags.contains(eFlag.BOLD)) {
                flag |= Paint.FAKE_BOLD_TEXT_FLAG;
            } else {
                flag &= ~Paint.FAKE_BOLD_TEXT_FLAG;
            }

            if (paintFlags.contains(eFlag.ITALIC)) {
                // Italic is faked with a horizontal skew of -0.5 rather than with an italic
                // typeface.
                skewX = -0.5f;
            } else {
                skewX = 0;
            }
        }

        paint.setFlags(flag);
        paint.setTextSkewX(skewX);
        // Anti-aliasing is set to the isfastmode argument as passed.
        paint.setAntiAlias(isfastmode);
    }

    public void addPaintFlag(eFlag flag) {
        // Adding CLEAR empties the list first, and adding any other flag drops CLEAR; either way
        // the flag is added at most once.
        if (flag.equals(eFlag.CLEAR)) {
            paintFlags.clear();
        } else {
            paintFlags.remove(eFlag.CLEAR);
        }
        if (!paintFlags.contains(flag)) {
            paintFlags.add(flag);
        }
    }

    public boolean isBold() {
        return paintFlags.contains(eFlag.BOLD);
    }

    public boolean isITALIC() {
        return paintFlags.contains(eFlag.ITALIC);
    }

    public boolean isUnderline() {
        return paintFlags.contains(eFlag.UNDERLINE);
    }

    public void removePaintFlag(eFlag flag) {
        // The predicate matches entries identical to flag, since enum constants are singletons.
        ListUtils.removeAll((List) paintFlags, new Function<Boolean, Object>() {
            @Override
            public Boolean Func1(Object obj) {
                eFlag l = (eFlag) obj;
                return l == flag;
            }
        });
    }

    public void setFullTextPos(List<CharInfo> characters) {
        // textPos keeps the caller's CharInfo objects themselves, not copies.
        textPos.clear();
        textPos.addAll(characters);

        textPts.clear();
        for (CharInfo it : characters) {
            CharInfo info = it;
            textPts.add(new PointF(info.rc.left, info.baseline));
        }

        // Android's Rect.union copies the first non-empty rect into an empty one, so the bound
        // starts at the first character rather than at the origin; with no characters it stays
        // 0,0,0,0.
        textbound.set(0, 0, 0, 0);
        for (int i = 0; i < textPos.size(); i++) {
            CharInfo p = textPos.get(i);
            textbound.union(p.rc);
        }
    }

    /**
     * 获得下标所对应的纵坐标.
     * 如果下标超出范围则返回0
     */
    public float getBaseLine(int index) {
        // A return of 0 is also a legal baseline, so callers can't tell it apart from an
        // out-of-range index.
        if (index >= 0 && index < textPos.size()) {
            return textPos.get(index).baseline;
        }

        return 0;
    }

    // 获得所有文字的数据
    public List<CharInfo> getFullTextPos() {
        // Returns the live list; changing it doesn't update textPts or textbound.
        return textPos;
    }

    public Rect getPartBound(int from, int to) {
        Rect bound = new Rect();

        // Only the upper end is clamped and to is exclusive: from must be non-negative, and from
        // >= to gives an empty Rect.
        to = Math.min(to, textPos.size());

        for (int i = from; i < to; i++) {
            CharInfo p = textPos.get(i);
            bound.union(p.rc);
        }

        return bound;
    }

    /**
     * 获得from~to的一段文字在DocumentData画布中的Rect
     */
    public Rect getPartRectOfTextDraw(int from, int to) {
        Rect bound = new Rect();

        // Same range rules as getPartBound, but unions each character's toTextDrawRect instead of
        // rc.
        to = Math.min(to, textPos.size());

        for (int i = from; i < to; i++) {
            CharInfo p = textPos.get(i);
            bound.union(p.toTextDrawRect());
        }

        return bound;
    }

    public List<PointF> getTextPts() {
        // Live list, rebuilt only by setFullTextPos.
        return textPts;
    }

}
