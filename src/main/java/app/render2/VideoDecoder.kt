/*
 * Plays a video as a fixed-rate frame sequence through the GIF frame decoder interface. open reads
 * frame count, size and frame rate from a MediaSourceFactory source, derives one frame delay and
 * caches the source by uri; it must run first because uri is lateinit. A millisecond timestamp,
 * shared by the synchronized methods, is the play cursor: seeking sets it, renderFrame draws the
 * cached frame at it and then steps it forward, wrapping at the end.
 */
package app.render2

import android.graphics.Bitmap
import app.lorrelin.GifFrameCache
import app.lorrelin.MediaSourceFactory
import app.gifdrawable.AbstractGifTiming
import com.elrirel.utils.BitmapUtils
import pl.droidsonroids.gif.FrameDecoder

class VideoDecoder() :
    AbstractGifTiming() {
    lateinit var uri: String

    private var width = 0
    private var height = 0
    private var timestamp = 0L
    private var durationMs = 0
    private var frameCount = 0
    private var frameDelay = 0

    private var ended = false


    constructor(uri: String) : this() {
        open(uri, false)
    }

    @Synchronized
    override fun recycle() {
        // Only the flag is set; nothing is released here.
        if (ended)return
        ended = true
    }

    override fun open(uri: String?, justDecodeMetaData: Boolean)  {
        this.uri = uri!!
        val source = MediaSourceFactory.create(uri)
        this.frameCount = source.frameCount
        this.width = source.width
        this.height = source.height
        // For example, 30 fps gives 33 ms per frame, and 90 frames then give a 2970 ms duration.
        this.frameDelay = (1000 / source.fps).toInt()
        this.durationMs = frameCount * frameDelay
        MediaSourceFactory.cacheSource(uri, source)
    }

    override fun getNumberOfFrames(): Int {
        return frameCount
    }

    override fun load(infos: MutableMap<String, Any>?) {
        throw NotImplementedError("not implement for video")
    }

    override fun restoreSavedState(
        savedState: LongArray?,
        mBuffer: Bitmap?
    ): Int {
        return 0
    }

    override fun restoreRemainder(): Long {
        return 0
    }

    override fun getDuration(): Int {
        return durationMs
    }

    override fun getHeight(): Int {
        return height
    }

    override fun getWidth(): Int {
        return width
    }

    override fun getFrameDurations(): IntArray {
        return IntArray(getNumberOfFrames()) { frameDelay }
    }

    override fun saveRemainder() {
    }

    override fun isOpaque(): Boolean {
        return true
    }

    override fun copy(): FrameDecoder {
        // The copy opens the same uri again and starts at timestamp 0, not at this decoder's
        // position.
        return VideoDecoder(uri)
    }

    @Synchronized
    override fun seekToFrame(
        bitmap: Bitmap?,
        frameIndex: Long
    ) {
        // The cursor is not advanced, so a following renderFrame draws this frame again.
        timestamp = frameIndex * frameDelay
        val frame = GifFrameCache.getInstance().loadFrameFallback(uri, timestamp)
        frame?.run {
            BitmapUtils.drawSmooth(frame, null, bitmap, null)
        }
    }

    override fun getFrameDuration(index: Int): Int {
        return frameDelay
    }

    override fun getType(): String {
        return "video"
    }

    override fun isRecycled(): Boolean {
        return ended
    }

    override fun getCurrentFrameIndex(): Int {
        if (frameDelay == 0) {
            return 0
        }
        // With 33 ms frames, timestamp 99 gives index 3.
        return (timestamp / frameDelay).toInt()
    }

    override fun getSavedState(): LongArray {
        return longArrayOf()
    }

    override fun reset(): Boolean {
        timestamp = 0
        return true
    }

    @Synchronized
    override fun renderFrame(frameBuffer: Bitmap?): Long {
        val frame = GifFrameCache.getInstance().loadSmallFrameFallback(uri, timestamp)
        frame?.run {
            BitmapUtils.drawSmooth(frame, null, frameBuffer, null)
        }
        // The cursor moves on even when no frame was found, leaving the bitmap unchanged.
        timestamp += frameDelay

        // With 90 frames of 33 ms, stepping from 2937 to 2970 reaches the duration and wraps to 0.
        if (timestamp >= durationMs) {
            timestamp = 0
        }
        return frameDelay.toLong()
    }

    @Synchronized
    override fun renderFrameAt(
        frameIndex: Long,
        bitmap: Bitmap?
    ): Int {
        timestamp = frameIndex * frameDelay
        // Afterwards the cursor points at frameIndex + 1, or at 0 if that was the last frame.
        return renderFrame(bitmap).toInt()
    }
}
