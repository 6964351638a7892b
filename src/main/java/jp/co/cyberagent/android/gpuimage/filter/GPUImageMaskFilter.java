/*
 * Binds the mask to texture unit 3 before every draw and points inputImageTexture2 there.
 * setTexture and setBitmap only queue their change with runOnDraw, so the swap happens at the next
 * draw on the GL thread. Each swap first frees the old mask if this filter uploaded it;
 * ownsTexture records that, so a caller's texture is never deleted here.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * Keeps the image where the mask is opaque: each pixel is scaled by the mask's alpha. The mask
 * is a texture already on the GPU ({@link #setTexture}) or a bitmap ({@link #setBitmap}), laid
 * over the whole image.
 */
public class GPUImageMaskFilter extends GPUImageFilter {
    /**
     * The mask is sampled with the image's coordinates, so it spans the whole image at any size; a
     * mask alpha of 0.5 halves every channel.
     */
    public static final String MASK_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 mask = texture2D(inputImageTexture2, textureCoordinate);\n"
            + "    gl_FragColor = color * mask.a;\n"
            + "}";

    private int maskTextureUniform;
    private int maskTexture = OpenGlUtils.NO_TEXTURE;
    private boolean ownsTexture;
    private Bitmap bitmap;

    public GPUImageMaskFilter() {
        super(NO_FILTER_VERTEX_SHADER, MASK_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        maskTextureUniform = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
    }

    /** Uses a texture already on the GPU as the mask; the caller keeps owning it. */
    public void setTexture(final int textureId) {
        runOnDraw(() -> {
            releaseTexture();
            maskTexture = textureId;
            ownsTexture = false;
        });
    }

    /** Uses the bitmap as the mask; it is uploaded on the next draw. */
    public void setBitmap(final Bitmap bitmap) {
        this.bitmap = bitmap;
        // A null bitmap is stored but queues nothing, so the previous mask stays in use.
        if (bitmap == null) {
            return;
        }
        runOnDraw(() -> {
            releaseTexture();
            // NO_TEXTURE asks for a new texture id, and false leaves the bitmap unrecycled, so
            // getBitmap can still return it.
            maskTexture = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
            ownsTexture = true;
        });
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    private void releaseTexture() {
        if (ownsTexture && maskTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{maskTexture}, 0);
        }
        maskTexture = OpenGlUtils.NO_TEXTURE;
        ownsTexture = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseTexture();
    }

    @Override
    protected void onDrawArraysPre() {
        // Unit 3 keeps the mask off unit 0, where the input image is bound.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
        GLES20.glUniform1i(maskTextureUniform, 3);
    }
}
