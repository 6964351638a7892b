package app.gifdrawable;

import android.graphics.Bitmap;

import com.elrirel.utils.AppLog;

/**
 * gif 帧时序的默认实现
 */
public abstract class AbstractGifTiming implements pl.droidsonroids.gif.FrameDecoder {

    //获取 fps，帧数不大于 1 时返回 0
    @Override
    public float getFps() {

        // One frame or fewer has no meaningful rate, so 0 is returned below.
        if (getNumberOfFrames() > 1) {
            long d = getFrameDuration(0);
            if (d > 0) {
                // Integer division: a 30 ms first frame gives 33.
                return (1000L/d);
            }


            long duration = this.getDuration();
            int frameCount = this.getNumberOfFrames();

            if (duration > 0 && frameCount > 0 && duration > frameCount)
            {
                // Frames per second from the total duration, e.g. 3 frames over 1000 ms gives
                // 3.
                return (1000f * (float) frameCount) / (float) duration;
            } else {
                AppLog.error("MyDraable", "durationperframe is 0,use default fps");
                return 100;
            }


        }

        return 0;
    }


    @Override
    public Bitmap.Config getBitmapConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    /**
     * 根据时间获取对应的帧，超出总时长时按总时长取模循环
     *
     * @param ms It might be <b>any</b> time-frame, not only between <b>0</b> (start) and <b>duration()</b> (end).
     * @return 帧索引
     */
    @Override
    public int getFrameIndexAt(long ms) {
        if (getDuration() == 0) {
            return 0;
        }

        // Times past the total wrap around, so playback loops.
        ms %= getDuration();


        int i = 0;
        int count = getNumberOfFrames();
        while (ms > 0 && i < count) {
            ms -= getFrameDuration(i);
            ++i;
        }
        // A negative remainder means ms fell inside frame i-1; any index past the end is clamped
        // to the last frame.
        return ms < 0 ? i - 1 : (ms > 0 ? count - 1 : (i >= count ? count - 1 : i));
    }

    /**
     * 获取某一帧相对开始时的时间点
     *
     * @param frameIndex 帧索引
     * @return 该帧之前所有帧的时长之和，超出帧数时为总时长
     */
    @Override
    public long getFrameStartTime(int frameIndex) {
        // Indexes at or past the frame count give the total duration.
        if (frameIndex >= getNumberOfFrames()) {
            return getDuration();
        }
        long time = 0;
        for (int i = 0; i < frameIndex; ++i) {
            time += getFrameDuration(i);
        }
        return time;
    }
}
