/*
 * Wraps a native GIF decoder handle held in nativePtr and turns it into frames drawn into
 * caller-supplied bitmaps. open, loadFromStream or loadFromDescriptor fill nativePtr, imageSize
 * and bufferSize; seekToFrame and renderFrame then decode into a pooled, possibly down-sampled
 * renderBitmap and stretch it over the destination. currentFrame records which frame renderBitmap
 * holds, so consecutive frames decode incrementally. Methods that touch the native handle lock on
 * the instance, and recycle frees the handle and clears the cached state so a recycled instance
 * reports zero.
 */
package layout.mydrawbles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import androidx.annotation.IntRange;

import app.drawable.BitmapSizeUtils;
import app.drawable.ImageDownloaders;
import app.lorrelin.BitmapPool;
import app.gifdrawable.AbstractGifTiming;

import com.elrirel.data.MySize;
import com.elrirel.mode.MyImageManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.util.Map;

import pl.droidsonroids.gif.GifIOException;
import pl.droidsonroids.gif.FrameDecoder;

public final class GifInfoHandle extends AbstractGifTiming implements FrameDecoder {

    public static final BitmapFactory.Options OPTIONS = new BitmapFactory.Options();

    /**
     * Index of the frame currently decoded into renderBitmap; -1 means unknown, which forces a
     * full native seek on the next seekToFrame.
     */
    public int currentFrame = -1;


    /**
     * Current downsampling factor, 1 or less means no down sampling
     */
    public int sampleSize = 1;

    /**
     * Volatile so unsynchronized readers see the zero written by recycle() after the native handle is
     * freed.
     */
    public volatile long nativePtr;
    public String sourcePath;
    public final String tag = "GifInfoHandle";
    public MySize imageSize;
    /**
     * Set to 5 when the GIF has more than 200 frames and to 3 otherwise, each time a source is
     * opened.
     */
    public int bufferSize = 3;
    public boolean recycled = false;//是否已经资源释放
    /**
     * Pooled ARGB_8888 bitmap sized to the image divided by sampleSize; it is returned to
     * BitmapPool whenever the sample size changes or the handle is recycled.
     */
    public Bitmap renderBitmap;//渲染图片
    /**
     * Lazily cached result of the native frame count; null until first queried and reset to null
     * by recycle.
     */
    public Integer frameCount = null;


    public synchronized int getLoopCount2() {
        return getLoopCount(nativePtr);
    }


    /**
     * The value is clamped to at least 1. A changed factor makes renderBitmap the wrong size, so
     * it goes back to the pool and currentFrame is cleared before the native decoder receives the
     * new option.
     */
    public synchronized void setSampleSize(char sampleSize, boolean isBehindImage) {
        int _sampleSize = Math.max(1, sampleSize);
        if (_sampleSize != this.sampleSize) {
            BitmapPool.addToPool(renderBitmap);
            renderBitmap = null;
            currentFrame = -1;
        }
        setOptions(nativePtr, (char) _sampleSize, isBehindImage);
        this.sampleSize = _sampleSize;
    }

    @Override
    public synchronized void recycle() {
        free(nativePtr);
        if (renderBitmap != null) {
            BitmapPool.addToPool(renderBitmap);
            renderBitmap = null;
        }
        nativePtr = 0;
        currentFrame = -1;
        frameCount = null;
        imageSize = null;
        sampleSize = 1;
    }

