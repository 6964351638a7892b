/*
 * Rejects a null or immutable bitmap with an argument check, then has a native routine rewrite its
 * pixels in place using the threshold.
 */
package com.elrirel.utils;

import android.graphics.Bitmap;

import com.facebook.common.internal.Preconditions;
import com.elrirel.natives.NativeMethods;

public class BitmapUtils2 {

    public static void removeAlphaAbove(Bitmap bitmap, int threshold) {
        Preconditions.checkArgument(bitmap != null && bitmap.isMutable(), "bitmap is not null and must be mutable");
        NativeMethods.nativeRemovePixelAlphaLargerThan(bitmap, threshold);
    }
}
