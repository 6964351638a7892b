package pl.droidsonroids.gif;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * Stand-in for the gif library's shortened frame-source type (pl.droidsonroids.gif.e_2) of the app's own
 * changed copy of android-gif-drawable, which no registry serves: the handle of a decoded animation made
 * abstract, so that GIF, WebP, bitmap, video and frame sequences play through one interface. Only the
 * members that the app's implementers override and its callers call.
 */
public interface e_2 {
    /** Frames per second (0 for one frame or none). */
    float a();

    /** Frees what the source holds. */
    void b();

    /** Opens the source at the path or URI. */
    void c(String path, boolean flag) throws Exception;

    /** Number of frames. */
    int d();

    /** Builds the source from the given description. */
    void e(Map<String, Object> infos) throws Exception;

    /** Restores a state saved by q() and renders it into the buffer. */
    int f(long[] savedState, Bitmap buffer);

    /** Restores the remainder saved by i(). */
    long g();

    int getDuration();

    int getHeight();

    int getWidth();

    /** The delay of each frame in milliseconds. */
    int[] h();

    /** Saves the remainder of the current frame. */
    void i();

    boolean isOpaque();

    /** A new source over the same content. */
    e_2 j() throws Exception;

    /** Renders the frame at the position into the buffer. */
    void k(Bitmap buffer, long position);

    /** The delay of the frame in milliseconds. */
    int l(int index);

    /** The type of the source ("gif", "webp", ...). */
    String m();

    /** Whether the source has been freed. */
    boolean n();

    /** Index of the current frame. */
    int o();

    /** The bitmap configuration that suits the frames. */
    Bitmap.Config p();

    /** The state to save. */
    long[] q();

    boolean reset();

    /** Index of the frame shown at the time (ms). */
    int r(long ms);

    /** Renders the next frame into the buffer and returns the delay until the one after it (ms), or -1. */
    long s(Bitmap buffer);

    /** Start time (ms) of the frame. */
    long t(int frameIndex);

    /** Renders the frame at the index into the bitmap. */
    int u(long frameIndex, Bitmap bitmap);
}