    @Override
    public void open(String path, boolean isBehindImage) throws Exception {
        try {
            // A path without a recognised scheme but containing '/' is treated as a local file and
            // wrapped as a file URI; e.g. "/sdcard/a.gif" becomes a FILE scheme URI, while a bare
            // "a.gif" stays UNKNOWN and goes to the downloader.
            ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(path);//是否包含在文档中
            if (scheme == ImageDownloader.Scheme.UNKNOWN) {
                if (path.contains("/")) {
                    path = ImageDownloader.Scheme.FILE.wrap(path);
                }
                scheme = ImageDownloader.Scheme.ofUri(path);
            }
            sourcePath = path;
            // File URIs are cropped back to a plain path and opened directly; every other scheme
            // is fetched as a stream from the shared downloader.
            if ((scheme == ImageDownloader.Scheme.FILE)) {
                path = scheme.crop(sourcePath);
                nativePtr = openFile(path, isBehindImage);
                if (getNumberOfFrames() > 200)
                    bufferSize = 5;
                else
                    bufferSize = 3;
                imageSize = new MySize(getWidth(nativePtr), getHeight(nativePtr));
                return;
            } else {
                BaseImageDownloader downloader = ImageDownloaders.get();
                InputStream in = downloader.getStream(path, null);
                try {
                    loadFromStream(in, isBehindImage);
                } catch (Exception ex) {
                    AppLog.errorWithThrowable(tag, ex);
                    // On a stream failure the stream is closed and the exception rethrown; the
                    // outer catch then logs the path and recycles the partly opened handle.
                    in.close();
                    throw ex;
                }
            }
        } catch (Exception e) {
            AppLog.error(tag, "filepaht:%s", path);
            AppLog.errorWithThrowable(tag, e);
            recycle();
            throw e;
        }
    }

    @Override
    public synchronized int getNumberOfFrames() {
        if (frameCount != null)
            return frameCount;
        // Assignment and return in one step caches the native count for later calls.
        return frameCount = getNumberOfFrames(nativePtr);
    }

    @Override
    public void load(Map<String, Object> config) throws Exception {
    }

    @Override
    public synchronized int restoreSavedState(long[] savedState, Bitmap buffer) {
        return restoreSavedState(nativePtr, savedState, buffer);
    }

    @Override
    public void finalize() throws Throwable {
        try {
            recycle();
        } finally {
            super.finalize();
        }
    }

    @Override
    public synchronized long restoreRemainder() {
        return restoreRemainder(nativePtr);
    }

    @Override
    public synchronized int getDuration() {
        return getDuration(nativePtr);
    }

    @Override
    public synchronized int getHeight() {
        // Prefers the size captured at open time and falls back to the native query only when
        // imageSize has not been set.
        return imageSize == null ? getHeight(nativePtr) : imageSize.height;
    }

    @Override
    public synchronized int getWidth() {
        return imageSize == null ? getWidth(nativePtr) : imageSize.width;
    }

    @Override
    public synchronized int[] getFrameDurations() {
        return getFrameDurations(nativePtr);
    }

    @Override
    public synchronized void saveRemainder() {
        saveRemainder(nativePtr);
    }

    @Override
    public synchronized boolean isOpaque() {
        return isOpaque(nativePtr);
    }

    @Override
    public FrameDecoder copy() throws Exception {
        // Opens a second, independent native handle on the same source, always with isBehindImage
        // false, so the copy decodes separately from this instance.
        GifInfoHandle child = new GifInfoHandle();
        child.open(sourcePath, false);
        return child;
    }

    @Override
    public synchronized void seekToFrame(Bitmap buffer, long position) {
        // Without a native handle or known size nothing can be decoded, so the placeholder bitmap,
        // if one exists, is centered into buffer instead.
        if (nativePtr == 0 || imageSize == null) {
            Bitmap notExistImage = MyImageManage.getImageNotExistBitmap();
            if (notExistImage != null) {
                BitmapUtils.drawCentered(notExistImage, buffer);
            }
            return;
        }
        // prepareCanvas may change the sample size, which resets currentFrame, so currentFrame is
        // read only after it.
        final Bitmap canvas = prepareCanvas(buffer);
        // Clamps the request into the valid range; with 10 frames, position 50 becomes 9 and -3
        // becomes 0.
        int targetFrame = (int) Math.max(0, Math.min(position, getNumberOfFrames() - 1));
        int current = currentFrame;
        if (current != targetFrame) {
            // Only the frame directly after the decoded one is rendered incrementally; e.g.
            // currentFrame 3 and target 4 decodes one frame, while target 7, or currentFrame -1,
            // does a full native seek. The increment changes only the local copy.
            if (current < 0 || ++current != targetFrame) {
                seekToFrame(nativePtr, targetFrame, canvas, -1);
            } else {
                renderFrame(nativePtr, canvas);
            }
            // Throws IllegalStateException before currentFrame is updated, so a failed decode
            // leaves the old index untouched.
            checkNativeError();
            currentFrame = targetFrame;
        }
        // Runs even when the target was already decoded, reusing renderBitmap's contents without
        // touching the native decoder.
        drawScaledFrame(canvas, buffer);
    }

