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
    float a();

    /** The text animations applied. */
    List<LayerBuilder> b();

    /** The bounds of the text's content. */
    Rect c();

    /** Left padding. */
    float d();

    /** Top padding. */
    float e();

    /** Right padding. */
    float f();

    /** Where each character sits. */
    List<CharInfo> g();

    String getText();

    /** The most lines. */
    Integer h();

    /** The lines. */
    List<LineInfo> i();

    /** Removes a listener of content changes. */
    void j(ContentChangeListener listener);

    /** Adds a listener of content changes. */
    void k(ContentChangeListener listener);

    /** The union of the characters' glyph boxes. */
    Rect l();

    /** Bottom padding. */
    float m();

    /** The gradient fill of the text, if any. */
    GradientColor n();
}
