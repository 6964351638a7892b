/*
 * Holds the face index constants, small integer constants, bounding-box helpers and Filament
 * texture creation. The compute functions fold vertices into min and max corners, then turn them
 * into a center and half-extent Box. fitBox does the same for corners that the caller has grown
 * with extendBounds. Both texture builders make a 2D texture that can be sampled and uploaded,
 * with one mip level and the COLOR format from TextureConfig, and can retain it in TextureCache.
 */
package cube

import android.graphics.Bitmap
import com.airbnb.lottie.persist.Point3D
import com.google.android.filament.Box
import com.google.android.filament.Engine
import com.google.android.filament.Texture
import com.google.android.filament.android.TextureHelper
import layout.ae.filament.TextureType
import kotlin.math.max

object RenderUtils {
	private const val INVALID_INDEX = -1
	private const val ONE = 1
	private const val ZERO = 0
	private const val MIN_TEXTURE_DIMENSION = 10
	private const val FLAT_OFFSET = 0
	private const val PACKED_STRIDE = 1
	private const val INTERLEAVED_STRIDE = 2
	private const val SINGLE_ELEMENT = 3
	private const val BLOCK_ELEMENT = 4
	private const val PACKED_BLOCK = 5

	/** Face indices of a cube/border model (front, back, then the four walls). */
	const val faceFront = 0
	const val faceBack = 1
	const val faceLeft = 2
	const val faceRight = 3
	const val faceTop = 4
	const val faceBottom = 5
	/** The two faces of a flat (matte) model. */
	const val frontFace = faceFront
	const val backFace = faceBack
	/** Transparency status of a face texture: opaque, or no texture at all. */
	const val zero = ZERO
	const val invalidIndex = INVALID_INDEX

	/**
	 * getValueJ and getValueN return the same values as the front and back getters.
	 */
	@JvmStatic fun getFrontFace(): Int = faceFront
	@JvmStatic fun getBackFace(): Int = faceBack
	fun getValueE(): Int = faceLeft
	fun getValueF(): Int = faceRight
	fun getValueG(): Int = faceTop
	fun getValueH(): Int = faceBottom
	fun getValueJ(): Int = faceFront
	fun getValueN(): Int = faceBack

	fun computeBounds(vertices: Iterator<Model3D.PlaneVertex>): Box {
		// The corners start at opposite extremes, so the first vertex sets both of them, and each
		// later vertex can only widen them.
		val min = Point3D(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE)
		val max = Point3D(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE)
		for (vertex in vertices) {
			val point = vertex.toPoint3D()
			min.min(point)
			max.max(point)
		}
		// Example: vertices (0,0,0) and (2,4,-2) give center (1,2,-1) and half extent (1,2,2).
		// With an empty iterator, the center is 0 on each axis and the half extents overflow to
		// negative infinity.
		val box = Box()
		box.setCenter(
			(min.x + max.x) / 2f,
			(min.y + max.y) / 2f,
			(min.z + max.z) / 2f
		)
		box.setHalfExtent(
			(max.x - min.x) / 2f,
			(max.y - min.y) / 2f,
			(max.z - min.z) / 2f
		)
		return box
	}

	fun computeBoundsOfVertices(vertices: Iterator<Renderable.Vertex>): Box {
		// Same math as computeBounds, but over Renderable.Vertex.
		val min = Point3D(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE)
		val max = Point3D(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE)
		for (vertex in vertices) {
			val point = vertex.toPoint3D()
			min.min(point)
			max.max(point)
		}
		val box = Box()
		box.setCenter(
			(min.x + max.x) / 2f,
			(min.y + max.y) / 2f,
			(min.z + max.z) / 2f
		)
		box.setHalfExtent(
			(max.x - min.x) / 2f,
			(max.y - min.y) / 2f,
			(max.z - min.z) / 2f
		)
		return box
	}

	@JvmStatic fun createMaskTexture(width: Int, height: Int, engine: Engine, autouse: Boolean) : Texture {
		// Each side is raised to at least MIN_TEXTURE_DIMENSION, so a 4x300 request builds a
		// 10x300 texture. No pixels are uploaded here.
		val texture = Texture.Builder()
			.width(max(width, MIN_TEXTURE_DIMENSION))
			.height(max(height, MIN_TEXTURE_DIMENSION))
			.sampler(Texture.Sampler.SAMPLER_2D)
			.usage(Texture.Usage.SAMPLEABLE or Texture.Usage.UPLOADABLE)
			.format(TextureConfig.getInternalFormat(TextureType.COLOR))
			.levels(1)
			.build(engine)
		// When autouse is set, the texture is retained in TextureCache under the label "create
		// mask texture".
		if(autouse) {
			TextureCache.Instance.getInstance().retain(texture, "create mask texture")
		}
		return texture
	}

	fun createBitmapTexture(image: Bitmap, engine: Engine, place: String, autouse: Boolean) : Texture {
		// The size matches the bitmap exactly, with no minimum, and the pixels are uploaded into
		// level 0 at once.
		val texture = Texture.Builder()
			.width(image.width)
			.height(image.height)
			.sampler(Texture.Sampler.SAMPLER_2D)
			.usage(Texture.Usage.SAMPLEABLE or Texture.Usage.UPLOADABLE)
			.format(TextureConfig.getInternalFormat(TextureType.COLOR))
			.levels(1)
			.build(engine)
		TextureHelper.setBitmap(engine, texture, 0, image)
		// The place string is only the label passed to the cache's retain.
		if(autouse) {
			TextureCache.Instance.getInstance().retain(texture, place)
		}
		return texture
	}

	fun getPackedStride(): Int = PACKED_STRIDE
	fun getPackedBlock(): Int = PACKED_BLOCK
	fun getFlatOffset(): Int = FLAT_OFFSET
	fun getInterleavedStride(): Int = INTERLEAVED_STRIDE
	@JvmStatic fun getMinTextureSize(): Int = MIN_TEXTURE_DIMENSION
	fun getSingleElement(): Int = SINGLE_ELEMENT
	@JvmStatic fun getInvalidIndex(): Int = INVALID_INDEX
	@JvmStatic fun getOne(): Int = ONE
	@JvmStatic fun getZero(): Int = ZERO
	fun getBlockElement(): Int = BLOCK_ELEMENT

	fun fitBox(box: Box, bmin: Point3D, bmax: Point3D) {
		// Example: bmin (-1,0,0) and bmax (3,2,2) give center (1,1,1) and half extent (2,1,1).
		val centerX = (bmin.x + bmax.x) / 2f
		val centerY = (bmin.y + bmax.y) / 2f
		val centerZ = (bmin.z + bmax.z) / 2f
		box.setCenter(centerX, centerY, centerZ)
		box.setHalfExtent(
			(bmax.x - bmin.x) / 2f,
			(bmax.y - bmin.y) / 2f,
			(bmax.z - bmin.z) / 2f
		)
	}

	fun extendBounds(bmin: Point3D, bmax: Point3D, x: Float, y: Float, z: Float) {
		// Each call allocates a Point3D and updates the two corners in place.
		val point = Point3D(x, y, z)
		bmin.min(point)
		bmax.max(point)
	}

	@JvmStatic fun uploadBitmap(engine: Engine, texture: Texture, image: Bitmap) {
		// Writes the bitmap into mip level 0 of an existing texture.
		TextureHelper.setBitmap(engine, texture, 0, image)
	}
}
