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
    private final int frameCount;
    private final int delayMs;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private int current;
    private long savedRemainder;
    private volatile boolean freed;

    public MakerFramesDrawable(Context context, List<MakerFrames> frames, int width, int height,
                               float fps, int frameCount, int delayMs) {
        this.context = context;
        this.frames = new ArrayList<>(frames);
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.frameCount = frameCount;
        this.delayMs = delayMs;
    }

    @Override
    public float a() {
        return frameCount > 1 ? fps : 0;
    }

    @Override
    public void b() {
        freed = true;
    }

    @Override
    public void c(String path, boolean flag) throws Exception {
        throw new UnsupportedOperationException("built from its frame lists, not opened from a path");
    }

    @Override
    public int d() {
        return frameCount;
    }

    @Override
    public void e(Map<String, Object> infos) throws Exception {
        throw new UnsupportedOperationException("built from its frame lists");
    }

    @Override
    public int f(long[] savedState, Bitmap buffer) {
        int index = savedState != null && savedState.length > 0 ? (int) savedState[0] : 0;
        u(index, buffer);
        return index;
    }

    @Override
    public long g() {
        return savedRemainder;
    }

    @Override
    public int getDuration() {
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
    public int[] h() {
        int[] delays = new int[frameCount];
        for (int i = 0; i < frameCount; i++) {
            delays[i] = delayMs;
        }
        return delays;
    }

    @Override
    public void i() {
        savedRemainder = delayMs;
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    @Override
    public MakerFramesDrawable j() throws Exception {
        List<MakerFrames> copy = new ArrayList<>(frames.size());
        for (MakerFrames f : frames) {
            copy.add(f.clone());
        }
        return new MakerFramesDrawable(context, copy, width, height, fps, frameCount, delayMs);
    }

    @Override
    public void k(Bitmap buffer, long position) {
        u(position, buffer);
    }

    @Override
    public int l(int index) {
        return delayMs;
    }

    @Override
    public String m() {
        return "MakerFramesDrawable";
    }

    @Override
    public boolean n() {
        return freed;
    }

    @Override
    public int o() {
        return current;
    }

    @Override
    public long[] q() {
        return new long[]{current};
    }

    @Override
    public boolean reset() {
        current = 0;
        return true;
    }

    @Override
    public long s(Bitmap buffer) {
        if (freed || frameCount < 1) {
            return -1;
        }
        u(current, buffer);
        current = (current + 1) % frameCount;
        return delayMs;
    }

    /** Draws frame frameIndex fitted into the bitmap; returns the index, -1 if it has no picture. */
    @Override
    public int u(long frameIndex, Bitmap bitmap) {
        if (freed || bitmap == null || frameIndex < 0 || frameIndex >= frameCount) {
            return -1;
        }
        long local = frameIndex;
        for (MakerFrames f : frames) {
            if (local < f.resFrameCount) {
                Bitmap src = f.getBitmapForMaker(local);
                if (src == null || src.isRecycled()) {
                    return -1;
                }
                bitmap.eraseColor(Color.TRANSPARENT);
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
