// Stand-in for Google Filament (a native 3D renderer that this build does not serve). Plain: it keeps
// what the app hands it (sizes, buffers, parameters) so the 3D code runs, and renders nothing.
package com.google.android.filament.android;

import android.graphics.Bitmap;

import com.google.android.filament.Engine;
import com.google.android.filament.Texture;

/** Uploads a bitmap into a texture level. */
public class TextureHelper {
    /**
     * Only the bitmap is checked; no pixels reach the texture, unlike Filament's upload.
     */
    public static void setBitmap(Engine engine, Texture texture, int level, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new IllegalArgumentException("no bitmap to upload");
        }
    }
}
