/*
 * Plays a list of MakerFrame images as a FrameDecoder animation configured from a map by load. Two
 * frame lists are kept. showFrames is indexed by raw frame number and feeds renderFrame and
 * renderFrameAt. displayFrames is shrunk by removeFrame and is what seekToFrame draws from.
 * Removed frames are tracked by raw index in removedFrames; nextFrameIndex skips them and the
 * duration methods leave them out. Each frame delay is the stored delay divided by speed and
 * truncated, with 100 ms for a null entry and a floor of 10 ms.
 */
package app.gifdrawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import androidx.annotation.IntRange;

import app.lorrelin.BitmapPool;

import com.elrirel.data.MySize;
import com.elrirel.data.maker_entity.MakerFrame;
import com.elrirel.mode.MyImageManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifIOException;
import pl.droidsonroids.gif.FrameDecoder;

/**
 * 动画drawable，在base的基础上添加了自己的包装
 */
public class SequenceDrawable extends AbstractGifTiming implements FrameDecoder {
    /**
     * Shared by all instances. Only seekToFrame draws with it; renderFrame and renderFrameAt pass
     * a null paint.
     */
    public static Paint paint;//画笔
    public int width;
    public int height;
    /**
     * Cached sum from getDuration. A value of 0 means it has not been computed yet.
     */
    public int duration;//动画总时长
    public int bgColor;//背景色，一般不用
    /**
     * Indexed by raw frame number, including removed frames. Entries may be null, which counts as
     * 100 ms.
     */
    public List<Integer> frameDelays;//每帧延时
    public int frameCount;//总帧数
    public BoundedCounter indexRange;//当前显示的帧序号
    public float speed = 1.0f;//播放速度倍数
    public SequenceCopier copier;
    /**
     * 被删除的帧
     */
    public List<Integer> removedFrames = new ArrayList<>();
    public List<MakerFrame> displayFrames = new ArrayList<>();//生成的gif中的帧
    /**
     * removeFrame never shrinks this list, so raw indices into it stay valid.
     */
    public List<MakerFrame> showFrames = new ArrayList<>();//点击播放的帧

