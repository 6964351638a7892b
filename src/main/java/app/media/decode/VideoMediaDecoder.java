/*
 * Decodes frames of a local video file through VideoGrabber. The constructor strips any uri
 * scheme, opens a reader and caches the size, frame count, duration and frame rate. On failure it
 * registers most failing paths so that GifMediaDecoder refuses them. getThumbnail converts a frame
 * index to a time, and getFrameAt grabs one frame from the shared reader, reopening it after
 * release(). requestFrames opens a separate reader and drains a queue of pending time ranges,
 * streaming each grabbed frame to the sink. Failed grabs are posted as BadFrame events on the
 * EventBus.
 */
package app.media.decode;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;

import app.album.StringRegistry;
import app.lorrelin.BitmapPool;
import app.lorrelin.EventBus;
import app.lorrelin.MediaSource2;
import app.lorrelin.TraceSection;

import com.elrirel.data.MySize;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.Md5Utils;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import media.VideoGrabber;

public class VideoMediaDecoder implements MediaSource2 {
    public String path;
    public VideoGrabber videoReader;
    public MySize videoSize;
    public int frameCount;
    /**
     * Milliseconds per frame, 1000 / frameRate; at 25 fps this is 40.
     */
    public float frameIntervalMs;
    public float frameRate;
    public int durationMs;
    /**
     * Time ranges in ms waiting for requestFrames; the call that finds the list empty does the
     * decoding, and later calls only append to it.
     */
    public List<Pair<Long, Long>> pendingRanges = new ArrayList<Pair<Long, Long>>();
    public TraceSection predecodeQueue = new TraceSection("video predecode");
    public String fileKey;

    public VideoMediaDecoder(String path) {
        try {
            ImageDownloader.Scheme protocol = ImageDownloader.Scheme.ofUri(path);
            // A recognized scheme is cropped off first, so only a path that names a readable local
            // file passes the check below.
            if (protocol != ImageDownloader.Scheme.UNKNOWN) {
                path = protocol.crop(path);
            }

            this.path = path;
            if (!FileUtils.isReadableFile(this.path)) {
                throw new IllegalStateException("File not exist," + this.path);
            }
            fileKey = Md5Utils.md5OfFileLimited(this.path, true);
            videoReader = new VideoGrabber(this.path);
            videoSize = videoReader.getVideoSize();
            frameCount = videoReader.getFrameCount();
            durationMs = (int)videoReader.getTotalDuration();
            frameRate = videoReader.getFrameRate();
            frameIntervalMs = 1000f / frameRate;
        } catch (Exception ex) {
            if (!TextUtils.equals("bad image file", ex.getMessage())) {
                // Any failure other than "bad image file" marks the path as bad, so
                // GifMediaDecoder will reject it later; it is kept as the file uri that
                // GifMediaDecoder looks up.
                StringRegistry.getInstance().add(ImageDownloader.Scheme.FILE.wrap(this.path));
            }
            throw ex;
        }
    }

    @Override
    public float getFps() {
        return frameRate;
    }

    @Override
    public synchronized void release() {
        if (videoReader != null) {
            videoReader.release();
            videoReader = null;
        }
    }

    @Override
    public void requestFrames(long from, long to, final MySize preferSize, final FrameSink sink) throws Exception {
        // Example: from 1000 ms at 30 fps gives to = 1000 + 33.3 × 30, truncated to 1999 ms, then
        // clamped to the duration.
        if (to < from) {
            //未指定有效的结束位置时，默认取从from开始的30帧
            to = (long)(from + frameIntervalMs * 30);
            //如果to超出了，截取为剩余的最长范围
            if (to > getDuration()) {
                to = getDuration();
            }
        }
        synchronized (pendingRanges) {
            for (Pair<Long, Long> range : pendingRanges) {
                // A request lying wholly inside a queued range is dropped; ranges that only
                // overlap are still queued.
                if (range.first <= from && range.second >= to) {
                    AppLog.error("VideoMediaDecode", "Already preloads for range:%d,%d", from, to);
                    //已经有在预加载了
                    return;
                }
            }

            pendingRanges.add(new Pair<Long, Long>(from, to));
            if (pendingRanges.size() > 1) {
                //已经在预加载中，新范围由正在解码的调用处理
                return;
            }
        }

        // One pooled bitmap, sized to fit inside preferSize, is reused for every grabbed frame.
        final MySize scaledSize = BitmapUtils.fitInside(videoSize, preferSize.width, preferSize.height);

        AppLog.error("VideoMediaDecode", "Start to decode...");
        final Bitmap bitmap = BitmapPool.obtainRgb565(scaledSize.width, scaledSize.height);
        // The range decode uses its own reader, leaving videoReader to getFrameAt; this reader and
        // the bitmap are released in finally.
        VideoGrabber reader = new VideoGrabber(path);
        try {
            while (true) {
                System.currentTimeMillis();
                long frameIndex = from;
                long timeOffset = from;
                synchronized (pendingRanges) {
                    // Each pass takes the oldest queued range, and the loop ends only when the
                    // queue is empty, which includes ranges added by other callers during
                    // decoding.
                    if (pendingRanges.size() < 1) {
                        break;
                    }
                    Pair<Long, Long> range = pendingRanges.get(0);
                    pendingRanges.remove(0);
                    from = range.first;
                    to = range.second;
                    timeOffset = from;
                    // frameIndex and timeOffset start equal and advance by the same step, so the
                    // index handed to the sink is the same millisecond offset.
                    frameIndex = from;
                }

                while (true) {
                    if (sink.isCancelled()) {
                        break;
                    }

                    // The bitmap is cleared before each grab so that no pixels from the previous
                    // frame remain where the grab writes nothing.
                    bitmap.eraseColor(0);
                    int ret = reader.grabFrame(bitmap, timeOffset, true);
                    // A nonzero result counts as a bad frame and is posted with the url, the index
                    // and whether the result was -1024, which the event calls isEOF.
                    if (ret != 0) {
                        Map<String, Object> data = new HashMap<>();
                        data.put("url", path);
                        data.put("frameindex", frameIndex);
                        data.put("isEOF", ret == -1024);
                        EventBus.post("BadFrame", data);
                        if (ret != -1024) {
                            // On a bad frame both offsets advance, so the frame is skipped.
                            timeOffset += frameIntervalMs;
                            frameIndex += frameIntervalMs;
                            if (timeOffset <= to) {
                                continue;
                            }
                        } else {
                            // On end of stream the range ends; the bitmap is pooled in finally.
                        }
                    } else {
                        // The sink receives the same bitmap for every frame; the next grab
                        // overwrites it, and it returns to the pool when decoding ends.
                        sink.onFrame(bitmap, frameIndex, false);
                        timeOffset += frameIntervalMs;
                        frameIndex += frameIntervalMs;
                        // The range is inclusive: with from 0, to 100 and a 40 ms interval, frames
                        // at 0, 40 and 80 are grabbed.
                        if (timeOffset <= to) {
                            continue;
                        }
                    }
                    break;
                }
                System.currentTimeMillis();
            }
        } finally {
            BitmapPool.addToPool(bitmap);
            reader.release();
        }
    }

