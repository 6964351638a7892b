package pl.droidsonroids.gif;

/**
 * Stand-in for the animation type (pl.droidsonroids.gif.ScopedAnimation) of the app's own changed copy of
 * android-gif-drawable: an animation that FrameDecoderDrawable keeps in its registry, to pause, resume or free it.
 */
public interface ScopedAnimation {
    /** Whether it animates. */
    boolean isAnimating();

    /** Frees it. */
    void release();

    /** Starts (true) or stops (false) it. */
    void setAnimating(boolean animate);
}
