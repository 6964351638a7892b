/*
 * The contract for a sequence of frames played like a GIF. Frames are fetched by index, and
 * durations are read one at a time with getItemSize or all together with getItemSizes. renderPage
 * and renderLabeledPage draw one frame into a given bitmap, and callbacks added with addListener
 * are told through notifyListeners.
 */
package model;

import android.graphics.Bitmap;

import app.gif.frame.Callback;
import app.gifdrawable.FrameCycle;

/**
 * A sequence of timed frames that can be drawn one after another, like a GIF.
 */
public interface TimedItem {
    void addListener(Callback callback);

    void notifyListeners();

    /** Draws the frame centred into the bitmap. */
    void renderPage(Bitmap bitmap, Frame frame);

    /** Draws the frame with its index on it and returns its duration. */
    int renderLabeledPage(Bitmap bitmap, Frame frame);

    int getPageSpacing();

    int getWidth();

    int getHeight();

    /** The duration of the item at the position, 0 when there is none. */
    int getItemSize(int position);

    int[] getItemSizes();

    int getItemCount();

    Frame getFrame(int index);

    /** The frames currently played. */
    FrameCycle getPageRange();

    int getTotalSize();
}
