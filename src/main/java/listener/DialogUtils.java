/*
 * A single callback carrying both ends of the range and the play position in one call.
 */
package listener;

/**
 * Told how far the video has played within the selected range: the range's two ends and the
 * play position, all on the 0..100 scale.
 */
public interface DialogUtils {
    void updateProgress(int leftProgressValue, int rightProgressValue, float videoProgressPixel);
}
