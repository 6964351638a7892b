package pl.droidsonroids.gif;

/**
 * Stand-in for the shortened animation type (pl.droidsonroids.gif.g_2) of the app's own changed copy of
 * android-gif-drawable: an animation that b_2 keeps in its registry, to pause, resume or free it.
 */
public interface g_2 {
    /** Whether it animates. */
    boolean a();

    /** Frees it. */
    void b();

    /** Starts (true) or stops (false) it. */
    void c(boolean animate);
}
