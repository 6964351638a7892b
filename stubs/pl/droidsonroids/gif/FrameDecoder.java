package pl.droidsonroids.gif;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * Stand-in for the frame-decoder type (pl.droidsonroids.gif.FrameDecoder) of the app's own
 * changed copy of android-gif-drawable, which no registry serves: the handle of a decoded animation made
 * abstract, so that GIF, WebP, bitmap, video and frame sequences play through one interface. Only the
 * members that the app's implementers override and its callers call.
 */
public interface FrameDecoder {
    /** Frames per second (0 for one frame or none). */
    float getFps();

    /** Frees what the source holds. */
    void recycle();

    /** Opens the source at the path or URI. */
    void open(String path, boolean flag) throws Exception;

    /** Number of frames. */
    int getNumberOfFrames();

    /** Builds the source from the given description. */
    void load(Map<String, Object> infos) throws Exception;

    /** Restores a state saved by getSavedState() and renders it into the buffer. */
    int restoreSavedState(long[] savedState, Bitmap buffer);

    /** Restores the remainder saved by saveRemainder(). */
    long restoreRemainder();

    int getDuration();

    int getHeight();

    int getWidth();

    /** The delay of each frame in milliseconds. */
    int[] getFrameDurations();

    /** Saves the remainder of the current frame. */
    void saveRemainder();

    boolean isOpaque();

    /** A new source over the same content. */
    FrameDecoder copy() throws Exception;

    /** Renders the frame at the position into the buffer. */
    void seekToFrame(Bitmap buffer, long position);

    /** The delay of the frame in milliseconds. */
    int getFrameDuration(int index);

    /** The type of the source ("gif", "webp", ...). */
    String getType();

    /** Whether the source has been freed. */
    boolean isRecycled();

    /** Index of the current frame. */
    int getCurrentFrameIndex();

    /** The bitmap configuration that suits the frames. */
    Bitmap.Config getBitmapConfig();

    /** The state to save. */
    long[] getSavedState();

    boolean reset();

    /** Index of the frame shown at the time (ms). */
    int getFrameIndexAt(long ms);

    /** Renders the next frame into the buffer and returns the delay until the one after it (ms), or -1. */
    long renderFrame(Bitmap buffer);

    /** Start time (ms) of the frame. */
    long getFrameStartTime(int frameIndex);

    /** Renders the frame at the index into the bitmap. */
    int renderFrameAt(long frameIndex, Bitmap bitmap);
}
