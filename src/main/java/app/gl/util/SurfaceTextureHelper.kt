/*
 * Creates SurfaceTexture objects on one background HandlerThread, which is started when the single
 * shared instance is built. createTexture wraps a texture id and a frame listener in a request and
 * passes it with code 0 to the handler via sendAndWait. It then casts the returned value to
 * SurfaceTexture. The handler builds the texture and attaches the listener on the handler thread.
 */
package app.gl.util

import android.graphics.SurfaceTexture
import android.os.HandlerThread
import android.os.Looper
import android.os.Process
import app.editor.BlockingHandler
import app.editor.BlockingHandler.Request2
import com.elrirel.utils.AppLog

class SurfaceTextureHelper {
    private var thread: HandlerThread

    private inner class TextureHandler internal constructor(looper: Looper) : BlockingHandler(looper) {
        override fun process(msg: Int, body: Request2?): Any {
            // Code 0 is the only request handled, and it is the code createTexture sends.
            if (msg == 0) {
                val frameRequest = body as? FrameRequest
                if (frameRequest != null) {
                    val frameLister = frameRequest.listener
                    val id = frameRequest.textureId
                    val ret = SurfaceTexture(id)
                    ret.setOnFrameAvailableListener(frameLister)
                    return ret
                }
            } else {
                AppLog.error("SurfaceTexureHandlerThread", "invalid message type :$msg")
            }
            // For other codes, or a body that is not a FrameRequest, a plain Any is returned. The
            // cast in createTexture would then throw ClassCastException.
            return Any()
        }

        override fun finish(body: Request2?) {}

    }

    private class FrameRequest internal constructor(val textureId: Int, val listener: SurfaceTexture.OnFrameAvailableListener) : Request2()

    private val handler: TextureHandler
    fun createTexture(tid: Int, callback: SurfaceTexture.OnFrameAvailableListener): SurfaceTexture {
        return handler.sendAndWait(0, FrameRequest(tid, callback)) as SurfaceTexture
    }

    companion object {
        private val instance = SurfaceTextureHelper()
        fun getInstance(): SurfaceTextureHelper {
            return instance
        }
    }

    init {
        thread = HandlerThread("texture notifythread", Process.THREAD_PRIORITY_BACKGROUND)
        thread.start()
        // getLooper waits until the started thread has prepared its looper, so the handler is
        // never built on a null looper.
        val looper = thread.getLooper()
        handler = TextureHandler(looper)
    }
}
