/*
 * The contract for a single frame. A frame reports its id, size, url and index, and it draws
 * itself onto a canvas through drawWithBackground or drawFresh, from either the small or the
 * full-size bitmap. It carries a list of FrameAction effects and render listeners. Its source
 * bitmap comes from loadBitmap, which defers to renderBitmap by default. Timing is set through
 * scaleSize, either directly or through setSpeedSetting.
 */
package model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import app.gif.frame.RenderListener;

/**
 * One frame of a frame collection: a source bitmap plus its effects.
 */
public interface Frame {
    String getId();

    int getWidth();

    int getHeight();

    /** The frame with all its effects applied. */
    Bitmap getBitmap(boolean small);

    void setBackgroundColor(int color);

    /** Draws the small bitmap fitted into dst over the background colour; returns the duration, -1 if nothing was drawn. */
    int drawWithBackground(Canvas canvas, Bitmap src, Rect dst, Matrix matrix);

    /** Draws the full-size bitmap fitted into dst over the background colour; returns the duration, -1 if nothing was drawn. */
    int drawFresh(Canvas canvas, Bitmap src, Rect dst, Matrix matrix);

    /** A copy of this frame that belongs to the given owner. */
    Frame copy(CollectionElement owner);

    String getUrl();

    /** The frame's place in its collection. */
    int getIndex();

    void setIndex(int index);

    int getRotation();

    /** How long the frame shows, in ms (a multiple of 10). */
    int computeDegrees();

    /** Sets how long the frame shows, at its current speed. */
    void scaleSize(float duration);

    /** The play speed of the frame. */
    float getScale();

    void setScale(float speed);

    /** The background colour, the latest background effect's if there is one. */
    int getEffectColor();

    void addEffect(FrameAction effect);

    void removeEffect(FrameAction effect);

    void addListener(RenderListener listener);

    void removeListener(RenderListener listener);

    /** The source bitmap before any effect; frames that make theirs themselves do it in renderBitmap. */
    default Bitmap loadBitmap(boolean small) {
        // An implementation that overrides neither method gets renderBitmap's null here too, so
        // callers of loadBitmap must handle null.
        return renderBitmap(small);
    }

    /** Makes the source bitmap; null for a frame that has none (a text frame draws itself). */
    default Bitmap renderBitmap(boolean orig) {
        return null;
    }

    /** Shows the frame for the delay of the speed setting. */
    default void setSpeedSetting(speed.SpeedSetting setting) {
        // The setting's delay becomes the duration passed to scaleSize, so the frame's current
        // speed still applies to it.
        scaleSize(setting.getDelay());
    }
}
