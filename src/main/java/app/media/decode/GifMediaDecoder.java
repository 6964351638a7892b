/*
 * Serves an animated GIF through a native GIF handle, either as single frames sought on demand or
 * as a range of frames streamed to a FrameSink. The constructor normalizes the path and rejects
 * any path found in StringRegistry, which VideoMediaDecoder fills with paths it failed to open.
 * Frame rate, duration and the time-to-index mapping are all derived from the first frame's delay,
 * and the rate is cached after its first computation. release() and getThumbnail() synchronize on
 * the instance. requestFrames takes a FrameDecoder from the handle under that same monitor and
 * then decodes the range through it outside the monitor.
 */
package app.media.decode;

import android.graphics.Bitmap;

import app.album.StringRegistry;
import app.drawable.BitmapSizeUtils;
import app.lorrelin.BitmapPool;
import app.lorrelin.MediaSource2;

import com.elrirel.data.MySize;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.FileUtils;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import layout.mydrawbles.GifInfoHandle;

public class GifMediaDecoder implements MediaSource2 {
    public String path;
    public GifInfoHandle gifHandle;
    public ImageDownloader.Scheme scheme;
    /**
     * -1 marks the rate as not yet computed; any computed value, including 0, is reused
     * afterwards.
     */
    public float cachedFrameRate = -1;
    /**
     * Set while a requestFrames call runs; a second call made meanwhile returns at once without
     * decoding anything.
     */
    public volatile boolean decoding = false;
    public Object lock = new Object();

    public GifMediaDecoder(String path) throws Exception {
        try {
            scheme = ImageDownloader.Scheme.ofUri(path);
            // A string with no recognized scheme is taken as a local path and wrapped as a file
            // uri before normalizing.
            if (scheme == ImageDownloader.Scheme.UNKNOWN) {
                this.path = ImageDownloader.Scheme.FILE.wrap(path);
                scheme = ImageDownloader.Scheme.ofUri(this.path);
            } else {
                this.path = path;
            }
            this.path = normalizePath(this.path);
            // Paths that VideoMediaDecoder failed to open are added to this registry, and any
            // registered path is rejected here.
            if (StringRegistry.getInstance().contains(this.path) ) {
                throw new Exception("bad image file");
            }

            gifHandle = new GifInfoHandle();
            gifHandle.open(this.path, false);
        } catch (Exception ex) {
            // Any failure, the registry rejection included, frees a handle that may already be
            // allocated before the exception is rethrown.
            release();
            throw ex;
        }
    }

    @Override
    public float getFps() {
        if (cachedFrameRate >= 0) {
            return cachedFrameRate;
        }

        // A still or single-frame GIF reports 0 fps.
        if (getFrameCount() <= 1) {
            cachedFrameRate = 0;
            return 0;
        }

        int frameDelay = getFrameDelay(0);
        if (frameDelay <= 0) {
            // getDuration is frame count times the first delay.
            int totalDuration = getDuration();
            // With a zero first delay that product is also 0, so the rate falls to 0.
            if (totalDuration != 0) {
                cachedFrameRate = getFrameCount() / (totalDuration / 1000f);
            } else {
                cachedFrameRate = 0;
            }
        } else {
            // Example: a first-frame delay of 100 ms gives 10 fps.
            cachedFrameRate = 1000f / frameDelay;
        }

        return cachedFrameRate;
    }

    @Override
    public synchronized void release() {
        if (gifHandle != null) {
            gifHandle.recycle();
            gifHandle = null;
        }
    }

