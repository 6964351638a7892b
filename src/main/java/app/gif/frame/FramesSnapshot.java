/*
 * An immutable pair; the bitmap is kept as given, not copied, so its owner's recycling affects it.
 */
package app.gif.frame;

import android.graphics.Bitmap;

import model.TimedItem;

/**
 * The frames of a range taken out as a timed item of their own, with the picture that stands for
 * them (null when none has been drawn).
 */
public class FramesSnapshot {
    public final TimedItem frames;
    public final Bitmap cover;

    public FramesSnapshot(TimedItem frames, Bitmap cover) {
        this.frames = frames;
        this.cover = cover;
    }
}
