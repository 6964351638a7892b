/*
 * Owns an offscreen GL framebuffer whose attachments are created at construction. The color
 * attachment is a single-sampled RGBA8 texture, or a 4-sample RGBA8 renderbuffer when multisample
 * is set. An optional 32-bit float depth renderbuffer or depth texture is added, as chosen by
 * depthBufferType. bind makes the framebuffer the draw target with a width by height viewport, and
 * unbind restores the default framebuffer with a screenWidth by screenHeight viewport.
 * Construction, binding and release all issue GL calls, some from GLES 3, so they need a current
 * GLES 3 context on the calling thread.
 */
package app.gl

import android.annotation.TargetApi
import android.opengl.GLES20
import android.opengl.GLES20.*
import android.opengl.GLES30
import android.os.Build
import app.gl.util.PixelBuffer

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class OffscreenFramebuffer(val width: Int, val height: Int, private var screenWidth: Int, private var screenHeight: Int, private var multisample: Boolean = false, depthBufferType: Int = ATTACHMENT_NONE) {

    /**
     * Each id sits in a one-element array because the glGen calls write into arrays. An entry
     * stays 0 when its attachment is never created.
     */
    private val framebufferId = IntArray(1)
    private val colorTextureId = IntArray(1)
    private val depthTextureId = IntArray(1)
    private val depthRenderbufferId = IntArray(1)
    /**
     * Declared var because initAttachments swaps in the array returned by
     * createMultisampleRenderbuffer, which lets release delete that renderbuffer.
     */
    private var colorRenderbufferId = IntArray(1)


    init {
        initAttachments(depthBufferType)
    }

    /**
     * Binds only the draw target. The completeness check on GL_FRAMEBUFFER reads that same draw
     * binding and throws with the status in decimal and hex.
     */
    fun bind() {
        glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, framebufferId[0])

        val status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw RuntimeException("status:" + status + ", hex:" + Integer.toHexString(status))
        }

        PixelBuffer.checkGlError("glBindFramebuffer")
        glViewport(0, 0, width, height)
    }

    /**
     * Deletes every id, including ids left at 0 for attachments never created; GL ignores the name
     * 0 in these delete calls.
     */
    fun release(){
        glDeleteFramebuffers(1, framebufferId, 0)
        glDeleteTextures(1, colorTextureId, 0)
        glDeleteTextures(1, depthTextureId, 0)
        glDeleteRenderbuffers(1, depthRenderbufferId, 0)
        glDeleteRenderbuffers(1, colorRenderbufferId, 0)
    }

    /**
     * Attaches to whichever framebuffer is bound, so this must follow createFramebuffer. The
     * multisample path uses 4 samples to match the color renderbuffer, because attachments with
     * different sample counts make the framebuffer incomplete.
     */
    fun createDepthRenderbuffer() {
        glGenRenderbuffers(1, depthRenderbufferId, 0);
        glBindRenderbuffer(GL_RENDERBUFFER, depthRenderbufferId[0]);
        if (!multisample) {
            glRenderbufferStorage(GL_RENDERBUFFER, GLES30.GL_DEPTH_COMPONENT32F, width, height)
        } else {
            GLES30.glRenderbufferStorageMultisample(
                    GL_RENDERBUFFER, // target
                    4,
                    GLES30.GL_DEPTH_COMPONENT32F,   // format
                    width, height) // 图像的宽、高，注意单位为像素
        }
        glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_RENDERBUFFER, depthRenderbufferId[0])

        PixelBuffer.checkGlError("createDepthBufferAttachment ");
    }

    /**
     * OpenGL ES 2.0 requires support for the OES_depth_texture extension
     */
    fun createDepthTexture() {
        GLES20.glGenTextures(1, depthTextureId, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, depthTextureId[0])
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0,
                GLES30.GL_DEPTH_COMPONENT32F,
                width, height, 0, GLES20.GL_DEPTH_COMPONENT,
                GLES20.GL_FLOAT, null)
        // Only level 0 is allocated, so the min filter must be a non-mipmap filter or the texture
        // is incomplete.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST)
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                GLES20.GL_DEPTH_ATTACHMENT,
                GLES20.GL_TEXTURE_2D, depthTextureId[0], 0)
        PixelBuffer.checkGlError("createDepthTextureAttachment ");
    }

    /**
     * Leaves the new framebuffer bound to both the read and draw targets, and the create calls
     * that follow rely on this to attach to it.
     */
    fun createFramebuffer() {
        glGenFramebuffers(1, framebufferId, 0)
        glBindFramebuffer(GL_FRAMEBUFFER, framebufferId[0])
        PixelBuffer.checkGlError("createFrameBuffer");

        // onFramebufferCreated has an empty body, so this call has no effect.
        onFramebufferCreated()
    }

    /**
     * GL_COLOR_ATTACHMENT0-31
     */
    fun createMultisampleRenderbuffer(attachment: Int): IntArray {
        // Returns a fresh array instead of filling a field, so the caller must keep it in order to
        // delete the renderbuffer later.
        val creframeBufferIds = IntArray(1)
        glGenRenderbuffers(1, creframeBufferIds, 0)
        PixelBuffer.checkGlError("glGenRenderbuffers ");
        glBindRenderbuffer(GL_RENDERBUFFER, creframeBufferIds[0])
        PixelBuffer.checkGlError("glBindRenderbuffer ");
        GLES30.glRenderbufferStorageMultisample(
                GL_RENDERBUFFER, // target
                4,              // samples,
                GLES30.GL_RGBA8,   // format
                width, height) // 图像的宽、高，注意单位为像素
        PixelBuffer.checkGlError("glRenderbufferStorageMultisample ");
        glFramebufferRenderbuffer(GL_FRAMEBUFFER, attachment, GLES30.GL_RENDERBUFFER, creframeBufferIds[0])
        PixelBuffer.checkGlError("glFramebufferRenderbuffer ");

        return creframeBufferIds
    }

    fun createColorTexture() {
        GLES20.glGenTextures(1, colorTextureId, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, colorTextureId[0]);

        // Immutable storage with a single level, so the size stays fixed at width by height.
        GLES30.glTexStorage2D(GLES20.GL_TEXTURE_2D,
                1,
                GLES30.GL_RGBA8,
                width,
                height)
        PixelBuffer.checkGlError("glTexImage2D ");

        // Linear filtering without mipmaps, since only one level exists and the default min filter
        // would require mipmaps.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, colorTextureId[0], 0)
        PixelBuffer.checkGlError("createTextureAttachment ");

        // Checked right after the color attachment and before any depth attachment is added.
        val status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw RuntimeException("status:" + status + ", hex:" + Integer.toHexString(status))
        }
    }

    fun onFramebufferCreated() {

    }

    fun getColorTextureId(): Int {
        return colorTextureId[0]
    }

    fun getFramebufferId(): Int {
        return framebufferId[0]
    }

    /**
     * The framebuffer must exist and be bound before attachments are made. The final unbind also
     * sets the viewport to the screen size. Any depthBufferType other than DEPTH_TEXTURE or
     * DEPTH_RENDERBUFFER creates no depth attachment.
     */
    fun initAttachments(depthBufferType: Int) {
        createFramebuffer()
        if (multisample) {
            colorRenderbufferId = createMultisampleRenderbuffer(GL_COLOR_ATTACHMENT0)
        } else {
            createColorTexture()
        }
        if (depthBufferType == DEPTH_RENDERBUFFER) {
            createDepthRenderbuffer()
        } else if (depthBufferType == DEPTH_TEXTURE) {
            createDepthTexture()
        }
        unbind()
    }

    fun unbind() {
        glBindFramebuffer(GL_FRAMEBUFFER, 0)
        // also reset the read framebuffer binding
        GLES20.glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, 0)
        PixelBuffer.checkGlError("glBindFramebuffer")
        // The viewport is reset to the screen size, not to whatever it was before bind.
        glViewport(0, 0, screenWidth, screenHeight)
    }

    /**
     * Accepted values for the depthBufferType constructor argument.
     */
    companion object {
        val ATTACHMENT_NONE = 0
        val DEPTH_TEXTURE = 1
        val DEPTH_RENDERBUFFER = 2
    }
}