    @Override
    public void requestFrames(long from, long to, MySize preferSize, FrameSink sink) throws Exception {
        // The flag is tested and set under lock so that two callers cannot both start a range
        // decode.
        synchronized (lock) {
            if (decoding) {
                return;
            }
            decoding = true;
        }
        Bitmap frameBmp = null;
        pl.droidsonroids.gif.FrameDecoder frameDecoder = null;
        try {
            long start;
            long end;
            // The handle is checked and the frame range is computed under the same monitor that
            // release() uses, so disposal cannot race this setup.
            synchronized (this) {
                if (gifHandle == null || sink.isCancelled()) {
                    return;
                }
                // Example with 10 frames: from -3 and to -1 decode frames 0 to 9; from 4 and to 20
                // decode 4 to 9; from 12 returns at once.
                int frameCount = gifHandle.getNumberOfFrames();
                start = Math.max(0, from);
                if (start >= frameCount) {
                    return;
                }

                if (to < 0) {
                    end = frameCount - 1;
                } else {
                    end = Math.min(to, frameCount - 1);
                }

                if (end < start) {
                    return;
                }

                // Frames are decoded through the returned FrameDecoder outside the monitor, and it
                // is recycled in finally.
                frameDecoder = gifHandle.copy();
            }
            // Decoding happens at a subsampled size; ceilDiv rounds up, so a 501-pixel width with
            // sample size 2 gives 251.
            int sampleSize = BitmapSizeUtils.computeInSampleSize(frameDecoder.getWidth(), frameDecoder.getHeight(),
                    preferSize.width, preferSize.height);

            frameBmp = BitmapPool.obtainArgb8888(
                    BitmapSizeUtils.ceilDiv(frameDecoder.getWidth(), sampleSize),
                    BitmapSizeUtils.ceilDiv(frameDecoder.getHeight(), sampleSize));
            if (frameBmp == null) {
                throw new Exception("Failed to allocate GIF preview");
            }

            for (long index = start; index <= end && !sink.isCancelled(); ++index) {
                frameDecoder.seekToFrame(frameBmp, index);
                // Each frame is stretched to exactly preferSize, without keeping the aspect ratio;
                // frameBmp is reused as the decode target for every frame.
                Bitmap drawBmp = Bitmap.createScaledBitmap(frameBmp, preferSize.width, preferSize.height, true);
                //尺寸相同时会返回原图，需要复制一份交给sink
                if (drawBmp == frameBmp) {
                    drawBmp = frameBmp.copy(Bitmap.Config.ARGB_8888, false);
                }
                try {
                    if (!sink.isCancelled()) {
                        //交给sink后由sink负责回收
                        sink.onFrame(drawBmp, index, false);
                        continue;
                    }
                } catch (Throwable e) {
                    BitmapPool.addToPool(drawBmp);
                    throw e;
                }
                // Reached only when the sink was cancelled before taking the frame: the unused
                // bitmap goes back to the pool and the loop ends.
                BitmapPool.addToPool(drawBmp);
                break;
            }
        } finally {
            if (frameDecoder != null) {
                frameDecoder.recycle();
            }
            // frameBmp is still null if setup returned early or allocation failed; the flag is
            // cleared last so that a new request can start.
            BitmapPool.addToPool(frameBmp);
            synchronized (lock) {
                decoding = false;
            }
        }
    }

    @Override
    public int getFrameCount() {
        // Dereferences gifHandle, so this and the other size and timing getters throw a
        // NullPointerException after release().
        return gifHandle.getNumberOfFrames();
    }

    @Override
    public void dispose() {
        release();
    }

    @Override
    public int getDuration() {
        // The total duration in ms is estimated as frame count times the first frame's delay.
        int frameCount = getFrameCount();
        if (frameCount <= 1) {
            return 0;
        }

        int frameDelay = getFrameDelay(0);
        // Example: 10 frames with an 80 ms first delay give 800 ms.
        return frameCount * frameDelay;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public Bitmap getFrameAt(long at, MySize preferedSize) throws Exception {
        // The time offset in ms is mapped to a frame index, and getThumbnail then seeks to that
        // index.
        long index = frameIndexForTime(at);
        return getThumbnail(index, preferedSize);
    }

    @Override
    public int getHeight() {
        return gifHandle.getHeight();
    }

    @Override
    public int getWidth() {
        return gifHandle.getWidth();
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public synchronized Bitmap getThumbnail(long at, MySize preferSize) {
        Bitmap bitmap = null;
        if (getWidth() > 0 && getHeight() > 0) {
           // The frame is fitted inside preferSize; a GIF with a zero dimension yields null, and
           // so does a failed pool allocation.
           MySize size = BitmapUtils.fitInside(new MySize(getWidth(), getHeight()), preferSize.width, preferSize.height);
            bitmap = BitmapPool.obtainArgb8888(size.width, size.height);
            if (bitmap == null) {
                return bitmap;
            }
            // The frame index is narrowed to int for seeking.
            gifHandle.seekToFrame(bitmap, (int)at);
        }
        return bitmap;
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public int getFrameDelay(int frameIndex) {
        int frameDuration = gifHandle.getFrameDuration(frameIndex);
        return frameDuration;
    }

    /**
     * 标准化本地文件路径，获取的文件路径要么全是带file://前缀，要么都不带，这样便于在url中解析出本地文件路径
     *
     * @param path 本地路径，有可能不是标准的路径
     * @return 标准化后的路径
     */
    public String normalizePath(String path) {
        if (path != null) {
            if (path.startsWith("/")) {//本地全路径
                if (FileUtils.isReadableFile(path)) {
                    path = ImageDownloader.Scheme.FILE.wrap(path);
                }
            } else {
                ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(path);
                if ((scheme == ImageDownloader.Scheme.FILE)) {
                    // A file uri is cropped and rewrapped into one uniform form; an absolute path
                    // is wrapped only if it is readable; anything else is unchanged.
                    path = scheme.crop(path);
                    path = scheme.wrap(path);
                }
            }
        }
        return path;
    }

    public long frameIndexForTime(long offset) {
        float frameRate = getFps();
        // Stills and GIFs with no duration map to frame 0.
        if (frameRate <= 0 || getDuration() <= 0) {
            return 0;
        }

        float interval = 1000f / frameRate;
        // Example at 10 fps: the interval is 100 ms, so offset 250 rounds to frame 3, and any
        // offset past the end clamps to the last frame.
        long index = Math.round(offset / interval);
        if (index >= getFrameCount()) {
            index = getFrameCount() - 1;
        }
        return index;
    }
}
