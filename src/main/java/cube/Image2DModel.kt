/*
 * Draws a bitmap on a flat rectangle in a Filament scene, as one renderable made of a quad, an
 * uploaded texture and a material instance. Construction creates the material instance from one of
 * two provider materials. setRect maps a source rectangle into world coordinates and rebuilds the
 * vertex data, which createEntities needs together with the index buffer. setImage uploads bitmaps
 * and reallocates the texture only when the size changes, while the alpha and mask setters push
 * their values into the same material instance. Textures are registered with and released through
 * TextureCache, and destroy2 frees the engine objects the model holds; after that, setters that
 * dereference the material instance with !! can no longer be used.
 */
package cube

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import com.google.android.filament.Box
import com.google.android.filament.EntityManager
import com.google.android.filament.IndexBuffer
import com.google.android.filament.Material
import com.google.android.filament.MaterialInstance
import com.google.android.filament.RenderableManager
import com.google.android.filament.Stream
import com.google.android.filament.Texture
import com.google.android.filament.VertexBuffer
import com.google.android.filament.android.TextureHelper
import com.elrirel.utils.AppLog
import app.lorrelin.BitmapPool
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import layout.ae.filament.TextureType

open class Image2DModel(val context: Context, modelManage: Layer3DRenderer, model3DGroup: RenderState, useExternalTexture: Boolean) : Renderable(modelManage.engine, modelManage, model3DGroup) {
    private var maskTexture: Texture? = null
    private var imageTexture: Texture? = null
    /**
     * Size of the current image texture, 0 when there is none; a bitmap of another size forces a
     * new texture.
     */
    private var textureWidth = 0
    private var textureHeight = 0
    private var stream: Stream? = null
    private var vertexBuffer: VertexBuffer? = null
    private var indexBuffer: IndexBuffer? = null
    private var materialInstance: MaterialInstance? = null
    /**
     * Last alpha sent to the material, so setAlpha can skip unchanged values.
     */
    private var alpha4 = 1.0f
    open fun getAlpha() = alpha4

    /**
     * World-space copy of sourceRect, from which the quad corners and the bounding box are built.
     */
    private var screenRect = RectF()
    private var sourceRect = RectF(0f, 0f, 0f, 0f)
    /**
     * Only a rect that differs from the stored one, which starts all zero, is converted to world
     * coordinates and rewritten into the vertex buffer.
     */
    fun setRect(value: RectF) {
        if (sourceRect != value) {
            sourceRect.set(value)
            screenRect = modelManager.toWorldRect(value)
            prepareBuffers()
        }
    }

    private var maskEnabled2 = false

    fun setMaskEnabled2(value: Boolean) {
        if (value != maskEnabled2) {
            maskEnabled2 = value
            materialInstance?.setParameter("maskEnable", value)
            // worldDim is set only when the mask is switched on, from the model manager's world
            // size at that moment.
            if (maskEnabled2 && materialInstance != null) {
                materialInstance!!.setParameter("worldDim", MaterialInstance.FloatElement.FLOAT2, floatArrayOf(modelManager.worldWidth, modelManager.worldHeight), 0, 1)
            }
        }
        // This runs on every false call, even when the flag was already off, so the mask texture
        // is cleared each time.
        if (!value) {
            setMaskTexture(null)
            removeMaskCallback()
        }
    }


    /**
     * Creates the vertex and index buffers on first use and rewrites the vertex data on every
     * call; createEntities needs both buffers, so this must run before it.
     */
    fun prepareBuffers() {
        if (vertexBuffer == null) {
            vertexBuffer = VertexBuffer.Builder()
                    .bufferCount(1)
                    .vertexCount(4)
                    .attribute(VertexBuffer.VertexAttribute.POSITION, 0, VertexBuffer.AttributeType.FLOAT3, 0, 20)
                    .attribute(VertexBuffer.VertexAttribute.UV0, 0, VertexBuffer.AttributeType.FLOAT2, 12, 20)
                    .build(engine)
        }
        val buffer = createVertexBytes(0f)
        vertexBuffer!!.setBufferAt(engine, 0, buffer)
        if (indexBuffer == null) {
            // Two triangles covering the quad.
            val indexData = ByteBuffer.allocateDirect(12).order(ByteOrder.nativeOrder())
                    .putShort(0)
                    .putShort(1)
                    .putShort(2)
                    .putShort(2)
                    .putShort(3)
                    .putShort(0)
                    .flip()
            indexBuffer = IndexBuffer.Builder()
                    .indexCount(6)
                    .bufferType(IndexBuffer.Builder.IndexType.USHORT)
                    .build(engine)
            indexBuffer!!.setBuffer(engine, indexData)

        }

    }

