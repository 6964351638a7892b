/*
 * The contract for one effect: apply turns a bitmap into its effected form, given its element and
 * frame, getOutputSize predicts the resulting size, and clone gives a copy.
 */
package model;

import android.graphics.Bitmap;

import com.elrirel.data.MySize;

/**
 * An effect applied to a frame's bitmap (background, crop, erase ...).
 */
public interface FrameAction {
    String getName();

    /** Whether the effect changes the frame's size, so that the size must be computed again. */
    boolean changesSize();

    FrameAction clone();

    Bitmap apply(CollectionElement element, Bitmap bitmap, Frame frame);

    /** The size a frame of the given size has after this effect. */
    MySize getOutputSize(MySize originSize);
}