    @Override
    public int getFrameCount() {
        return frameCount;
    }

    @Override
    public void dispose() {
        release();
    }

    @Override
    public int getDuration() {
        return durationMs;
    }

    @Override
    public boolean isAnimated() {
        return videoReader.hasAudio() && !videoReader.hasImage();
    }

    @Override
    public synchronized void finalize() throws Throwable {
        super.finalize();
        // Releases the reader if the object is collected without release() having been called.
        release();
    }

    @Override
    public Bitmap getFrameAt(long at, MySize preferedSize) throws Exception {
        if (videoReader == null) {
            // A reader released by release() is reopened on demand here.
            videoReader = new VideoGrabber(path);
        }

        if (videoSize.width == 0 || videoSize.height == 0) {
            AppLog.error("VideoMediaDecode", "video size is 0");
            return null;
        }

        Bitmap bitmap = null;
        long position;
        // A time at or past the end is moved back by one frame interval: a 10000 ms video at 25
        // fps is grabbed at 9960 ms.
        if (durationMs > 0 && at >= durationMs) {
            position = Math.round(durationMs - frameIntervalMs);
            AppLog.error("VideoMediaDecode", "grab video at %d, totalduration:%d,so use newpos:%d", at, durationMs, position);
        } else {
            position = at;
        }
        // The cache is tried only for videos without alpha; decodeCachedFrame returns null, so the
        // grab below runs.
        if (!videoReader.hasAlpha()) {
            //先尝试从缓存中取帧
            bitmap = decodeCachedFrame(position, preferedSize);
            if (bitmap != null) {
                return bitmap;
            }
        }

        MySize scaledSize = BitmapUtils.fitInside(videoSize, preferedSize.width, preferedSize.height);
        if (scaledSize.width == 0 || scaledSize.height == 0) {
            //缩放后尺寸无效时使用视频原始尺寸
            scaledSize.width = videoSize.width;
            scaledSize.height = videoSize.height;
        }
        bitmap = BitmapPool.obtainArgb8888(scaledSize.width, scaledSize.height);

        // On success the caller owns the bitmap; on failure it goes back to the pool, a BadFrame
        // event is posted with the requested time, and null is returned.
        int ret = videoReader.grabFrame(bitmap, position, true);
        if (ret == 0) {
            return bitmap;
        }
        BitmapPool.addToPool(bitmap);
        Map<String, Object> data = new HashMap<>();
        data.put("url", path);
        data.put("frameindex", at);
        data.put("isEOF", ret == -1024);
        EventBus.post("BadFrame", data);
        return null;
    }

    @Override
    public int getHeight() {
        if (videoSize != null) {
            return videoSize.height;
        }
        return 0;
    }

    @Override
    public int getWidth() {
        if (videoSize != null) {
            return videoSize.width;
        }
        return 0;
    }

    @Override
    public boolean isLoaded() {
            return videoReader.hasAudio();
    }

    @Override
    public synchronized Bitmap getThumbnail(long at, MySize preferSize) throws Exception {
        Bitmap bitmap = null;
        // Converts a frame index to milliseconds: frame 30 at 30 fps is 1000 ms.
        long position = Math.round((at * 1000L / getFps()));
        bitmap = getFrameAt(position, preferSize);
        return bitmap;
    }

    @Override
    public boolean isVideo() {
        return true;
    }

    @Override
    public int getFrameDelay(int frameIndex) {
        // Every frame gets the same delay; at 25 fps it is 40 ms, truncated to int.
        int frameDelay = (int)(1000f / getFps());
        return frameDelay;
    }

    public Bitmap decodeCachedFrame(long timestamp, MySize preferedSize) {
        return null;
    }
}
