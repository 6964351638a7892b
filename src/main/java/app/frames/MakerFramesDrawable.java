/*
 * The frame lists are read as one sequence. A global index is mapped to a list by subtracting each
 * list's resFrameCount in turn. renderFrame draws the frame at current, then advances current and
 * wraps it at frameCount. Seeks and restores go through renderFrameAt, which also sets current.
 * The saved state is just that index, and every frame has the same delay. copy builds an
 * independent instance over clones of the lists.
 */
package app.frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.elrirel.data.maker_entity.MakerFrames;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.gifdrawable.AbstractGifTiming;

/**
 * A frame source over the maker's frame lists (video clips, GIFs, pictures) played one after the
 * other at one rate: frame i is taken from the list it falls in and drawn fitted (centred, aspect
 * kept) into the output size; every frame shows for the same delay.
 */
public class MakerFramesDrawable extends AbstractGifTiming {
    private final Context context;
    private final List<MakerFrames> frames;
    private final int width;
    private final int height;
    private final float fps;
    /**
     * This is given separately from the lists. Indexes below it but past the lists' total frames
     * draw nothing and return -1.
     */
    private final int frameCount;
    private final int delayMs;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private int current;
    private long savedRemainder;
    private volatile boolean freed;

    public MakerFramesDrawable(Context context, List<MakerFrames> frames, int width, int height,
                               float fps, int frameCount, int delayMs) {
        this.context = context;
        // The list is copied but the MakerFrames objects are shared; only copy() clones them.
        this.frames = new ArrayList<>(frames);
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.frameCount = frameCount;
        this.delayMs = delayMs;
    }

    @Override
    public float getFps() {
        // A single frame reports 0 fps, so it plays as a still picture.
        return frameCount > 1 ? fps : 0;
    }

    @Override
    public void recycle() {
        freed = true;
    }

    @Override
    public void open(String path, boolean flag) throws Exception {
        throw new UnsupportedOperationException("built from its frame lists, not opened from a path");
    }

    @Override
    public int getNumberOfFrames() {
        return frameCount;
    }

    @Override
    public void load(Map<String, Object> infos) throws Exception {
        throw new UnsupportedOperationException("built from its frame lists");
    }

    @Override
    public int restoreSavedState(long[] savedState, Bitmap buffer) {
        // An empty or null state restarts at frame 0.
        int index = savedState != null && savedState.length > 0 ? (int) savedState[0] : 0;
        renderFrameAt(index, buffer);
        return index;
    }

    @Override
    public long restoreRemainder() {
        return savedRemainder;
    }

    @Override
    public int getDuration() {
        // For example, 30 frames of 40 ms last 1200 ms.
        return frameCount * delayMs;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int[] getFrameDurations() {
        int[] delays = new int[frameCount];
        for (int i = 0; i < frameCount; i++) {
            delays[i] = delayMs;
        }
        return delays;
    }

    @Override
    public void saveRemainder() {
        // The stored remainder is always a whole delay, so a resumed frame shows for its full
        // time.
        savedRemainder = delayMs;
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    @Override
    public MakerFramesDrawable copy() throws Exception {
        List<MakerFrames> copy = new ArrayList<>(frames.size());
        for (MakerFrames f : frames) {
            copy.add(f.clone());
        }
        return new MakerFramesDrawable(context, copy, width, height, fps, frameCount, delayMs);
    }

    @Override
    public void seekToFrame(Bitmap buffer, long position) {
        renderFrameAt(position, buffer);
    }

    @Override
    public int getFrameDuration(int index) {
        return delayMs;
    }

    @Override
    public String getType() {
        return "MakerFramesDrawable";
    }

    @Override
    public boolean isRecycled() {
        return freed;
    }

    @Override
    public int getCurrentFrameIndex() {
        return current;
    }

    @Override
    public long[] getSavedState() {
        // The state holds only the current index, which restoreSavedState reads from element 0.
        return new long[]{current};
    }

    @Override
    public boolean reset() {
        current = 0;
        return true;
    }

    @Override
    public long renderFrame(Bitmap buffer) {
        if (freed || frameCount < 1) {
            return -1;
        }
        // After a seek to 5, the next call draws 5 again and moves to 6. With 3 frames the order
        // is 0, 1, 2, 0. current advances even when the frame has no picture.
        renderFrameAt(current, buffer);
        current = (current + 1) % frameCount;
        return delayMs;
    }

    /** Draws frame frameIndex fitted into the bitmap; returns the index, -1 if it has no picture. */
    @Override
    public int renderFrameAt(long frameIndex, Bitmap bitmap) {
        if (freed || bitmap == null || frameIndex < 0 || frameIndex >= frameCount) {
            return -1;
        }
        long local = frameIndex;
        for (MakerFrames f : frames) {
            // For lists of 10 and 5 frames, index 12 skips the first list and becomes local frame
            // 2 of the second.
            if (local < f.resFrameCount) {
                Bitmap src = f.getBitmapForMaker(local);
                if (src == null || src.isRecycled()) {
                    return -1;
                }
                // Erasing first leaves the margins around the fitted picture transparent.
                bitmap.eraseColor(Color.TRANSPARENT);
                // For example, a 200×200 source in a 400×300 bitmap gives scale min(2, 1.5) = 1.5,
                // so it is drawn 300×300 and moved 50 px right and 0 px down.
                float scale = Math.min(bitmap.getWidth() / (float) src.getWidth(), bitmap.getHeight() / (float) src.getHeight());
                Matrix m = new Matrix();
                m.postScale(scale, scale);
                m.postTranslate((bitmap.getWidth() - src.getWidth() * scale) / 2f, (bitmap.getHeight() - src.getHeight() * scale) / 2f);
                new Canvas(bitmap).drawBitmap(src, m, paint);
                current = (int) frameIndex;
                return current;
            }
            local -= f.resFrameCount;
        }
        return -1;
    }
}
