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

    // ---- HTTP ----

    /** Plain pass-through: the native request/reply encoding is not available, the text goes as it is. */
    public static String encodeHttpRequest(String url, String data) {
        return data;
    }

    /** Plain stand-in: the native library's key for the saved sign-in file is not available; an empty one is used. */
    public static String getPassword() {
        return "";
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

    public static void drawImageOverOrignal(Bitmap dst, Bitmap src) {
        MaskImageOps.drawOver(dst, src);
    }

    public static void replaceNonTransparentColor(Bitmap bitmap, int color) {
        MaskImageOps.replaceVisibleColor(bitmap, color);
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

    // ---- bitmap operations of BitmapUtils (real, in Java: BitmapOps) ----

    public static boolean nativehasAnyTransparentPixelInBitmap(Bitmap bitmap) {
        return BitmapOps.hasTransparentPixel(bitmap);
    }

    /** Whether a pixel differs from the colour given as alpha, red, green, blue. */
    public static boolean nativeIsImageContainPixel(Bitmap bitmap, int a, int r, int g, int b) {
        return BitmapOps.containsPixelOtherThan(bitmap, a, r, g, b);
    }

    public static int nativeMaskBitmap(Bitmap src, Bitmap mask, int left, int top, int right, int bottom, boolean keep, int flags) {
        return BitmapOps.mask(src, mask, left, top, right, bottom, keep);
    }

    public static int nativeBlendTwoBitmap(Bitmap dst, Bitmap src, int left, int top, int width, int height, float alpha) {
        return BitmapOps.blend(dst, src, left, top, width, height, alpha);
    }

    public static void nativeEraseBitmapToTransparentColor(Bitmap bitmap, int left, int top, int width, int height) {
        BitmapOps.erase(bitmap, left, top, width, height);
    }

    /** Flood fill from the seed into the result (1-pixel margin); see BitmapOps.floodFill. */
    public static int nativeBorderTrace(Bitmap bitmap, Bitmap result, int lower, int upper, int seedX, int seedY, boolean opaqueOnly, int color) {
        return BitmapOps.floodFill(bitmap, result, lower, upper, seedX, seedY, opaqueOnly, color);
    }

    public static int[] nativegetNonTransparentRegionOfBitmap(Bitmap bitmap, int alphaThreshold, boolean unused) {
        return BitmapOps.opaqueRegion(bitmap, alphaThreshold);
    }

    // ---- file type and alpha (real, in Java; for FileTypeUtils, BitmapUtils2) ----

    /** The file type code of a file's first 16 bytes (see FileTypes). */
    public static int getFileTypeByFirst16Bytes(byte[] data) {
        return FileTypes.of(data);
    }

    /** Pixels whose alpha is above the threshold become fully opaque; their colour stays. */
    public static void nativeRemovePixelAlphaLargerThan(Bitmap bitmap, int threshold) {
        int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < px.length; i++) {
            if ((px[i] >>> 24) > threshold) px[i] |= 0xFF000000;
        }
        bitmap.setPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    // ---- video grabber (through the host's MediaMetadataRetriever: VideoFrames) ----

    public static long beginGraber(String path) {
        return VideoFrames.begin(path);
    }

    public static int getFrameCount(long handle) {
        return VideoFrames.frameCount(handle);
    }

    public static float getFrameRate(long handle) {
        return VideoFrames.frameRate(handle);
    }

    /** Duration in seconds. */
    public static float getTotalDuration(long handle) {
        return VideoFrames.durationMs(handle) / 1000f;
    }

    public static long getVideoDurationMs(long handle) {
        return VideoFrames.durationMs(handle);
    }

    public static int[] getVideoSize(long handle) {
        return VideoFrames.size(handle);
    }

    /** The host's retriever starts every video at 0. */
    public static long getVideoStartTime(long handle) {
        return 0;
    }

    public static int grabFrame(long handle, Bitmap target, long timeMs, boolean accurate) {
        return VideoFrames.grab(handle, target, timeMs, accurate);
    }

    /** The retriever's frames carry no alpha. */
    public static boolean graber_hasAlpha(long handle) {
        return false;
    }

    public static boolean graber_hasAudio(long handle) {
        return VideoFrames.hasAudio(handle);
    }

    public static boolean graber_hasImage(long handle) {
        return VideoFrames.hasVideo(handle);
    }

    public static void stopGraber(long handle) {
        VideoFrames.stop(handle);
    }

    // ---- WebP decoder (container read in Java, frames decoded by the host: WebpFrames) ----

    /** Opens the WebP file; 0 when it cannot be read. Only-bounds opening decodes everything too. */
    public static long openWebpFile(String path, boolean justBounds) {
        return WebpFrames.openFile(path);
    }

    public static long openByteArray(byte[] data, boolean justBounds) {
        return WebpFrames.openBytes(data);
    }

    public static void free(long handle) {
        WebpFrames.free(handle);
    }

    public static int getNumberOfFrames(long handle) {
        return WebpFrames.frameCount(handle);
    }

    public static int getWidth(long handle) {
        return WebpFrames.width(handle);
    }

    public static int getHeight(long handle) {
        return WebpFrames.height(handle);
    }

    public static int getDuration(long handle) {
        return WebpFrames.duration(handle);
    }

    public static int[] getFrameDurations(long handle) {
        return WebpFrames.durations(handle);
    }

    public static int getFrameDuration(long handle, int index) {
        return WebpFrames.duration(handle, index);
    }

    public static boolean isOpaque(long handle) {
        return WebpFrames.opaque(handle);
    }

    public static boolean reset(long handle) {
        return WebpFrames.reset(handle);
    }

    public static int getCurrentFrameIndex(long handle) {
        return WebpFrames.currentIndex(handle);
    }

    /** Renders the next frame into the bitmap and returns its delay (ms). */
    public static long renderFrame(long handle, Bitmap bitmap) {
        return WebpFrames.renderNext(handle, bitmap);
    }

    /** Renders the frame into the bitmap; every frame is kept composed, so the start frame is not needed. */
    public static void seekToFrame(long handle, int frame, Bitmap bitmap, int startFrame) {
        WebpFrames.seek(handle, frame, bitmap);
    }

    public static void saveRemainder(long handle) {
        WebpFrames.saveRemainder(handle);
    }

    public static long restoreRemainder(long handle) {
        return WebpFrames.restoreRemainder(handle);
    }

    // ---- GIF encoding (real, in Java: GifWriter) ----

    /** Opens a GIF file to write frames of the size into, looping quality times (0: forever); 0 when it cannot be opened. */
    public static long beginGifWithSize(int width, int height, int quality, long backgroundColor, String tempPath, boolean useAlpha, int firstFrameDelay) {
        return GifWriter.begin(width, height, quality, backgroundColor, tempPath, useAlpha);
    }

    /** Adds a frame shown for the delay (ms). Every frame is written whole, so the dirty flag changes nothing. */
    public static void encodeGifFrame(long handle, Bitmap image, int delay, boolean dirty) {
        GifWriter.frame(handle, image, delay);
    }

    /** Ends the GIF and closes its file. */
    public static void finishEncodeGif(long handle) {
        GifWriter.finish(handle);
    }

    // ---- animated WebP writing (real, in Java: AnimatedWebpWriter; used by app.matte.CutoutFragment) ----

    /** Opens an animated WebP file of the size; 0 when it cannot be opened. */
    public static long webp_create(int width, int height, String path) {
        return AnimatedWebpWriter.create(width, height, path);
    }

    /** Adds a frame shown for the duration (ms). */
    public static void webp_addFrame(long handle, Bitmap frame, int durationMs) {
        AnimatedWebpWriter.frame(handle, frame, durationMs);
    }

    /** Ends the file (the last frame shown for lastDurationMs) and closes it. */
    public static void webp_finish(long handle, int lastDurationMs) {
        AnimatedWebpWriter.finish(handle, lastDurationMs);
    }

    // ---- audio decoding (through the host's MediaExtractor: AudioTracks) ----

    public static long audioDecode_open(String path) {
        return AudioTracks.open(path);
    }

    public static long audioDecode_getTotalTime(long handle) {
        return AudioTracks.totalTime(handle);
    }

    public static long audioDecode_getStartTime(long handle) {
        return AudioTracks.startTime(handle);
    }

    public static void audioDecode_close(long handle) {
        AudioTracks.close(handle);
    }

    // ---- geometry for the 3D layers ----

    /** Signed angle in radians from the vector (x1, y1) to the vector (x2, y2), in -PI..PI. */
    public static float vectorCrossDegree(float x1, float y1, int x2, int y2) {
        double cross = x1 * y2 - y1 * x2;
        double dot = x1 * x2 + y1 * y2;
        return (float) Math.atan2(cross, dot);
    }

    /**
     * Plain stand-in: the native triangulator/extruder (9 floats a vertex: position, normal, uv, plane)
     * is not available; it builds no mesh and returns an empty vertex buffer.
     */
    public static float[] triangluateAndExtrudePolygons(int[][] polygons, float thickness, float frontOffset,
                                                        float sideHeight, int[] frontRect, int[] leftRect,
                                                        int[] rightRect, int[] topRect, int[] bottomRect,
                                                        float[] angles, boolean[] faceEnabled, boolean withBorder) {
        return new float[0];
    }
}
