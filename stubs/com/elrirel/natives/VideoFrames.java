package com.elrirel.natives;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the stand-in for the app's missing native library (see NativeMethods): its video grabber
 * (beginGraber, grabFrame, ...; an ffmpeg decoder in the original), done with what the host offers,
 * android.media.MediaMetadataRetriever. Frames are scaled into the target bitmap.
 */
final class VideoFrames {
    private VideoFrames() {
    }

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, MediaMetadataRetriever> open = new ConcurrentHashMap<>();

    static long begin(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
        } catch (RuntimeException e) {
            release(retriever);
            return 0;
        }
        long handle = nextHandle.getAndIncrement();
        open.put(handle, retriever);
        return handle;
    }

    private static String meta(long handle, int key) {
        MediaMetadataRetriever retriever = open.get(handle);
        return retriever == null ? null : retriever.extractMetadata(key);
    }

    private static long number(long handle, int key) {
        String value = meta(handle, key);
        try {
            return value == null ? 0 : (long) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long durationMs(long handle) {
        return number(handle, MediaMetadataRetriever.METADATA_KEY_DURATION);
    }

    static int frameCount(long handle) {
        long count = number(handle, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
        if (count > 0) {
            return (int) count;
        }
        return Math.round(frameRate(handle) * durationMs(handle) / 1000f);
    }

    static float frameRate(long handle) {
        String value = meta(handle, MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
        try {
            if (value != null) {
                return Float.parseFloat(value);
            }
        } catch (NumberFormatException ignored) {
        }
        long count = number(handle, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
        long duration = durationMs(handle);
        return count > 0 && duration > 0 ? count * 1000f / duration : 0;
    }

    /** Width and height as shown (rotation applied). */
    static int[] size(long handle) {
        int width = (int) number(handle, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        int height = (int) number(handle, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        long rotation = number(handle, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        return rotation % 180 == 0 ? new int[]{width, height} : new int[]{height, width};
    }

    static boolean hasVideo(long handle) {
        return "yes".equals(meta(handle, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))
                || size(handle)[0] > 0;
    }

    static boolean hasAudio(long handle) {
        return "yes".equals(meta(handle, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
    }

    /** Draws the frame at the time (ms) into the target, scaled to it; 0 on success, -1 when there is none. */
    static int grab(long handle, Bitmap target, long timeMs, boolean accurate) {
        MediaMetadataRetriever retriever = open.get(handle);
        if (retriever == null || target == null) {
            return -1;
        }
        Bitmap frame = retriever.getFrameAtTime(timeMs * 1000,
                accurate ? MediaMetadataRetriever.OPTION_CLOSEST : MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        if (frame == null) {
            return -1;
        }
        target.eraseColor(0);
        new Canvas(target).drawBitmap(frame, null, new Rect(0, 0, target.getWidth(), target.getHeight()),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return 0;
    }

    static void stop(long handle) {
        MediaMetadataRetriever retriever = open.remove(handle);
        if (retriever != null) {
            release(retriever);
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }
}
