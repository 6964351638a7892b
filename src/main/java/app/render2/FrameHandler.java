/*
 * Declares the callback that receives a rendered bitmap and its time.
 */
package app.render2;

import android.graphics.Bitmap;

public interface FrameHandler {
    void onFrame(Bitmap bitmap, long time);
}
