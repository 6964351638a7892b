package editor;

import android.graphics.Bitmap;

/**
 * A frame whose rendered picture the editor can show for a moment over the current item.
 */
public interface ColorFrame {
    /** The frame's rendered bitmap (the small one when small is true), or null if there is none. */
    Bitmap getBitmap(boolean small);
}
