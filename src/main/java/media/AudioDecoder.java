/*
 * Wraps a native audio decoder handle for one file and a time range within it. open creates the
 * handle lazily and reads the media start time, close releases it, and a handle of 0 means not
 * open. The synchronized methods share that handle. The single-argument constructor opens the file
 * to read its total time and leaves the decoder open.
 */
package media;

import com.elrirel.natives.NativeMethods;

/**
 * 解码音频文件
 */
public class AudioDecoder {

    public final String path;
    public final long startOffset;
    public final long endTime;
    public long decoderHandle;
    public long startTimeUs;// 媒体文件的起始时间

    public AudioDecoder(String path) {
        this.path = path;
        this.startOffset = 0;
        // path must be set first because getTotalTime opens the decoder from it; if opening fails,
        // endTime is 0.
        this.endTime = getTotalTime();
    }

    public AudioDecoder(String path, long startOffset, long endTime) {
        this.path = path;
        this.startOffset = startOffset;
        this.endTime = endTime;
    }

    @Override
    public AudioDecoder clone(){
        // Copies the range but not the handle, so the copy opens its own decoder.
        return new AudioDecoder(this.path,this.startOffset,this.endTime);
    }

    public synchronized long getTotalTime() {
        open();
        if (decoderHandle != 0) {
            return NativeMethods.audioDecode_getTotalTime(decoderHandle);
        }
        return 0;
    }

    /**
     * 音频播放时长
     */
    public synchronized long getDuration() {
        // For example, startOffset 2000 and endTime 7000 give 5000, in the same unit as the
        // constructor values.
        return endTime - startOffset;
    }

    /**
     * 是否已经打开
     */
    public boolean isOpen() {
        return decoderHandle != 0;
    }

    /**
     * 打开
     */
    public synchronized void open() {
        if (decoderHandle == 0) {
            decoderHandle = NativeMethods.audioDecode_open(path);
            if(decoderHandle!=0){
                // startTimeUs is read only when opening succeeds; otherwise it keeps its earlier
                // value.
                startTimeUs =NativeMethods.audioDecode_getStartTime(decoderHandle);
            }
        }
    }

    /**
     * 用完记得释放资源
     */
    public synchronized void close() {
        if (decoderHandle != 0) {
            NativeMethods.audioDecode_close(decoderHandle);
            // Zeroing the handle makes a second close do nothing and lets open create a new
            // decoder.
            decoderHandle = 0;
        }
    }

}
