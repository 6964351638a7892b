/*
 * Callback that receives decoded frames and reports whether a decoder should stop.
 */
package app.media.decode;

import android.graphics.Bitmap;

public interface FrameSink {
    public boolean isCancelled();
    public void onFrame(Bitmap bitmap, long frameIndex, boolean isFinal);
    public boolean isFrameReady(long from);
}
