/*
 * Serves an animated WebP through NativeWebpDrawable, either one frame sought by index or a range
 * streamed to a FrameSink. getFrameCount does not ask the drawable but derives the count from the
 * total duration divided by the first frame's delay. The fps and the time-to-index mapping build
 * on that count, and these values are cached in fields with sentinel defaults. requestFrames
 * renders sequentially from the first frame through a FrameDecoder taken from the drawable and
 * emits only the requested range. Only one such decode runs at a time.
 */
package app.media.decode;

import android.graphics.Bitmap;

import app.drawable.NativeWebpDrawable;
import app.lorrelin.BitmapPool;
import app.lorrelin.MediaSource2;

import com.elrirel.data.MySize;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.FileUtils;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class WebpMediaDecoder implements MediaSource2 {
    public String path;
    public NativeWebpDrawable webpDecoder;
    public ImageDownloader.Scheme scheme;
    /**
     * 0 means not yet computed, so a division that yields 0 is recomputed on each call.
     */
    public int cachedFrameCount = 0;
    /**
     * -1 marks the duration as not yet read from the drawable.
     */
    public int cachedDurationMs = -1;
    public float cachedFrameRate = -1;
    public volatile boolean decoding = false;
    public Object lock = new Object();

    public WebpMediaDecoder(String path) throws Exception {
        scheme = ImageDownloader.Scheme.ofUri(path);
        // A string with no recognized scheme is treated as a local path and wrapped as a file uri.
        if (scheme == ImageDownloader.Scheme.UNKNOWN) {
            this.path = ImageDownloader.Scheme.FILE.wrap(path);
            scheme = ImageDownloader.Scheme.ofUri(this.path);
        } else {
            this.path = path;
        }
        this.path = normalizePath(this.path);

        webpDecoder = new NativeWebpDrawable();
        webpDecoder.open(this.path, false);
    }

    @Override
    public float getFps() {
        if (cachedFrameRate >= 0) {
            return cachedFrameRate;
        }

        // One frame or fewer gives 0 fps; a 1000 ms animation with a 100 ms first delay counts 10
        // frames and gets 10 fps.
        if (getFrameCount() <= 1) {
            cachedFrameRate = 0;
            return 0;
        }

        int frameDelay = getFrameDelay(0);
        if (frameDelay <= 0) {
            int totalDuration = getDuration();
            if (totalDuration != 0) {
                cachedFrameRate = getFrameCount() / (totalDuration / 1000f);
            } else {
                cachedFrameRate = 0;
            }
        } else {
            cachedFrameRate = 1000f / frameDelay;
        }

        return cachedFrameRate;
    }

    @Override
    public void release() {
        if (webpDecoder != null) {
            webpDecoder.recycle();
            webpDecoder = null;
        }
    }

    @Override
    public void requestFrames(long from, long to, MySize preferSize, FrameSink sink) throws Exception {
        try {
            synchronized (lock) {
                // A call made while another range decode is running returns without decoding
                // anything.
                if (decoding) {
                    return;
                }
                decoding = true;
            }
            pl.droidsonroids.gif.FrameDecoder frameDecoder = webpDecoder.copy();
            try {
                // from is raised to 0 if negative, a start past the last frame ends the call, and
                // a negative to means through the last frame.
                if (from < 0) {
                    from = 0;
                } else if (from >= webpDecoder.getNumberOfFrames()) {
                    decoding = false;
                    return;
                }

                if (to < 0) {
                    to = webpDecoder.getNumberOfFrames() - 1;
                }

                // Frames are rendered at the full image size into one bitmap and scaled separately
                // for the sink.
                Bitmap frameBmp = BitmapPool.obtainArgb8888(getWidth(), getHeight());
                if (frameBmp == null) {
                    throw new Exception("Failed to allocate bitmap");
                }

                //从第一帧开始顺序解码，from之前的帧不输出
                for (long index = 0; index <= to && !sink.isCancelled(); ++index) {
                    frameDecoder.renderFrame(frameBmp);
                    // Example: from 5 and to 7 render frames 0 to 7 but hand only 5, 6 and 7 to
                    // the sink.
                    if (index < from) {
                        continue;
                    }
                    // Each emitted frame is a bitmap scaled to preferSize by BitmapUtils.
                    Bitmap drawBmp = BitmapUtils.scaleBitmap(frameBmp, preferSize.width, preferSize.height);
                    sink.onFrame(drawBmp, index, false);
                }
            } finally {
                frameDecoder.recycle();
            }
        } catch (Exception e) {
            // Errors are logged, not thrown, and the flag is cleared below on both the normal and
            // the failing path.
            AppLog.logException("WebpMediaDecode", e);
        }
        decoding = false;
    }

    @Override
    public int getFrameCount() {
        if (cachedFrameCount > 0) {
            return cachedFrameCount;
        }

        int frameDelay = getFrameDelay(0);
        // A first delay of 0 reports one frame without caching it.
        if (frameDelay == 0) {
            return 1;
        }

        // Example: 1000 ms with a 100 ms first delay gives 10; integer division drops a partial
        // frame, so 1050 ms also gives 10.
        cachedFrameCount = getDuration() / frameDelay;
        return cachedFrameCount;
    }

    @Override
    public void dispose() {
        release();
    }

    @Override
    public int getDuration() {
        if (cachedDurationMs >= 0) {
            return cachedDurationMs;
        }
        cachedDurationMs = webpDecoder.getDuration();
        return cachedDurationMs;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public Bitmap getFrameAt(long at, MySize preferedSize) throws Exception {
        long index = frameIndexForTime(at);
        return getThumbnail(index, preferedSize);
    }

    @Override
    public int getHeight() {
        return webpDecoder.getHeight();
    }

    @Override
    public int getWidth() {
        return webpDecoder.getWidth();
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public synchronized Bitmap getThumbnail(long at, MySize preferSize) {
        Bitmap bitmap = null;
        // The image is fitted inside preferSize; a failed pool allocation returns null.
        MySize size = BitmapUtils.fitInside(new MySize(getWidth(), getHeight()), preferSize.width, preferSize.height);
        bitmap = BitmapPool.obtainArgb8888(size.width, size.height);
        if (bitmap == null) {
            return bitmap;
        }
        // The index is narrowed to int for seeking.
        webpDecoder.seekToFrame(bitmap, (int)at);
        return bitmap;
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public int getFrameDelay(int frameIndex) {
        int frameDuration = webpDecoder.getFrameDuration(frameIndex);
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
        if (frameRate <= 0 || getDuration() <= 0) {
            return 0;
        }

        float interval = 1000f / frameRate;
        // Example at 10 fps: offset 250 ms gives round(2.5) = frame 3, clamped to the last derived
        // frame.
        int index = Math.round(offset / interval);
        if (index >= getFrameCount()) {
            index = getFrameCount() - 1;
        }
        return index;
    }
}