    static {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    public void addFrames(List<MakerFrame> frames) {
        displayFrames.addAll(frames);
        showFrames.addAll(frames);
    }

    /**
     * Clears the cached duration so the next getDuration call sums the new delays.
     */
    public void setFrameDelays(List<Integer> frameDelays) {
        this.frameDelays = frameDelays;
        duration = 0;
    }

    @Override
    public void open(String filePath, boolean deepCopy) throws Exception {

    }

    @Override
    public void load(Map<String, Object> infos) throws Exception {
        if (infos == null)
            throw new Exception("infos is null of createDrawable.sequncedrawable");
        Integer frameCount = (Integer) infos.get("framecount");
        if (frameCount == null)
            throw new Exception("framecount is null of createDrawable.sequncedrawable");
        List frameDelays = (List) infos.get("framedelays");
        if (frameDelays == null) {
            throw new Exception("framedelays is null of createDrawable.sequncedrawable");
        }
        Integer width = (Integer) infos.get("width");
        if (width == null)
            throw new Exception("width is null of createDrawable.sequncedrawable");
        Integer height = (Integer) infos.get("height");
        if (height == null)
            throw new Exception("height is null of createDrawable.sequncedrawable");
        Integer bgColor = (Integer) infos.get("bkcolor");
        if (bgColor == null)
            bgColor = 0;
        List frameList = (List) infos.get("framelist");
        if (frameList != null)
            addFrames((List<MakerFrame>) frameList);
        this.frameCount = frameCount;
        // The counter spans raw indices 0 to frameCount-1, removed ones included.
        indexRange = new BoundedCounter(0, frameCount - 1, false);
        this.frameDelays = frameDelays;
        this.width = width;
        this.height = height;
        this.bgColor = bgColor;
        // The copier keeps the infos map and replays load on a fresh instance. A load failure
        // there is only logged, and the partly loaded drawable is still returned.
        copier = new SequenceCopier() {
            @Override
            public SequenceDrawable copy() throws GifIOException {
                SequenceDrawable drawable = new SequenceDrawable();
                try {
                    drawable.load(infos);
                } catch (Exception e) {
                    AppLog.errorWithThrowable("MyImageSequanceDrawable", e);
                }
                return drawable;
            }
        };
    }

    @Override
    public void recycle() {
        Log.d("", "");
    }

    @Override
    public int getNumberOfFrames() {
        return frameCount - removedFrames.size();
    }

    @Override
    public String getType() {
        return "MyImageSequenceDrawable";
    }

    @Override
    public void saveRemainder() {

    }

    @Override
    public long restoreRemainder() {
        return 0;
    }

    @Override
    public int restoreSavedState(long[] extraInfo, Bitmap oldBitmap) {
        return 0;//注意：直接返回了0
    }

    @Override
    public long[] getSavedState() {
        return new long[0];
    }

    /**
     * 绘制下一帧画面
     * <p/>
     * 此方法中读取用户设置的帧延时，并绘制到指定bitmap上
     *
     * @param oldBitmap 之前一次的画面，直接修改oldBitmap就能实现新旧画面切换
     * @return 画完本张后距离下一张画面的延时，单位毫秒；没有该帧的延时时返回-1
     */
    @Override
    public long renderFrame(Bitmap oldBitmap) {
        long start = System.currentTimeMillis();
        lastDrawTime = start;
        int index = nextFrameIndex();
        // The frame comes from showFrames at the raw index. A missing bitmap skips drawing but
        // still yields a delay.
        Bitmap showBitmap = getShowBitmap(index);
        if (showBitmap != null) {
            oldBitmap.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(oldBitmap);
            MySize gifSize = new MySize(showBitmap.getWidth(), showBitmap.getHeight());
            MySize fitSize = BitmapUtils.fitInside(gifSize, oldBitmap.getWidth(), oldBitmap.getHeight());
            int startX = (oldBitmap.getWidth() - fitSize.width) / 2;
            // The fitted frame is centred. For example, if fitInside yields 400x200 inside a
            // 400x400 bitmap, startX is 0 and startY is 100.
            int startY = (oldBitmap.getHeight() - fitSize.height) / 2;
            Rect rect = new Rect(startX, startY, startX + fitSize.width, startY + fitSize.height);
            canvas.drawBitmap(showBitmap, null, rect, null);
        }
        // Returning here also skips indexRange.step, so the next call renders the same frame
        // again.
        if (frameDelays.size() <= index)
            return -1;

        // Example: a delay of 50 at speed 2 gives 25. A delay of 15 at speed 2 gives 7, which the
        // check below raises to 10.
        int frameDelay = frameDelays.get(index) != null ? (int) (frameDelays.get(index) / speed) : 100;

        if (frameDelay <= 10) {
            frameDelay = 10;
        }
        // The counter steps only after the delay is known, so the next call moves on to the
        // following frame.
        indexRange.step();
        long delayed = System.currentTimeMillis() - start;
        // Time spent rendering is taken off the delay. A delay of 100 with 30 ms of rendering
        // returns 70; rendering that takes as long as the delay or longer returns 1, never 0 or a
        // negative value.
        delayed = frameDelay > delayed ? frameDelay - (int) delayed : 1;
        return (int) delayed;
    }

    @Override
    public int getDuration() {
        if (duration == 0) {
            int sum = 0;
            // Example: delays [50, null, 5] at speed 1 with nothing removed sum to 50 + 100 + 10 =
            // 160.
            for (int i = 0, n = frameCount; i < n; i++) {
                if (removedFrames.contains(i))
                    continue;
                Integer delay = frameDelays.get(i);
                if (delay != null) {
                    int frameDelay = (int) (delay / speed);
                    if (frameDelay <= 10) {
                        frameDelay = 10;
                    }
                    sum += frameDelay;
                } else
                    sum += 100;
            }
            duration = sum;
        }
        return duration;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    public long lastDrawTime;

    /**
     * Returns the counter's current raw index. When that frame is removed, it steps the shared
     * counter, so even a read call can move playback forward.
     */
    public int nextFrameIndex() {
        int frameIndex = indexRange.getCurrent();
        // Skips removed frames by stepping, at most frameCount times. If every frame is removed,
        // the index reached last is returned.
        for (int i = 0; i < frameCount && removedFrames.contains(frameIndex); i++) {
            indexRange.step();
            frameIndex = indexRange.getCurrent();
        }
        return frameIndex;
    }

    @Override
    public int getCurrentFrameIndex() {
        // Has the same side effect of stepping past removed frames.
        return nextFrameIndex();
    }

    /**
     * 把用于合成的帧按比例居中绘制到oldBitmap上，绘制后该帧放回缓存池
     */
    @Override
    public void seekToFrame(Bitmap oldBitmap, long index) {
        // Indexes displayFrames, where positions after a removed frame shift down by one. After
        // drawing, the bitmap is handed to BitmapPool, so it must not be kept.
        Bitmap makerBitmap = getMakerBitmap(index);
        if (makerBitmap != null) {
            oldBitmap.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(oldBitmap);
            MySize fitSize = BitmapUtils.fitInside(new MySize(makerBitmap.getWidth(), makerBitmap.getHeight()),
                    oldBitmap.getWidth(), oldBitmap.getHeight());
            int startX = (oldBitmap.getWidth() - fitSize.width) / 2;
            int startY = (oldBitmap.getHeight() - fitSize.height) / 2;
            canvas.drawBitmap(makerBitmap, null,
                    new Rect(startX, startY, startX + fitSize.width, startY + fitSize.height), paint);
            BitmapPool.addToPool(makerBitmap);
        }
    }

    @Override
    public int[] getFrameDurations() {
        // The length assumes removedFrames holds distinct indices below frameCount. The result has
        // one entry per remaining frame, in order.
        int[] delays = new int[frameCount - removedFrames.size()];
        int frameIndex = 0;
        for (int i = 0; i < frameCount; i++) {
            if(removedFrames.contains(i))
                continue;
            Integer delay = frameDelays.get(i);
            if (delay != null) {
                int frameDelay = (int) (delay / speed);
                if (frameDelay <= 10) {
                    frameDelay = 10;
                }
                delays[frameIndex] = frameDelay;
            } else {
                delays[frameIndex] = 100;
            }
            frameIndex++;

        }
        return delays;
    }

    @Override
    public FrameDecoder copy() throws GifIOException {
        // Without a copier, this same instance is returned with a fresh counter. Otherwise the
        // copy shares this instance's frame list objects, so a removeFrame on one changes the
        // other's displayFrames but not its removedFrames.
        SequenceDrawable other = copier == null ? this : copier.copy();
        other.displayFrames = this.displayFrames;
        other.showFrames = this.showFrames;
        other.speed = this.speed;
        other.indexRange = new BoundedCounter(this.indexRange);
        return other;
    }

    @Override
    public boolean isRecycled() {
        return false;
    }

    @Override
    public int getFrameDuration(@IntRange(from = 0L) int index) {
        // Takes a raw index, and removed frames are not skipped here.
        Integer delay = frameDelays.get(index);

        if (delay != null) {
            int frameDelay = (int) (delay / speed);
            if (frameDelay <= 10) {
                frameDelay = 10;
            }
            return frameDelay;
        } else {
            return 100;
        }
    }

    @Override
    public int renderFrameAt(long index, Bitmap dst) {
        // Stretches the frame over the whole of dst, without keeping its aspect ratio or erasing
        // dst first. Returns 0 when a frame was drawn and -1 when there was no bitmap.
        Bitmap showBitmap = getShowBitmap(index);
        if (showBitmap != null) {
            Canvas canvas = new Canvas(dst);
            canvas.drawBitmap(showBitmap, null, new Rect(0, 0, dst.getWidth(), dst.getHeight()), null);
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public boolean reset() {
        // Only rewinds the counter; removed frames and speed are kept.
        indexRange.reset();
        return true;
    }

    /**
     * Records the raw index and drops the matching object from displayFrames. Calling it twice
     * with the same index adds that index to removedFrames twice.
     */
    public void removeFrame(int index) {
        removedFrames.add(index);
        MakerFrame frame = showFrames.get(index);
        displayFrames.remove(frame);
    }

    public void resetFrames(){
        // Restores displayFrames in showFrames order and forgets all removals.
        removedFrames.clear();
        displayFrames.clear();
        displayFrames.addAll(showFrames);
    }

    public Bitmap getMakerBitmap(long index) {
        // An index at or past the end of the list yields null.
        MakerFrame frame = displayFrames.size() > index ? displayFrames.get((int) index) : null;
        if (frame != null) {
            Bitmap bitmap = frame.getBitmapForMaker();
            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    public Bitmap getShowBitmap(long index) {

        MakerFrame frame = showFrames.size() > index ? showFrames.get((int) index) : null;
        if (frame != null) {
            Bitmap bitmap = frame.getBitmapForShow();
            if (bitmap == null) {
                // A placeholder is used only when the bitmap is missing and the file cannot be
                // read. A readable file with no bitmap still yields null.
                if (!FileUtils.isReadableFile(frame.resid)) {
                    //需要返回错误图
                    bitmap = frame.isVideo ? MyImageManage.getVideoNotExistBitmap() : MyImageManage.getImageNotExistBitmap();

                }
            }
            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    public interface SequenceCopier {
        SequenceDrawable copy() throws GifIOException;
    }

}
