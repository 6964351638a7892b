/*
 * onImageReleased passes back the bitmap that another user has taken over.
 */
package buffer;

import android.graphics.Bitmap;

/** Holds a shared bitmap buffer and is told when another user takes that buffer over. */
public interface ImageOwner {
    void onImageReleased(Bitmap bitmap);
}