    @Override
    public int getFrameDuration(@IntRange(from = 0) int index) {
        synchronized (this) {
            if (nativePtr != 0) {
                // Bounds are checked against the native count, not the cached frameCount; a
                // recycled handle falls through and returns 0.
                if (index < 0 || index >= getNumberOfFrames(nativePtr)) {
                    throw new IndexOutOfBoundsException("Frame index is out of bounds");
                }
                return getFrameDuration(nativePtr, index);
            }
        }

        return 0;
    }

    @Override
    public String getType() {
        return "gif";
    }

    @Override
    public synchronized boolean isRecycled() {
        return nativePtr == 0;
    }

    @Override
    public synchronized int getCurrentFrameIndex() {
        return getCurrentFrameIndex(nativePtr);
    }

    @Override
    public Bitmap.Config getBitmapConfig() {
        // Opaque GIFs need no alpha channel, so the 16-bit config is offered; others defer to the
        // timing base class.
        if (isOpaque()) {
            // try rgb_565 first if opaque
            return Bitmap.Config.RGB_565;
        }
        return super.getBitmapConfig();
    }

    @Override
    public synchronized long[] getSavedState() {
        return getSavedState(nativePtr);
    }

    @Override
    public synchronized boolean reset() {
        // The native decoder rewinds, so the decoded-frame index is invalidated to force a full
        // seek next time.
        currentFrame = -1;
        return reset(nativePtr);
    }

    @Override
    public synchronized long renderFrame(Bitmap buffer) {
        // Returns -1 as the failure value when there is no handle or no destination.
        if (nativePtr == 0 || buffer == null) {
            return -1;
        }
        final Bitmap canvas = prepareCanvas(buffer);
        long renderResult = renderFrame(nativePtr, canvas);
        checkNativeError();
        drawScaledFrame(canvas, buffer);
        // The native decoder advanced by an unknown position relative to currentFrame, so it is
        // cleared and the next seekToFrame seeks fully.
        currentFrame = -1;
        return renderResult;
    }

    @Override
    public int renderFrameAt(long frameIndex, Bitmap bitmap) {
        seekToFrame(bitmap, frameIndex);
        // Always reports 0; failures surface as exceptions from seekToFrame.
        return 0;
    }

    public final void checkNativeError() {
        // Any nonzero native code is treated as a decode failure and reported with its number.
        int error = getNativeErrorCode(nativePtr);
        if (error != 0) {
            throw new IllegalStateException("GIF decode failed: " + error);
        }
    }


