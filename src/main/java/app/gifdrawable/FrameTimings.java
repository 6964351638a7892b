/*
 * Holds the timing of an animation: per-frame durations, frame start offsets whose extra last
 * entry is the loop length, an initial delay and a looping flag. initFrames, or a subclass, fills
 * the tables. findFrameIndex maps a playback time to a frame. adjustTiming rescales durations in
 * 10 ms steps so that whole loops fit a requested time.
 */
package app.gifdrawable;

import android.graphics.Rect;

import com.facebook.common.internal.Preconditions;

import java.util.ArrayList;

public class FrameTimings {    //画面数据
    public boolean looping = true;
    public int frameCount = 1;
    /**
     * Lower bound that initFrames applies to each frame duration.
     */
    public int minFrameDelay = 10;
    /**
     * Entry i holds the start of frame i; the entry at index frameCount holds totalDuration.
     */
    public int[] frameStarts;
    public int totalDuration;
    /**
     * Subtracted from the playback time by findFrameIndex and from the target by adjustTiming.
     */
    public int initialDelay;
    public ArrayList<Integer> frameDurations = new ArrayList<>();
    public android.graphics.Rect bounds;
    public String name;  //文件名称

    /**
     * 逐帧每次缩短 10ms，直到累计缩短 totalTimeInMs
     */
    public void shortenFrames( int totalTimeInMs) {

        {

            // Takes 10 ms from each frame in turn until the amount is used up, rounding up to a
            // multiple of 10. For example, 25 over two frames removes 10, 10, then 10 again, 30 in
            // total.
            do {
            for (int i = 0; i < frameCount; i++) {
                    if (totalTimeInMs <= 0) break;
                int duration = frameDurations.get(i);
                frameDurations.set(i, duration - 10);
                totalTimeInMs -= 10;
            }
            } while (totalTimeInMs > 0);
    }

    }

    /**
     * 逐帧每次延长 10ms，直到累计延长 totalTimeInMs
     */
    public void lengthenFrames(int totalTimeInMs) {
        // Adds 10 ms to each frame in turn, in the same way as shortenFrames. For example, 30 over
        // three frames adds 10 to each.
        do {
        for (int i = 0; i < frameCount; i++) {
                if (totalTimeInMs <= 0) break;
            int duration = frameDurations.get(i);
            frameDurations.set(i, duration + 10);
            totalTimeInMs -= 10;
        }
        } while (totalTimeInMs > 0);
    }

    public static int roundDelay (int delayTimeInMS) {
        int rounded;

        // Values below 10 become 10. Other values round half up to a multiple of 10, so 14 becomes
        // 10 and 15 becomes 20.
        if (delayTimeInMS < 10) {
            rounded = 10;
        } else if ((delayTimeInMS % 10) == 0) {
            rounded = delayTimeInMS;
        } else {
            //按 10 四舍五入
            rounded = (delayTimeInMS + 5)/ 10 * 10;
        }
        return rounded;
    }


    public int findFrameIndex(int drawCyclesInMS)
    {
        drawCyclesInMS -= initialDelay;

        if (drawCyclesInMS < 0) {
            // -1 means the animation has not started yet.
            return -1;
        }

        int endOfLoop = totalDuration;
        if (endOfLoop <= 0) {
            // With no duration, as after resetToSingleFrame, the first frame is always returned.
            return 0;
        }
        if (drawCyclesInMS >= endOfLoop) {
            int cyclesCompleted = drawCyclesInMS / endOfLoop;
            if (cyclesCompleted > 0) {

                if (!looping) {
                    return -1;
                } else {
                    // Looping reduces the time to its position within one loop. With a loop of
                    // 300, a time of 650 becomes 50.
                    drawCyclesInMS -= (endOfLoop * cyclesCompleted);
                }

            }
        }

        // The loop returns the frame whose start is the last one not after the time. With starts
        // 0,100,250,300 and time 260, the first start that is still ahead is 300 at i=3, so frame
        // 2 is returned.
        for (int i = 0; i < frameStarts.length; i++) {
            int diff = frameStarts[i] - drawCyclesInMS;
            if (diff == 0) {
                // The modulo folds the closing entry, at index frameCount, back to frame 0.
                return i % frameCount;
            }
            if (diff < 0) {
                continue;
            }
            if (i == 0) {
                return i;
            }
            return (i - 1) % frameCount;
        }
        return (frameStarts.length - 1) % frameCount;
    }

    public int getFrameIndex(int frameMs) {
        return findFrameIndex(frameMs );
    }



    /**
     * 调整时长，主要加速与减速操作(增加延迟)
     *
     * @param totalTime timeInMS 要求的是具体最终播放的时间
     */
    public void adjustTiming(int totalTime) {

        // Example: durations summing to 300 and a target of 1000 give loops 3 with a remainder of
        // 100. That is at most 150, so the loop becomes roundDelay(333)=330 and each of three
        // frames gains 10 ms. A target of 200 gives loops 0, so the loop shrinks to 200.
        totalTime -= initialDelay;

        Preconditions.checkArgument( totalTime >= 0, "the value of  newgifTotlTimeInMS -= initDelaytimeInMs < 0");

        // Targets within 0.1% of the current loop length leave the timing unchanged.
        if (totalDuration > 0 && Math.abs(((float)totalTime/totalDuration) - 1) >= 0.001  ) {
            int newTime;
            int loop = totalDuration;
            int loops = (int) ((float) totalTime / totalDuration);
            if ((totalTime - loops * loop)  > loop / 2
                    || loops == 0) {
                newTime = roundDelay(totalTime / (loops + 1));  //取整
                shortenFrames( totalDuration - newTime);
            } else {
                newTime = roundDelay(totalTime / loops);  //取整
                lengthenFrames( newTime - totalDuration);
            }
            totalDuration = newTime;
            int timestamp = 0;
            for (int i = 0; i < frameCount; i++) {
                frameStarts[i] = timestamp;
                timestamp += frameDurations.get(i);
            }
            // The closing entry takes newTime, even if the 10 ms steps overshot the sum of the
            // durations.
            frameStarts[frameCount] = totalDuration; //total len
        }

    }

    /**
     * Durations below minFrameDelay are raised to it. Durations after the first are rounded half
     * up to 10 ms. With a minimum of 10, delays of 7, 43 and 100 become 10, 40 and 100, with
     * starts 0, 10, 50 and 150. The delay array is expected to have as many entries as
     * getNumberOfFrames.
     */
    public void initFrames(pl.droidsonroids.gif.FrameDecoder source) {
        int[] frameDelays = source.getFrameDurations();
        frameCount = source.getNumberOfFrames();
        totalDuration = 0;
        frameStarts = new int[frameCount + 1];
        frameDurations.clear();
        for (int i = 0; i < frameDelays.length; i++) {
            int delayTimeInMs = frameDelays[i];
            if (delayTimeInMs < minFrameDelay) {
                delayTimeInMs = minFrameDelay;
            } else if (i > 0 && delayTimeInMs % 10 != 0) {
                delayTimeInMs += 5;
                delayTimeInMs = (delayTimeInMs / 10) * 10; //这里取 10 对齐
            }
            frameDurations.add(delayTimeInMs);
            frameStarts[i] = totalDuration;
            totalDuration += delayTimeInMs;
        }
        frameStarts[frameCount] = totalDuration; //the last frame ends at the total duration
    }

    /**
     * Zero duration makes findFrameIndex return frame 0 for any time after the initial delay.
     * frameDurations is left as it was.
     */
    public void resetToSingleFrame() {
        frameStarts = new int[]{0};
        totalDuration = 0;
        frameCount = 1;
    }


}
