package com.elrirel.natives;

import android.graphics.Bitmap;

import layout.matte.MaskImageOps;

/**
 * Stand-in for the app's missing native library (native-lib): the JNI entry points that the code calls
 * as NativeMethods.*. Only the members that callers use are here. The mask operations are the app's own
 * pixel logic and are done for real in Java (layout.matte.MaskImageOps); GrabCut is a whole segmentation
 * algorithm and stays a plain stand-in: it keeps no state and marks nothing.
 */
public class NativeMethods {

    // ---- HTTP (restored by the tools part after it overwrote this file by mistake; owner: data part) ----

    /** Plain pass-through: the native request/reply encoding is not available, the text goes as it is. */
    public static String encodeHttpRequest(String url, String data) {
        return data;
    }

    // ---- mask operations (real, in Java) ----

    public static void featherImage(Bitmap bitmap, int featherSize, int radius, boolean useGaussian) {
        MaskImageOps.feather(bitmap, featherSize, radius, useGaussian);
    }

    public static void dilateImage(Bitmap mask, int value) {
        MaskImageOps.dilate(mask, value);
    }

    public static void removeNoise(Bitmap bitmap, int noiseSize) {
        MaskImageOps.removeNoise(bitmap, noiseSize);
    }

    public static void reverseMaskImage(Bitmap mask, int maskColor) {
        MaskImageOps.reverseMask(mask, maskColor);
    }

    public static void copyImageWithMask(Bitmap src, Bitmap dst, Bitmap mask) {
        MaskImageOps.copyWithMask(src, dst, mask);
    }

    public static void setColorByMask(Bitmap target, int color, Bitmap mask, boolean useMaskAlpha) {
        MaskImageOps.setColorByMask(target, color, mask, useMaskAlpha);
    }

    public static void imageOrOp(Bitmap target, Bitmap other) {
        MaskImageOps.or(target, other);
    }

    public static boolean hasTransparentPixelInBitmap(Bitmap bitmap) {
        return MaskImageOps.hasTransparentPixel(bitmap);
    }

    // ---- GrabCut (plain stand-in) ----

    /** Plain stand-in: no segmentation runs; the result mask is left as given and no state is kept (0). */
    public static long grabCut(long handle, Bitmap image, Bitmap marks, Bitmap outMask, int maskColor) {
        return 0L;
    }

    /** Plain stand-in: there is no GrabCut state to free. */
    public static void finishGrabCut(long handle) {
    }

    /** Plain stand-in: GrabCut's probable-foreground seeds are not kept. */
    public static void setGrabcutPFG(Bitmap marks, Bitmap mask) {
    }
}