    public final Bitmap prepareCanvas(Bitmap destination) {
        final int targetWidth = imageSize.width;
        final int targetHeight = imageSize.height;
        // Picks a sample size from the image and destination dimensions and pushes it to the
        // decoder when it differs from the current one.
        final int preferredSampleSize = BitmapSizeUtils.computeInSampleSize(
                targetWidth, targetHeight, destination.getWidth(), destination.getHeight());
        if (preferredSampleSize != sampleSize) {
            setSampleSize((char) preferredSampleSize, false);
        }
        // Rounds up so no source pixel is lost; a 401x300 image with sample size 2 gives a 201x150
        // canvas.
        final int canvasWidth = BitmapSizeUtils.ceilDiv(targetWidth, preferredSampleSize);
        final int canvasHeight = BitmapSizeUtils.ceilDiv(targetHeight, preferredSampleSize);
        if (renderBitmap == null) {
            // Rejects canvases whose byte size exceeds the int range before asking the pool for
            // memory.
            if (BitmapSizeUtils.computeByteSize(canvasWidth, canvasHeight) > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("GIF dimensions are too large; choose a smaller export size");
            }
            renderBitmap = BitmapPool.obtainArgb8888(canvasWidth, canvasHeight);
            if (renderBitmap == null) {
                throw new IllegalStateException("Cannot allocate GIF decode canvas");
            }
        }
        return renderBitmap;
    }

    public final void drawScaledFrame(Bitmap source, Bitmap destination) {
        // Clearing first keeps transparent GIF pixels from blending over whatever the destination
        // held before.
        destination.eraseColor(Color.TRANSPARENT);
        // A null source rect stretches the whole decoded canvas over the full destination, undoing
        // the down-sampling.
        new Canvas(destination).drawBitmap(source, null,
                new Rect(0, 0, destination.getWidth(), destination.getHeight()),
                BitmapUtils.drawPaint);
    }

    public void loadFromDescriptor(FileDescriptor fd, long foffset, String path) throws GifIOException {
        // Descriptor sources are always opened with isBehindImage false; frame count and size are
        // then read the same way as for files.
        nativePtr = openFd(fd, foffset, false);
        sourcePath = path;
        if (getNumberOfFrames() > 200)
            bufferSize = 5;
        else
            bufferSize = 3;
        imageSize = new MySize(getWidth(nativePtr), getHeight(nativePtr));
    }

    public void loadFromStream(InputStream in, boolean isBehindImage) throws GifIOException {
        // The native stream opener requires mark support, so such streams are rejected before any
        // native work is done.
        if (!in.markSupported()) {
            throw new IllegalArgumentException("InputStream does not support marking");
        }
        nativePtr = openStream(in, isBehindImage);
        if (getNumberOfFrames() > 200)
            bufferSize = 5;
        else
            bufferSize = 3;
        imageSize = new MySize(getWidth(nativePtr), getHeight(nativePtr));
    }


    /**
     * @see FrameDecoder#getFrameDuration(int)
     */
    private static int getFrameDuration(long nativeInfoHandle, int index) { return GifDecodeNatives.getFrameDuration(nativeInfoHandle, index); }

    /**
     * @see FrameDecoder#getFrameDurations()
     */
    private static int[] getFrameDurations(long nativeInfoHandle) { return GifDecodeNatives.getFrameDurations(nativeInfoHandle); }

    /**
     * @see FrameDecoder#getNumberOfFrames()
     */
    private static int getNumberOfFrames(long nativeInfoHandle) { return GifDecodeNatives.getNumberOfFrames(nativeInfoHandle); }

    /**
     * @see FrameDecoder#getDuration()
     */
    private static int getDuration(long nativeInfoHandle) { return GifDecodeNatives.getDuration(nativeInfoHandle); }

    /**
     * @see FrameDecoder#getHeight()
     */
    private static int getHeight(long nativeInfoHandle) { return GifDecodeNatives.getHeight(nativeInfoHandle); }

    /**
     * @see FrameDecoder#getWidth()
     */
    private static int getWidth(long nativeInfoHandle) { return GifDecodeNatives.getWidth(nativeInfoHandle); }

    /**
     * Native loop count as stored in the GIF; exposed through getLoopCount2.
     */
    private static int getLoopCount(long nativeInfoHandle) { return GifDecodeNatives.getLoopCount(nativeInfoHandle); }

    /**
     * @see FrameDecoder#isOpaque()
     */
    private static boolean isOpaque(long nativeInfoHandle) { return GifDecodeNatives.isOpaque(nativeInfoHandle); }

