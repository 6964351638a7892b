/*
 * Subclasses receive frames one at a time, each with its own duration, and are then finished; both
 * calls report a boolean.
 */
package app.gifdrawable;

import android.graphics.Bitmap;

/**
 * An encoder that takes frames with their delays and finishes into a file.
 */
public abstract class GifEncoderBase {
    public abstract boolean addFrame(Bitmap bitmap, int duration);

    public abstract boolean finish();
}
