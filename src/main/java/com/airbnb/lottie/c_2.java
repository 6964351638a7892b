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
public interface c_2 {
    /** One line of the laid-out text. */
    class a_2 {
        /** The line number. */
        public int a;
        /** The baseline. */
        public int b;
        /** The line's bounds. */
        public Rect c;
        /** Each character's cell on the line, one per char. */
        public List<Rect> d = new ArrayList<>();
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
    List<a_2> i();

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