    /**
     * @see FrameDecoder#reset()
     */
    private static boolean reset(long nativeInfoHandle) { return GifDecodeNatives.reset(nativeInfoHandle); }

    /**
     * Renders next frame in an existing bitmap.
     *
     * @param nativeInfoHandle native GIF data structure
     * @param frameBuffer      bitmap to render into
     * @see FrameDecoder#renderFrame(Bitmap)
     */
    private static long renderFrame(long nativeInfoHandle, Bitmap frameBuffer) { return GifDecodeNatives.renderFrame(nativeInfoHandle, frameBuffer); }

    /**
     * Frees native structure.
     *
     * @param nativeInfoHandle native GIF data structure
     */
    private static void free(long nativeInfoHandle) { GifDecodeNatives.free(nativeInfoHandle); }

    /**
     * Saves current animation state.
     *
     * @param nativeInfoHandle native GIF data structure
     */
    private static void saveRemainder(long nativeInfoHandle) { GifDecodeNatives.saveRemainder(nativeInfoHandle); }

    /**
     * @param nativeInfoHandle native GIF data structure
     * @see FrameDecoder#getSavedState()
     */
    private static long[] getSavedState(long nativeInfoHandle) { return GifDecodeNatives.getSavedState(nativeInfoHandle); }

    /**
     * @param nativeInfoHandle native GIF data structure
     * @see FrameDecoder#getCurrentFrameIndex()
     */
    private static int getCurrentFrameIndex(long nativeInfoHandle) { return GifDecodeNatives.getCurrentFrameIndex(nativeInfoHandle); }

    /**
     * @param nativeInfoHandle native GIF data structure
     * @see FrameDecoder#restoreRemainder()
     */
    private static long restoreRemainder(long nativeInfoHandle) { return GifDecodeNatives.restoreRemainder(nativeInfoHandle); }

    /**
     * @param nativeInfoHandle native GIF data structure
     * @param buffer           buffer to decode frame into
     * @param savedState       states of animation
     */
    private static int restoreSavedState(long nativeInfoHandle, long[] savedState, Bitmap buffer) { return GifDecodeNatives.restoreSavedState(nativeInfoHandle, savedState, buffer); }

    /**
     * Seeks to the frame in compressed GIF data and renders it into Bitmap out.
     *
     * @param nativeInfoHandle native GIF data structure
     * @param frameIndex       number of the frame to pick up
     * @param buffer           buffer to decode frame into
     * @param outputSurface    texture number to put decoded frame, or -1 if in-texture drawing is not available
     */
    private static void seekToFrame(long nativeInfoHandle, int frameIndex, Bitmap buffer, int outputSurface) { GifDecodeNatives.seekToFrame(nativeInfoHandle, frameIndex, buffer, outputSurface); }

    /**
     * Passes the sample size as a char together with the isBehindImage flag to the native decoder.
     */
    private static void setOptions(long nativeInfoHandle, char sampleSize, boolean isBehindImage) { GifDecodeNatives.setOptions(nativeInfoHandle, sampleSize, isBehindImage); }

    public static long openStream(InputStream inputStream, boolean isBehindImage) throws GifIOException { return GifDecodeNatives.openStream(inputStream, isBehindImage); }

    public static long openFd(FileDescriptor fileDescriptor, long offset, boolean isBehindImage) throws GifIOException { return GifDecodeNatives.openFd(fileDescriptor, offset, isBehindImage); }

    public static long openFile(String filePath, boolean isBehindImage) throws GifIOException { return GifDecodeNatives.openFile(filePath, isBehindImage); }

    /**
     * Zero means the last native operation succeeded; checkNativeError turns anything else into an
     * exception.
     */
    private static int getNativeErrorCode(long nativeInfoHandle) { return GifDecodeNatives.getNativeErrorCode(nativeInfoHandle); }
}
