/*
 * Describes what a host of editable text gives its text animations: the frame rate and frame
 * limit, the laid-out lines with per-character cells, the per-character positions, the content and
 * glyph bounds, the paddings and an optional gradient fill. The listener methods are the
 * interface's only change signal, so a caller that caches any of these values must register a
 * ContentChangeListener and remove it when done.
 */
package com.airbnb.lottie;

import android.graphics.Rect;

import com.airbnb.lottie.model.content.GradientColor;
import com.airbnb.lottie.sellelix.CharInfo;

import java.util.ArrayList;
import java.util.List;

import app.layer.LayerBuilder;

/**
 * The host of an editable text composition (a text item): what its text animations read from it.
 */
public interface TextCallback {
    /** One line of the laid-out text. */
    class LineInfo {
        /** The line number. */
        public int lineNumber;
        /** The baseline. */
        public int baseline;
        /** The line's bounds. */
        public Rect bounds;
        /** Each character's cell on the line, one per char. */
        public List<Rect> charBounds = new ArrayList<>();
    }

    /** Frames per second. */
    float getFrameRate();

    /** The text animations applied. */
    List<LayerBuilder> getAnimations();

    /** The bounds of the text's content. */
    Rect getContentBounds();

    /** Left padding. */
    float getPaddingLeft();

    /** Top padding. */
    float getPaddingTop();

    /** Right padding. */
    float getPaddingRight();

    /** Where each character sits. */
    List<CharInfo> getCharInfos();

    /**
     * The string whose characters getCharInfos places; BaseTextLayer reads them by the same index,
     * character i with CharInfo i.
     */
    String getText();

    /** The most frames (Integer.MAX_VALUE: no limit). */
    Integer getMaxFrames();

    /** The lines. */
    List<LineInfo> getLineInfos();

    /** Removes a listener of content changes. */
    void removeContentChangeListener(ContentChangeListener listener);

    /** Adds a listener of content changes. */
    void addContentChangeListener(ContentChangeListener listener);

    /** The union of the characters' glyph boxes. */
    Rect getGlyphBounds();

    /** Bottom padding. */
    float getPaddingBottom();

    /** The gradient fill of the text, if any. */
    GradientColor getGradientColor();
}
