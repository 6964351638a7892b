/*
 * Owns one external OES texture, the target a SurfaceTexture's frames are latched into. init must
 * run first, on a thread whose GL context is current, and release must run in that same context.
 * textureId is 0 before init and after release.
 */
package cube

import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import app.gl.util.GlUtil

/**
 * The external (OES) GL texture a camera SurfaceTexture streams into: init creates it in the GL
 * context current on the calling thread, attach binds it there for the surface's next frame,
 * release deletes it.
 */
internal class TaskRunner {
    /**
     * A name of 0 means no texture exists.
     */
    var textureId = 0
        private set

    fun init() {
        val ids = IntArray(1)
        // GL never hands out 0 as a texture name.
        GLES20.glGenTextures(1, ids, 0)
        textureId = ids[0]
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        // External textures take no mipmaps and wrap only with CLAMP_TO_EDGE, so plain linear
        // filtering and edge clamping are set.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        checkError("create external texture")
    }

    /** Binds the texture the surface's frames are latched into (updateTexImage fills it). */
    fun attach(surfaceTexture: SurfaceTexture) {
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        checkError("attach surface texture")
    }

    fun checkError(where: String) = GlUtil.checkError(where)

    fun release() {
        // The check lets release be called twice; a later init creates a new texture.
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
            textureId = 0
        }
    }
}
