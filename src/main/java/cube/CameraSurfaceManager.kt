/*
 * Creates a GL texture through TaskRunner and a SurfaceTexture bound to it at construction, then
 * passes frames from the producer callback to a waiting consumer thread. onFrameAvailable raises a
 * flag under the shared lock and wakes waiters. awaitFrameAndUpdate blocks until the flag is up,
 * lowers it, and optionally latches the image with updateTexImage. Each frame must be consumed
 * before the next one arrives, or onFrameAvailable throws. release frees both objects and nulls
 * them, so later calls that use these fields with !! fail.
 */
package cube

import android.graphics.SurfaceTexture
import app.gl.util.SurfaceTextureHelper
import com.elrirel.utils.LogUtil

internal class CameraSurfaceManager(private val setNotify:Boolean = true) : SurfaceTexture.OnFrameAvailableListener {

    private var textureHelper: TaskRunner? = null
    private val tag = "SurfaceManage"
    private var surfaceTexture: SurfaceTexture? = null
    private val lock = Object()

    @Volatile
    private var frameAvailable = false

    init {
        textureHelper = TaskRunner().apply {
            init()
        }
        surfaceTexture = SurfaceTextureHelper.getInstance().createTexture(textureHelper!!.textureId, this)
    }

    fun attachSurface(){
        textureHelper!!.attach(surfaceTexture!!)
    }

    fun getSurfaceTexture():SurfaceTexture?{
        return surfaceTexture
    }

    fun updateTexture() {
        awaitFrameAndUpdate(true)
    }

    fun awaitFrameAndUpdate(updtxt:Boolean) {
        synchronized(lock) {
            while (!frameAvailable) {
                try {
                    // Each round waits at most 2500 ms; a wake-up or timeout that leaves the flag
                    // unset throws instead of waiting again.
                    lock.wait(2500)
                    if (!frameAvailable) {
                        throw RuntimeException("Camera frame wait timed out")
                    }
                } catch (ie: InterruptedException) {
                    throw RuntimeException(ie)
                }
            }
            // Lowering the flag here makes the next call wait for a new frame rather than reuse
            // this one.
            frameAvailable = false
        }
        if(updtxt){
            val currentTime = System.currentTimeMillis()
            textureHelper!!.checkError("before updateTexImage")
            surfaceTexture!!.updateTexImage()
            val t1 = System.currentTimeMillis()-currentTime
            // Only a latch slower than 10 ms is logged.
            if(t1>10){
                LogUtil.error(tag,"update texture,timeconsumed:%d",t1)
            }
        }

    }

    fun release(){
        textureHelper!!.release()
        textureHelper = null
        surfaceTexture!!.release()
        surfaceTexture = null
    }

    fun setBufferSize(width:Int,height:Int){
        surfaceTexture!!.setDefaultBufferSize(width,height)
    }

    override fun onFrameAvailable(st: SurfaceTexture) {
        synchronized(lock) {
            if (frameAvailable) {
                throw RuntimeException("mFrameAvailable already set, frame could be dropped")
            }
            frameAvailable = true
            lock.notifyAll()
        }
    }
}
