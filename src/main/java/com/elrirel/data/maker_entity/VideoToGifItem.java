/*
 * Describes one clip and derives its frame times and GIF frame durations from the time range and
 * the decode rate. setDecodeFrameRate sets decode_framerate and fDurationPerFrame together.
 * getFrameCount, getFramePositions and getGifFrameDuration all build on fDurationPerFrame, so set
 * the rate through that method. needConvert and isConvertFileAvailable tell whether a converted
 * copy is needed and whether it has been written.
 */
package com.elrirel.data.maker_entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A clip of a video (or an image taken as one) to be turned into GIF frames: its source path, the
 * time range kept (ms), the frame rate the frames are taken at, its size, and the path of a
 * converted copy for sources the decoder can't read directly.
 */
public class VideoToGifItem implements Serializable {
    /** Containers the platform's extractor reads without converting. */
    private static final String[] DIRECT_FORMATS = {"mp4", "m4v", "3gp", "3gpp", "webm", "mkv", "ts"};

    public String mRawVideoPath;
    public String cvtVideoPath;
    public long cvtBeginTime;
    public long beginTime;
    public long endTime;
    public float frameRate;
    public float decode_framerate;
    public float fDurationPerFrame;
    public int mediaType; // 0: unknown 1: video 2: image
    public boolean hasAudio;
    public int width;
    public int height;
    public String rawFileExt;

    public VideoToGifItem() {
    }

    public VideoToGifItem(String path, long beginTime, long endTime, float frameRate, int width, int height) {
        this.mRawVideoPath = path;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.width = width;
        this.height = height;
        this.mediaType = 1;
        int dot = path == null ? -1 : path.lastIndexOf('.');
        // The extension is whatever follows the last dot: clip.MOV gives MOV, and a path with no
        // dot gives an empty string. Case is kept here and lowered in needConvert.
        this.rawFileExt = dot < 0 ? "" : path.substring(dot + 1);
        this.frameRate = frameRate;
        // Both rates start out equal; frameRate keeps the given value while the decode rate can be
        // changed later.
        setDecodeFrameRate(frameRate);
    }

    public String getmVideoPath() {
        return mRawVideoPath;
    }

    /** Sets the rate the frames are taken at, and with it the time between two frames. */
    public void setDecodeFrameRate(float fps) {
        decode_framerate = fps;
        // 25 fps gives 40 ms per frame. A zero or negative rate gives 0, which getFrameCount
        // treats as one frame.
        fDurationPerFrame = fps > 0 ? 1000f / fps : 0;
    }

    /**
     * serialize=false keeps these derived getters out of the fastjson output; the fields are
     * written instead.
     */
    @JSONField(serialize = false)
    public long getStartTimeMs() {
        return beginTime;
    }

    @JSONField(serialize = false)
    public long getEndTimeMs() {
        return endTime;
    }

    public boolean isVideo() {
        return mediaType == 1;
    }

    public boolean isImages() {
        // True for mediaType 0 as well as 2, so an unset type counts as images.
        return mediaType != 1;
    }

    /** A video whose container the decoder can't read directly is converted first. */
    public boolean needConvert() {
        if (!isVideo()) {
            return false;
        }
        // Lowered so that MP4 matches mp4. MOV lowers to mov, which isn't listed, so it needs
        // converting.
        String ext = rawFileExt == null ? "" : rawFileExt.toLowerCase(Locale.ROOT);
        for (String f : DIRECT_FORMATS) {
            if (f.equals(ext)) {
                return false;
            }
        }
        return true;
    }

    /** Whether the converted copy has been written. */
    public boolean isConvertFileAvailable() {
        return cvtVideoPath != null && new File(cvtVideoPath).isFile();
    }

    /** How many frames the range gives at the decode rate (one for a still or an unset rate). */
    @JSONField(serialize = false)
    public int getFrameCount() {
        // An unset rate, or an empty or reversed range, gives one frame.
        if (fDurationPerFrame <= 0 || endTime <= beginTime) {
            return 1;
        }
        // Truncates: a range of 0 to 1050 ms at 100 ms per frame gives 10 frames, and never fewer
        // than 1.
        return Math.max(1, (int) ((endTime - beginTime) / fDurationPerFrame));
    }

    /** The source times (ms) of the frames. */
    @JSONField(serialize = false)
    public List<Long> getFramePositions() {
        int count = getFrameCount();
        List<Long> positions = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Offsets are truncated to whole ms: at 30 fps, frame 1 sits at begin+33 and frame 2
            // at begin+66.
            positions.add(beginTime + (long) (i * fDurationPerFrame));
        }
        return positions;
    }

    /** How long frame index shows in the GIF (ms): up to the next frame, the last one up to the range's end. */
    public int getGifFrameDuration(int index) {
        List<Long> positions = getFramePositions();
        if (index < 0 || index >= positions.size()) {
            return 0;
        }
        // The last frame lasts until the range's end, and for at least one frame period. A range
        // of 0 to 1050 at 100 ms puts frames at 0 through 900, and the last one lasts 150 ms; a
        // range of 0 to 1000 gives it 100 ms.
        long end = index + 1 < positions.size() ? positions.get(index + 1) : Math.max(endTime, positions.get(index) + (long) fDurationPerFrame);
        return (int) (end - positions.get(index));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VideoToGifItem that = (VideoToGifItem) o;
        // Equality looks only at the path, the range, mediaType and the decode rate; width,
        // frameRate and the converted path don't count.
        return beginTime == that.beginTime && endTime == that.endTime && mediaType == that.mediaType
                && Float.compare(that.decode_framerate, decode_framerate) == 0
                && (mRawVideoPath != null ? mRawVideoPath.equals(that.mRawVideoPath) : that.mRawVideoPath == null);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares; change the two together.
        int result = mRawVideoPath != null ? mRawVideoPath.hashCode() : 0;
        result = 31 * result + (int) (beginTime ^ (beginTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + mediaType;
        result = 31 * result + Float.floatToIntBits(decode_framerate);
        return result;
    }
}
