/*
 * Records where one character sits in a text layout and derives its glyph box from the cell's
 * horizontal extent and the vertical metrics around the baseline. The copy constructor clones the
 * char array and the rect, so a copy can be changed without touching the original.
 */
package com.airbnb.lottie.sellelix;

import android.graphics.Rect;

/**
 * Where one character (cluster) of a text layout sits: its line, its cell on the line, the
 * baseline and the font's ascent and descent.
 */
public class CharInfo {
    public char[] tempChar;
    public int lineno;
    public Rect rc = new Rect();
    public int baseline;
    public float asent;
    public float desent;

    public CharInfo() {
    }

    public CharInfo(CharInfo other) {
        tempChar = other.tempChar == null ? null : other.tempChar.clone();
        lineno = other.lineno;
        rc = new Rect(other.rc);
        baseline = other.baseline;
        asent = other.asent;
        desent = other.desent;
    }

    /** The glyph's box: the cell's width, from ascent to descent around the baseline. */
    public Rect charMinBounds() {
        // asent is added, not subtracted, so the top lies above the baseline only when asent is
        // negative; floor and ceil round outward so fractional metrics stay covered. Example:
        // baseline 100, asent -20.5 and desent 5.2 give top 79 and bottom 106.
        return new Rect(rc.left, (int) Math.floor(baseline + asent), rc.right, (int) Math.ceil(baseline + desent));
    }

    /** The rect the character is drawn in on the text's canvas. */
    public Rect toTextDrawRect() {
        return charMinBounds();
    }
}
