package pl.droidsonroids.gif;

/**
 * Helper for the stand-in of the app's GIF natives (layout.mydrawbles.GifDecodeNatives): the served
 * android-gif-drawable makes its GifIOException only inside its own package, as its natives do.
 */
public final class GifErrorCodes {
    private GifErrorCodes() {
    }

    /** The exception for the library's error code (GifError). */
    public static GifIOException exception(int code) {
        return GifIOException.fromCode(code);
    }
}