    // Four quad corners, each as position (x, y, z) followed by texture coordinates (u, v).
    fun createVertexBytes(zoffset: Float): ByteBuffer {
        // RectF(left 0, top 1, right 1, bottom 0): the corners at screenRect.top get v = 0 and
        // those at screenRect.bottom get v = 1, while u runs from 0 on the left to 1 on the right.
        val destRect = RectF(0f, 1f, 1f, 0f)
        // 80 bytes hold four vertices of 20 bytes each; flip leaves position 0 and limit 80 for
        // the upload.
        return ByteBuffer.allocateDirect(20 * 4).order(ByteOrder.nativeOrder())
                .putVertex(Vertex(screenRect.left, screenRect.top, zoffset, destRect.left, destRect.bottom))
                .putVertex(Vertex(screenRect.left, screenRect.bottom, zoffset, destRect.left, destRect.top))
                .putVertex(Vertex(screenRect.right, screenRect.bottom, zoffset, destRect.right, destRect.top))
                .putVertex(Vertex(screenRect.right, screenRect.top, zoffset, destRect.right, destRect.bottom))
                .flip() as ByteBuffer

    }

    /**
     * Writes the five floats of one vertex in the order the vertex buffer layout expects.
     */
    fun ByteBuffer.putVertex(v: Vertex): ByteBuffer = putFloat(v.x).putFloat(v.y).putFloat(v.z).putFloat(v.u).putFloat(v.v)

    private val tag = "FiImage2DModel"

    fun setImage(text: Bitmap?) {
        // A null bitmap falls back to the pool's placeholder, which is then uploaded the same way.
        val bitmap = text ?: BitmapPool.placeholder
        resizeTexture(bitmap.width, bitmap.height)
        if (imageTexture != null) {
            TextureHelper.setBitmap(engine, imageTexture!!, 0, bitmap)
        } else {
            AppLog.error(tag, "null texture for fi2d")
        }
    }

    fun resizeTexture(width: Int, height: Int) {
        // For example, a 256x256 bitmap after a 512x256 one releases the old texture and builds a
        // new one, while a bitmap of the same size reuses it.
        if (imageTexture == null || width != textureWidth || height != textureHeight) {
            if (imageTexture != null) {
                TextureCache.Instance.releaseTexture(imageTexture!!, engine)
            }
            textureWidth = width
            textureHeight = height
            // One mip level, sampleable and uploadable, in the format TextureConfig gives for
            // color.
            imageTexture = Texture.Builder()
                    .width(textureWidth).height(textureHeight)
                    .sampler(Texture.Sampler.SAMPLER_2D)
                    .usage(Texture.Usage.SAMPLEABLE or Texture.Usage.UPLOADABLE)
                    .format(TextureConfig.getInternalFormat(TextureType.COLOR))
                    .levels(1)
                    .build(engine)
            // This needs the material instance, so a call after destroy2 fails on the null
            // assertion.
            materialInstance!!.setParameter("texture", imageTexture!!, TextureConfig.getDefaultSampler())
            TextureCache.Instance.trackTexture(imageTexture!!, "2dimage")
        }
    }

    fun setMaskTexture(value: Texture?) {
        // The old mask is released and the new one tracked, so TextureCache holds each mask only
        // while it is bound.
        if (value != maskTexture) {
            if (maskTexture != null)
                TextureCache.Instance.releaseTexture(maskTexture!!, engine)
            maskTexture = value
            if (maskTexture != null) {
                TextureCache.Instance.trackTexture(maskTexture!!, "mask")
            }
            // When the mask is cleared, textureMask is bound to placeholderTexture instead; with
            // no material instance, as during destroy2, nothing is bound.
            materialInstance?.run {
                if (maskTexture != null) {
                    setParameter("textureMask", maskTexture!!, TextureConfig.getDefaultSampler())
                } else {
                    setParameter("textureMask", maskTexture ?: placeholderTexture, TextureConfig.getDefaultSampler())
                }
            }
        }
    }

