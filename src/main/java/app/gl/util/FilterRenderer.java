/*
 * The GL context must be current on the calling thread for every method. The order is init, then
 * setOutputSize, then one of the two input setters, then draw. releaseImage frees the input, but
 * deletes only a texture this object created from a bitmap. A texture set by the caller is never
 * deleted here.
 */
package app.gl.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Draws one input (a bitmap or an existing GL texture) through a GPUImage filter over the whole
 * framebuffer current in the caller's GL context: init() sets the filter up, setOutputSize() sizes it,
 * draw() draws, releaseImage() frees the texture it loaded. The input fills the output as it is (no scaling).
 */
public class FilterRenderer {
    private final GPUImageFilter filter;
    private int texture = OpenGlUtils.NO_TEXTURE;
    /**
     * True only for textures created from a bitmap; it is what lets releaseImage tell them from a
     * caller's texture.
     */
    private boolean ownsTexture;
    private boolean flipVertical;

    public FilterRenderer(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** Initialises the filter's program in the current context. */
    public void init() {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        filter.ifNeedInit();
    }

    /** Sizes the output. */
    public void setOutputSize(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // The filter's program is made current before it takes the new size.
        GLES20.glUseProgram(filter.getProgram());
        filter.onOutputSizeChanged(width, height);
    }

    /** Uploads the bitmap as the input (recycled after upload when recycle). */
    public void setImageBitmap(Bitmap bitmap, boolean recycle) {
        // Any previous owned texture is deleted first, so changing the input repeatedly does not
        // pile up textures.
        releaseImage();
        texture = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, recycle);
        ownsTexture = true;
        flipVertical = false;
    }

    /**
     * Takes an existing GL texture (of the given size, rows bottom-up as GL renders them) as the
     * input, drawn as it is, or upside down when flip; it stays the caller's.
     */
    public void setImageTexture(int textureId, boolean flip, int width, int height) {
        releaseImage();
        texture = textureId;
        ownsTexture = false;
        // GPUImage's coordinates are for bitmaps (rows top-down): a GL texture needs them flipped.
        flipVertical = !flip;
    }

    /** Clears the framebuffer to transparent and draws the input through the filter. */
    public void draw() {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // CUBE covers the whole viewport, so the input is stretched to the output size whatever
        // its aspect ratio.
        filter.onDraw(texture, asBuffer(GPUImageRenderer.CUBE),
                asBuffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, flipVertical)));
    }

    /** Deletes the texture loaded from a bitmap, if any. */
    public void releaseImage() {
        if (ownsTexture && texture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
        // The id is cleared even when not owned, so a draw after release has no input.
        texture = OpenGlUtils.NO_TEXTURE;
        ownsTexture = false;
    }

    private static FloatBuffer asBuffer(float[] values) {
        // A direct buffer in native order is what GL reads vertex data from; 4 bytes per float,
        // and a new buffer on every draw.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
