/*
 * Runs image matting on its own handler thread. segment() wraps a bitmap and mask color in a
 * SegmentJob and blocks until SegmentHandler answers. Construction starts the thread, and stop()
 * ends it. Each job tries MODNet when asked, uses IS-Net otherwise or when MODNet returns null,
 * and logs the engine and the time taken.
 */
package app.matte

import android.content.Context
import android.graphics.Bitmap
import android.os.HandlerThread
import android.os.Looper
import app.ai.imageedit.IsNetEngine
import app.ai.imageedit.ModNetMatting
import app.editor.BlockingHandler
import com.elrirel.utils.CancelFlag
import com.elrirel.utils.LogUtil

class MaskSegmenter(val context: Context) {
    private val requestCode = 100
    lateinit var segHandler: SegmentHandler
    lateinit var handlerThread: HandlerThread
    /**
     * Runs during construction, so segHandler and handlerThread are assigned before any caller can
     * reach segment().
     */
    private val initialized = initialize()
    /**
     * Volatile so that a stop() called from another thread is seen by the handler thread, which
     * then answers later jobs with null.
     */
    private @Volatile var running = true

    class SegmentJob(
        val bitmap: Bitmap,
        val maskColor: Int,
        val cancelToken: CancelFlag,
        val useModNet: Boolean,
    ): BlockingHandler.Request2()

    fun stop() {
        running = false
        handlerThread.quit()
    }

    fun isRunning() = running

    fun initialize(): Boolean {
        startSegmentThread()
        return true
    }

    fun startSegmentThread() {
        handlerThread = HandlerThread("segmentation thread")
        handlerThread.start()
        segHandler = SegmentHandler(handlerThread.looper)
        // Message 0 is ignored by the handler; it only gets the thread going
        segHandler.sendAsync(0, BlockingHandler.Request2(), null)
    }

    @JvmOverloads
    fun segment(
        bitmap: Bitmap,
        maskColor: Int,
        useModNet: Boolean = false,
    ): Bitmap? {
        // Blocks the calling thread until the handler has processed the job. A null result means
        // the segmenter was stopped, the job was cancelled, or no engine produced a mask.
        return segHandler.sendAndWait(requestCode, SegmentJob(bitmap, maskColor, CancelFlag.DEFAULT, useModNet)) as Bitmap?
    }

    private fun segmentWithFallback(bitmap: Bitmap, maskColor: Int, useModNet: Boolean): Bitmap? {
        val start = System.currentTimeMillis()
        val res = if (useModNet) {
            ModNetMatting.matte(bitmap, maskColor)
        } else {
            null
        }
        // The label is chosen before the fallback runs, so "isnet" is logged even when IS-Net also
        // returns null, and ok=false then shows that.
        val engine = if (res != null) "modnet" else "isnet"
        // Falls back to IS-Net when MODNet is not used or produced nothing
        val out = res ?: IsNetEngine.matte(bitmap, maskColor)
        LogUtil.error(
            SegmentationTag.TAG,
            "%s segmentation timeconsumed:%d, ok=%b",
            engine,
            System.currentTimeMillis() - start,
            out != null,
        )
        return out
    }

    inner class SegmentHandler(loop: Looper): BlockingHandler(loop) {
        override fun onStart() {
            IsNetEngine.initialize()
        }

        override fun process(msg: Int, req: Request2?): Any? {
            if (msg == 0) {
                return null
            }
            // Jobs that arrive after stop() or carry a cancelled token are skipped and answered
            // with null.
            if (running && req is SegmentJob && !req.cancelToken.isCancelled) {
                return segmentWithFallback(req.bitmap, req.maskColor, req.useModNet)
            }
            return null
        }

        override fun finish(req: Request2?) {}
    }
}