    override fun destroy2() {
        // super runs first; then each engine object is destroyed once and its field set to null,
        // so repeated calls skip it.
        super.destroy2()
        if (materialInstance != null) {
            engine.destroyMaterialInstance(materialInstance!!)
            materialInstance = null
        }
        if (vertexBuffer != null) {
            engine.destroyVertexBuffer(vertexBuffer!!)
            vertexBuffer = null
        }
        if (indexBuffer != null) {
            engine.destroyIndexBuffer(indexBuffer!!)
            indexBuffer = null
        }
        if (imageTexture != null) {
            TextureCache.Instance.releaseTexture(imageTexture!!, engine)
            imageTexture = null
        }
        if (maskTexture != null) {
            setMaskTexture(null)
        }
        // The sizes are reset so they agree with having no texture.
        textureWidth = 0
        textureHeight = 0
        if (stream != null) {
            engine.destroyStream(stream!!)
            stream = null
        }
    }

    /**
     * Always false for this model.
     */
    override val isLoaded = false

    open fun setAlpha(value: Float) {
        if (alpha4 != value) {
            alpha4 = value
            // This needs the material instance, so it must not be called after destroy2.
            materialInstance!!.setParameter("alpha", value)
        }
    }

    override fun createEntities():  Array<Int> {
        val en = Array(1){0}
        val entity = EntityManager.get().create()
        val cx = screenRect.centerX()
        val cy = screenRect.centerY()
        // abs keeps the half-extents positive whichever way round the world rect is; for example,
        // a rect running from y 2 to y 0 has height -2 and half-extent 1.
        val hx = abs(screenRect.width() / 2.0f)
        val hy = abs(screenRect.height() / 2.0f)
        // One primitive: the quad's six indices drawn as triangles with the model's material
        // instance; both buffers must already exist.
        RenderableManager.Builder(1)
                .boundingBox(Box(cx, cy, 0.0f, hx, hy, scale))
                .geometry(0, RenderableManager.PrimitiveType.TRIANGLES, vertexBuffer!!, indexBuffer!!)
                .material(0, materialInstance!!)
                .build(engine, entity)
        en[0] = entity
        return en
    }



    data class Vertex(val x: Float, val y: Float, val z: Float, val u: Float, val v: Float)

    init {
        /**
         * useExternalTexture true picks the provider's image2dMaterial and false picks
         * image2dNoMaskMaterial; the chosen one must be non-null.
         */
        val material: Material = if(useExternalTexture) {
            modelManage.materialProvider.image2dMaterial
        }else{
            modelManage.materialProvider.image2dNoMaskMaterial
        }!!
        materialInstance = material.createInstance()
        /**
         * The material starts with the current alpha, which is 1 unless a subclass overrides
         * getAlpha.
         */
        materialInstance!!.setParameter("alpha", getAlpha())
    }

    /** The composite (blend) mode the model is drawn with, by name, and whether it is in use. */
    var blendName: String? = null
    var blendEnabled = false

    /** The material of the blend mode; a replaced one is destroyed in the engine. */
    var blendMaterial: MaterialInstance? = null
        set(value) {
            if (value != field) {
                field?.let { engine.destroyMaterialInstance(it) }
                field = value
            }
        }

    fun hasBlendMaterial(): Boolean = blendMaterial != null

    /** Whether the model is cut by a matte, and the material doing it (a replaced one is destroyed). */
    var matteEnabled = false
    var matteMaterial: MaterialInstance? = null
        set(value) {
            if (value != field) {
                field?.let { engine.destroyMaterialInstance(it) }
                field = value
            }
        }

    fun hasMatteMaterial(): Boolean = matteMaterial != null

    /** Whether the layer's parent is shown (the model is hidden with a hidden parent). */
    var parentVisible = true
}
