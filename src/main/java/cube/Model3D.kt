/*
 * Builds and maintains a 3D model as a list of Parts, each a Filament renderable with its own
 * vertex buffer, index buffer and material instance, styled by the per-face PBR values in
 * face_materials. Geometry arrives as PlaneVertex lists or Vertex arrays. packVertexBuffers or
 * packVertexArrayBuffers turns it into position, UV and tangent-quaternion buffers,
 * createVertexBuffer uploads them with a sequential triangle index buffer, and createPart wraps
 * the result with a material picked by chooseMaterialInstance. Alpha (scale5), transparentFaces
 * and each part's texture transparency decide which of three materials a part uses, and thickness
 * and frontOffset place generated faces in depth. Adding or removing a part destroys every part's
 * entity, so entities must be rebuilt through createEntities. Incoming vertices go back to
 * RenderPools after upload.
 */
package cube

import android.graphics.Bitmap
import android.graphics.RectF
import receive.VipRepository
import com.airbnb.lottie.persist.Point3D
import com.airbnb.lottie.persist.Point3DPool
import com.google.android.filament.Box
import com.google.android.filament.Colors
import com.google.android.filament.EntityManager
import com.google.android.filament.IndexBuffer
import com.google.android.filament.MaterialInstance
import com.google.android.filament.RenderableManager
import com.google.android.filament.Texture
import com.google.android.filament.VertexBuffer
import com.google.android.filament.android.TextureHelper
import com.elrirel.utils.AppLog
import layout.ae.effects.FloatSteps
import pool.RectPool
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.max

/**
 * 3D模型的基类
 */
abstract class Model3D(group: RenderState, hasDoubleSideTexture: ShortArray, partCount: Int, layer3DManage: Layer3DRenderer,
                       hasNegtiveScale: Boolean) :
	Renderable(layer3DManage.getEngine(), layer3DManage, group) {
	/**
	 * Log tag passed to AppLog by every error message in this class and its inner Part.
	 */
	val tag = "Fi3DModel"
	/**
	 * Z of the quad built by buildBackFaceVertices; added to frontOffset in totalThickness.
	 */
	var thickness = 0f
	/**
	 * Fixed at construction; isNegativeScale and negativeScale both just return it.
	 */
	val hasNegativeScale: Boolean = hasNegtiveScale
	val isNegativeScale: Boolean get() = hasNegativeScale
	val negativeScale: Boolean get() = hasNegativeScale
	/**
	 * buildFrontFaceVertices places the front quad at Z = -frontOffset, or at -defaultDepth when
	 * this and thickness are both 0.
	 */
	var frontOffset = 0f // 正面偏移
	/**
	 * World-space X/Y extent used by both face builders; only the textureRect setter updates it.
	 */
	val boundsRect = RectF()
	var textureRect = RectF()
        set(value) {
            // An equal rectangle returns early, so boundsRect is only recomputed when the value
            // really changes.
            if (field == value) return
            // RectF.set copies the values into the existing field, so the caller's RectF is not
            // kept.
            field.set(value)
            // toWorldRect's result is copied into boundsRect and then recycled to RectPool, so it
            // must not be kept beyond this block.
            modelManager.toWorldRect(value).run {
                boundsRect.set(this)
                RectPool.poolInstance.recycle(this)
            }
        }
	val doubleSideFlags = hasDoubleSideTexture
	/**
	 * One FaceMaterial per face index 0..5. createPart gives each part face_materials[faceIdx], so
	 * all parts on a face share one object, and the setX(faceIdx, value) methods change it in
	 * place.
	 */
	val face_materials = Array(6) { FaceMaterial() }
	// 应用到所有part的alpha
	var scale5 = 1f
		/**
		 * Only setScale writes this. It also pushes the value to every existing part, and
		 * applyScale copies it into new ones.
		 */
		private set

	/**
	 * Inner class, so it uses the enclosing model's engine, transparentFaces and
	 * chooseMaterialInstance. A part owns its vertex buffer, index buffer and material instance
	 * and destroys them in release. Its entity is created lazily by getEntity.
	 */
	open inner class Part(val id: Int, private var box: Box, val faceIndex: Int, private var vertexBuffer: VertexBuffer,
	           private var vertexCount: Int,
	           private var indexBuffer: IndexBuffer, val partMaterial: PartMaterial, private val faceMaterial: FaceMaterial) {
		var alpha = 1f
			set(value) {
				// The incoming value is compared with the stored value before clamping. It is then
				// kept in [0,1]: 1.4 becomes 1f and -0.2 becomes 0f.
				if (value != field) {
					field = value
					if (field > 1) field = 1f else if (field < 0) field = 0f
					// A new alpha can cross _alphaThreshold, so the material is reselected before
					// the uniform is written. chooseMaterialInstance hands back the current
					// instance when the opaque/transparent choice is unchanged.
					materialInstance = chooseMaterialInstance(this)
					materialInstance!!.setParameter("alpha", field)
				}
			}
		/**
		 * Owns the instance: assigning a different value, including null, destroys the previous
		 * one through the engine.
		 */
		var materialInstance: MaterialInstance? = null
			set(value) {
				if (field == value) return
				if (field != null) {
					engine.destroyMaterialInstance(field!!)
				}
				field = value
				if (value != null) {
					// With an entity, primitive 0 is rebound at once; without one, getEntity picks
					// the instance up when it builds the renderable.
					if (entity != null) {
						engine.renderableManager.setMaterialInstanceAt(engine.renderableManager.getInstance(entity!!), 0, value)
					}
					// A fresh instance starts with material defaults, so every face uniform and
					// the texture are resent. This requires partMaterial.texture to be non-null.
					applyParameters()
				}
			}
		/**
		 * chooseMaterialInstance sets this to true when it creates a transparent instance and to
		 * false when it creates an opaque one.
		 */
		var materialDirty = false
		/**
		 * Records whether the current transparent instance is the two-sided variant. It is
		 * compared with transparentFaces[faceIndex] to decide whether to swap instances.
		 */
		var twoSided = false
		// 原始的位置数据，按modelIndex偏移时使用
		var posBuffer: ByteBuffer? = null
		/**
		 * Index whose Z offset is currently baked into the GPU position buffer; 0 means posBuffer
		 * was uploaded unshifted.
		 */
		var modelIndex = 0
		var name = "unnamed"
		/**
		 * Stays null until getEntity runs; destroyEntity sets it back to null.
		 */
		private var entity: Int? = null

		/**
		 * Keeps an unshifted copy of the positions in posBuffer so applyModelOffset can always
		 * rebuild from the originals, then replaces all three vertex slots.
		 */
		open fun uploadPositions(posbuffer: ByteBuffer, uvbuffer: ByteBuffer, packedtangbuff: ByteBuffer) {
			val nb = ByteBuffer.allocate(posbuffer.capacity()).order(ByteOrder.nativeOrder())
			posBuffer = nb
			nb.put(posbuffer)
			// put() advanced the source buffer to its limit; rewinding lets setBufferAt upload it
			// from the start.
			posbuffer.position(0)
			vertexBuffer.setBufferAt(engine, 0, posbuffer)
			vertexBuffer.setBufferAt(engine, 1, uvbuffer)
			vertexBuffer.setBufferAt(engine, 2, packedtangbuff)
		}

		/**
		 * 设置part的文理
		 */
		fun setBitmapTexture(hasTrans: Boolean, tmpbitmapParam: Bitmap, place: String) {
			var tmpbitmap = tmpbitmapParam
			// Each side becomes max(side, minimum). With a minimum of 16, a 10x400 bitmap would be
			// scaled to 16x400, and a bitmap already large enough is used as is.
			if (tmpbitmap.width < RenderUtils.getMinTextureSize() || tmpbitmap.height < RenderUtils.getMinTextureSize()) {
				tmpbitmap = Bitmap.createScaledBitmap(tmpbitmap, max(tmpbitmap.width, RenderUtils.getMinTextureSize()),
					max(tmpbitmap.height, RenderUtils.getMinTextureSize()), true)
			}

			// loadBitmap either overwrites the pixels of the current texture or replaces the
			// texture, and it clears any link to another PartMaterial.
			partMaterial.loadBitmap(tmpbitmap, place)
			// Set before reselecting, so chooseMaterialInstance sees the new transparency.
			partMaterial.transparent = hasTrans
			materialInstance = chooseMaterialInstance(this)
			materialInstance!!.setParameter("texture", partMaterial.texture!!, TextureConfig.getDefaultSampler())
		}

		/**
		 * Replaces this part's geometry. An unchanged vertex count reuses the existing GPU
		 * buffers; a different count destroys and rebuilds them and rebinds them to the entity.
		 */
		open fun updateVertices(vertexData: List<PlaneVertex>, vertexCount: Int = vertexData.size) {
			// A count below 1 is logged and ignored, and vertexData is then not returned to the
			// pool.
			if (vertexCount < 1) {
				AppLog.e(tag, "vertexount < 1")
				return
			}
			// The box covers every element of vertexData, not only the first vertexCount.
			this.box = RenderUtils.computeBounds(vertexData.iterator())
			packVertexBuffers(vertexData, vertexCount).run {
				// The new positions carry no offset, so the next applyModelOffset call rebuilds
				// from them.
				modelIndex = 0
				if (vertexCount == this@Part.vertexCount) {
					uploadPositions(first, second, third)
				} else {
					// The old buffers are destroyed before the new ones exist. setGeometryAt below
					// rebinds an existing entity, and getEntity uses the new buffers otherwise.
					engine.destroyVertexBuffer(this@Part.vertexBuffer)
					engine.destroyIndexBuffer(this@Part.indexBuffer)
					this@Part.vertexCount = vertexCount
					val nb = ByteBuffer.allocate(first.capacity()).order(ByteOrder.nativeOrder())
					posBuffer = nb
					nb.put(first)
					first.position(0)
					this@Part.vertexBuffer =
						createVertexBuffer(vertexCount, first, second, third)

					// Vertices are not shared, so triangle t uses indices 3t, 3t+1 and 3t+2. For
					// example, 12 vertices give 4 triangles, 12 ushorts (24 bytes) and indices
					// 0..11.
					val indexCount = vertexCount / 3
					val indexData = ByteBuffer.allocate(6 * indexCount).order(ByteOrder.nativeOrder())
					for (index in 0 until vertexCount step 3) {
						indexData.putShort(index.toShort())
						indexData.putShort(index.plus(1).toShort())
						indexData.putShort(index.plus(2).toShort())
					}
					// Flipping sets the limit to the bytes written and the position to 0, so
					// setBuffer uploads exactly the index data.
					indexData.flip()
					this@Part.indexBuffer =
						IndexBuffer.Builder()
							.indexCount(indexCount * 3)
							.bufferType(IndexBuffer.Builder.IndexType.USHORT)
							.build(engine)
					this@Part.indexBuffer.setBuffer(engine, indexData)

					if (entity != null) {
						engine.renderableManager.setGeometryAt(engine.renderableManager.getInstance(entity!!), 0,
							RenderableManager.PrimitiveType.TRIANGLES, this@Part.vertexBuffer, this@Part.indexBuffer)
					}
				}
				// Pushes the recomputed box to the renderable; this does nothing when there is no
				// entity yet.
				updateBoundingBox()
				// Every vertex goes back to RenderPools, so the caller must not touch vertexData
				// after this call.
				for (vertex in vertexData) {
					RenderPools.poolInstance.recycleFullVertex(vertex)
				}
			}
		}

		/**
		 * 更新面顶点
		 */
		open fun updateFaceVertices(vertexData: Array<Vertex>, vertexCount: Int = vertexData.size) {
			if (vertexCount < 3) {
				AppLog.e(tag, "verex count == 3")
				return
			}
			packVertexArrayBuffers(vertexData, vertexCount).run {
				// In the equal-count branch, uploadPositions replaces this copy with its own.
				val nb = ByteBuffer.allocate(first.capacity()).order(ByteOrder.nativeOrder())
				posBuffer = nb
				nb.put(first)
				first.position(0)
				modelIndex = 0

				if (this@Part.vertexCount == vertexCount) {
					uploadPositions(first, second, third)
				} else {
					engine.destroyVertexBuffer(this@Part.vertexBuffer)
					engine.destroyIndexBuffer(this@Part.indexBuffer)

					this@Part.vertexCount = vertexCount
					this@Part.vertexBuffer =
						createVertexBuffer(vertexCount, first, second, third)
					val indexCount = vertexCount / 3
					val indexData = ByteBuffer.allocate(6 * indexCount).order(ByteOrder.nativeOrder())
					for (index in 0 until vertexCount step 3) {
						indexData.putShort(index.toShort())
						indexData.putShort(index.plus(1).toShort())
						indexData.putShort(index.plus(2).toShort())
					}
					indexData.flip()
					this@Part.indexBuffer =
						IndexBuffer.Builder()
							.indexCount(indexCount * 3)
							.bufferType(IndexBuffer.Builder.IndexType.USHORT)
							.build(engine)
					this@Part.indexBuffer.setBuffer(engine, indexData)

					if (entity != null) {
						engine.renderableManager.setGeometryAt(engine.renderableManager.getInstance(entity!!), 0,
							RenderableManager.PrimitiveType.TRIANGLES,
							this@Part.vertexBuffer, this@Part.indexBuffer)
					}
				}
				for (vertex in vertexData) {
					RenderPools.poolInstance.recycleVertex(vertex)
				}
			}
		}

		/**
		 * Builds the renderable on first call with one TRIANGLES primitive from the current
		 * buffers, material and box. It needs a non-null materialInstance, which createPart sets.
		 */
		fun getEntity(): Int {
			if (entity == null) {
				entity = EntityManager.get().create()
				RenderableManager.Builder(1)
					.boundingBox(getBoundingBox())
					.geometry(0, RenderableManager.PrimitiveType.TRIANGLES, vertexBuffer, indexBuffer)
					.material(0, materialInstance!!)
					.build(engine, entity!!)

				// Adds a transform component so the entity can be positioned; destroyEntity
				// removes it again.
				engine.transformManager.create(entity!!)
			}
			return entity!!
		}


		/**
		 * After this the part's GPU objects are gone, so removePart and destroy2 drop it from
		 * parts.
		 */
		open fun release() {
			engine.destroyVertexBuffer(vertexBuffer)
			engine.destroyIndexBuffer(indexBuffer)
			if (materialInstance != null) {
				// Setting null goes through the setter, which destroys the instance.
				materialInstance = null
			}
			partMaterial.release()
			destroyEntity()
		}

		/**
		 * Tears down the transform component (if present), the renderable and the entity in that
		 * order. Resetting the field lets getEntity rebuild it later.
		 */
		fun destroyEntity() {
			if (entity != null) {
				if (engine.transformManager.hasComponent(entity!!)) engine.transformManager.destroy(entity!!)
				engine.renderableManager.destroy(entity!!)
				engine.destroyEntity(entity!!)
				entity = null
			}
		}

		open fun getBoundingBox(): Box = box

		/**
		 *
		 * 应用模型的补偿
		 *
		 * @param modelIndex 模型的序号
		 */
		open fun applyModelOffset(modelIndex: Int) {
			// posBuffer is filled by addPart, addPartFromVertices, uploadPositions and
			// updateFaceVertices; a part without it is only logged.
			if (posBuffer == null) {
				AppLog.e(tag, "posbuffer is null")
				return
			}
			// Returns early when that offset is already applied, so repeated setModelIndex calls
			// cost nothing.
			if (this.modelIndex == modelIndex) {
				return
			}
			// The offset is absolute: modelIndex 2 shifts every Z by 2 × FloatSteps.mediumStep
			// from the stored originals.
			val offsetZ = modelIndex * FloatSteps.mediumStep
			this.modelIndex = modelIndex
			//更新顶点buffer，调整Z即可
			val oldBuffer = ByteBuffer.allocate(posBuffer!!.limit()).order(ByteOrder.nativeOrder())
			// Reads vertexBuffer.vertexCount positions of 12 bytes each (x, y, z floats) from the
			// unshifted copy.
			val vertexCount = vertexBuffer.vertexCount
			posBuffer!!.position(0)
			// Bounds start at extreme values and are widened by every shifted vertex before fitBox
			// copies them into box.
			val minPoint = Point3D(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE)
			val maxPoint = Point3D(Float.MIN_VALUE, Float.MIN_VALUE, Float.MIN_VALUE)
			for (i in 0 until vertexCount) {
				val vx = posBuffer!!.float
				val vy = posBuffer!!.float
				val vz = posBuffer!!.float + offsetZ
				RenderUtils.extendBounds(minPoint, maxPoint, vx, vy, vz)
				oldBuffer.putFloat(vx)
				oldBuffer.putFloat(vy)
				oldBuffer.putFloat(vz)
			}
			//重新更新boundingbox
			RenderUtils.fitBox(box, minPoint, maxPoint)
			updateBoundingBox()
			// Rewinding leaves the original copy ready for the next call.
			posBuffer!!.position(0)
			oldBuffer.flip()
			// Only Z changes, so only slot 0 is replaced; UV and tangent slots stay as they are.
			vertexBuffer.setBufferAt(engine, 0, oldBuffer)
		}

		/**
		 * Writes alpha, the shared FaceMaterial values and a fixed opaque black emissive, then the
		 * texture. The materialInstance setter calls this for every new instance.
		 */
		open fun applyParameters() {
			materialInstance!!.setParameter("alpha", alpha)
			materialInstance!!.setParameter("roughness", faceMaterial.roughness)
			materialInstance!!.setParameter("metallic", faceMaterial.metallic)
			materialInstance!!.setParameter("reflectance", faceMaterial.reflectance)
			materialInstance!!.setParameter("clearCoat", faceMaterial.clearCoat)
			materialInstance!!.setParameter("emissive", Colors.RgbaType.PREMULTIPLIED_SRGB, 0f, 0f, 0f, 1f)
			materialInstance!!.setParameter("clearCoatRoughness", faceMaterial.clearCoatRoughness)
			materialInstance!!.setParameter("anisotropy", faceMaterial.anisotropy)
			applyTexture()
		}

		/**
		 * partMaterial.texture follows a link when there is one, so linked parts sample the linked
		 * material's texture.
		 */
		open fun applyTexture() {
			materialInstance!!.setParameter(
				"texture",
				partMaterial.texture!!,
				TextureConfig.getDefaultSampler()
			)
		}

		/**
		 * 刷新texture为transparent类型。
		 */
		fun refreshTexture() {
			// Marks the material transparent and swaps in placeholderTexture, releasing the part's
			// own texture through TextureCache.
			partMaterial.transparent = true
			partMaterial.replaceTexture(placeholderTexture, false, "resettotrans")
			// When materialDirty is already true, the current instance came from the transparent
			// path, and it is kept.
			if (!materialDirty) {
				materialInstance = chooseMaterialInstance(this)
			}
			materialInstance!!.setParameter(
				"texture", partMaterial.texture!!,
				TextureConfig.getDefaultSampler()
			)
		}

		/**
		 * The first link releases this part's own texture; later calls only retarget the link.
		 */
		open fun setPartMaterial(partMaterial: PartMaterial) {
			this.partMaterial.linkMaterial(partMaterial)
			materialInstance = chooseMaterialInstance(this)
			// Reads the argument's texture, which is also what this part's linked material now
			// resolves to.
			materialInstance!!.setParameter(
				"texture", partMaterial.texture!!,
				TextureConfig.getDefaultSampler()
			)
		}

		fun setTransparent(hasTrans: Boolean) {
			// Reselects only on a real change, so repeated calls with the same flag do nothing.
			if (hasTrans != partMaterial.transparent) {
				partMaterial.transparent = hasTrans
				materialInstance = chooseMaterialInstance(this)
			}
		}

		/**
		 * Without an entity, nothing is sent; getEntity passes box when it creates the renderable.
		 */
		fun updateBoundingBox() {
			if (entity != null) {
				engine.renderableManager.setAxisAlignedBoundingBox(engine.renderableManager.getInstance(entity!!), box)
			}
		}
	}

	/**
	 * 面材质
	 */
	class FaceMaterial {
		var metallic = 0f
		var reflectance = 0.65f
		var roughness = 1f
		var clearCoat = 0f
		var clearCoatRoughness = 1f
		var anisotropy = 0f
			/**
			 * Only the six-argument constructor sets anisotropy.
			 */
			private set

		constructor(metallic: Float, refelct: Float, roughness: Float, clearCoat: Float, clearcoatRoughness: Float, anisotropy: Float) {
			this.metallic = metallic
			reflectance = refelct
			this.roughness = roughness
			this.clearCoat = clearCoat
			clearCoatRoughness = clearcoatRoughness
			this.anisotropy = anisotropy
		}

		constructor() {}

		/**
		 * Float.compareTo treats NaN as equal to NaN and 0f as different from -0f, which matches
		 * Float.hashCode in hashCode.
		 */
		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (other !is FaceMaterial) return false
			if (metallic.compareTo(other.metallic) != 0) return false
			if (reflectance.compareTo(other.reflectance) != 0) return false
			if (roughness.compareTo(other.roughness) != 0) return false
			if (clearCoat.compareTo(other.clearCoat) != 0) return false
			if (clearCoatRoughness.compareTo(other.clearCoatRoughness) != 0) return false
			return if (anisotropy.compareTo(other.anisotropy) != 0) false else true
		}

		/**
		 * Combines the same six fields, in the same order as equals, with multiplier 31.
		 */
		override fun hashCode(): Int {
			var result = metallic.hashCode()
			result = 31 * result + reflectance.hashCode()
			result = 31 * result + roughness.hashCode()
			result = 31 * result + clearCoat.hashCode()
			result = 31 * result + clearCoatRoughness.hashCode()
			result = 31 * result + anisotropy.hashCode()
			return result
		}

		override fun toString(): String {
			return "FaceMaterial3DValue(metallic=" + metallic + ", refelct=" + reflectance + ", roughness=" + roughness + ", clearCoat=" + clearCoat + ", clearcoatRoughness=" + clearCoatRoughness + ", anisotropy=" + anisotropy + ')'
		}

	}

	/**
	 * 顶点
	 */
	class PlaneVertex(
		var posX: Float = 0f, var posY: Float = 0f, var posZ: Float = 0f,
		var normalX: Float = 0f, var normalY: Float = 0f, var normalZ: Float = 0f,
		var texU: Float = 0f, var texV: Float = 0f, var planeIndex: Float = 0f) {

		/**
		 * planeIndex is a Float compared with the integer from RenderUtils converted to Float; -1
		 * marks a vertex with no plane assigned.
		 */
		val isFrontPlane: Boolean
			get() {
				return planeIndex == RenderUtils.getValueJ().toFloat()
			}

		val isUnassignedPlane: Boolean
			get() {
				return planeIndex == -1f
			}

		val isRightPlane: Boolean
			get() {
				return planeIndex == RenderUtils.getValueF().toFloat()
			}

		val isBackPlane: Boolean
			get() {
				return planeIndex == RenderUtils.getValueN().toFloat()
			}

		val isTopPlane: Boolean
			get() {
				return planeIndex == RenderUtils.getValueG().toFloat()
			}

		val isBottomPlane: Boolean
			get() {
				return planeIndex == RenderUtils.getValueH().toFloat()
			}

		override fun toString(): String {
			return "(x=" + posX + ", y=" + posY + ", z=" + posZ + ", normx=" + normalX + ", normy=" + normalY + ", normz=" + normalZ + ", u=" + texU + ", v=" + texV + ", planeidx=" + planeIndex + ')'
		}

		/**
		 * Creates a new Point3D rather than taking one from Point3DPool.
		 */
		fun toPoint3D(): Point3D {
			return Point3D(posX, posY, posZ)
		}
	}

	/**
	 * part材质
	 */
	inner class PartMaterial(
		texture: Texture?, mutableTexture: Boolean, textureWidth: Int, textureHeight: Int,
		hasTrans: Boolean, place: String) {
		/**
		 * loadBitmap writes a same-size bitmap into the existing texture only while this is false.
		 */
		private var mutable = false
		/**
		 * While set, the texture, width, height and transparent getters forward to this material,
		 * and that material forwards further if it is itself linked. Assignments while linked only
		 * change this object's own fields, which reads ignore until the link is cleared.
		 */
		private var linkedMaterial: PartMaterial? = null
		var texture: Texture? = null
			get() {
				return if (linkedMaterial != null) linkedMaterial!!.texture else field
			}
		var width = 0
			get() = if (linkedMaterial != null) linkedMaterial!!.width else field
			private set
		var height = 0
			get() = if (linkedMaterial != null) linkedMaterial!!.height else field
			private set
		var transparent = false
			get() = if (linkedMaterial != null) {
				linkedMaterial!!.transparent
			} else field

		init {
			mutable = mutableTexture
			this.texture = texture
			// Every tracked texture is later handed back through TextureCache.release in release,
			// linkMaterial, loadBitmap or replaceTexture.
			if (texture != null) TextureCache.instance.track(texture, place)
			width = textureWidth
			height = textureHeight
			transparent = hasTrans
		}

		/**
		 * 是否关联了
		 */
		val isLinked get() = linkedMaterial != null

		/**
		 * A linked copy with no texture of its own; the captured width, height and transparency
		 * are hidden by the link.
		 */
		constructor(s: PartMaterial) :
				this(null, false, s.width, s.height, s.transparent, "") {
			linkedMaterial = s
		}

		/**
		 * A linked material only drops the link; only a material holding its own texture releases
		 * it to TextureCache.
		 */
		fun release() {
			if (isLinked) {
				linkedMaterial = null
			} else if (texture != null) {
				TextureCache.instance.release(texture!!, engine)
				texture = null
			}
		}

		/**
		 * 关联材质
		 */
		fun linkMaterial(partMaterial: PartMaterial) {
			// Already linked: only the target changes, because no own texture is held.
			if (linkedMaterial != null) {
				//改变linkmaterial
				linkedMaterial = partMaterial
				return
			}
			//释放自己的texture，改为关联
			if (texture != null) {
				TextureCache.instance.release(texture!!, engine)
				texture = null
			}
			linkedMaterial = partMaterial
		}

		/**
		 * Returns true when a new texture was created and false when pixels were overwritten in
		 * place. For example, with mutable false, a 256x256 texture and a 256x256 bitmap take the
		 * in-place path, while a 512x256 bitmap gets a new texture.
		 */
		fun loadBitmap(bitmap: Bitmap, place: String): Boolean {
			// Cleared first so the texture, width and height checks below read this object's own
			// fields.
			linkedMaterial = null
			val bmpWidth = bitmap.width
			val bmpHeight = bitmap.height
			if (!mutable && texture != null && width == bmpWidth && height == bmpHeight) {
				// We don't have to create and destroy a new texture, so just overwrite the pixels in the
				// existing texture.
				//动态更新文理
				TextureHelper.setBitmap(engine, texture!!, 0, bitmap)
				return false
			}
			if(texture != null) TextureCache.instance.release(texture!!, engine)
			texture = RenderUtils.createBitmapTexture(bitmap, engine, place, false)
			TextureCache.instance.track(texture!!, place)
			width = bmpWidth
			height = bmpHeight
			// Set after creating a texture, so a later same-size bitmap also gets a new texture.
			mutable = true
			return true
		}

		/**
		 * Returns true only when the texture actually changed. The link is cleared and the mutable
		 * flag is updated even when false is returned.
		 */
		fun replaceTexture(tmp: Texture, mutableTexture: Boolean, place: String): Boolean {
			linkedMaterial = null
			mutable = mutableTexture
			// 不是同一个纹理
			if (tmp != texture) {
				if (texture != null) {
					TextureCache.instance.release(texture!!, engine)
				}
				texture = tmp
				TextureCache.instance.track(texture!!, place)
				// Size is taken from mip level 0 of the new texture.
				width = texture!!.getWidth(0)
				height = texture!!.getHeight(0);
				return true
			}
			return false
		}
	}

	/**
	 * chooseMaterialInstance sends parts with alpha below this value to the transparent materials.
	 */
	val _alphaThreshold = 0.98039216f
	/** Width and height of the 1x1 placeholder texture that new part materials start with. */
	val textureSize: Int get() = placeholderTexture.getWidth(0)
	/** Depth of the front face of a model with neither front offset nor thickness. */
	val defaultDepth: Float get() = FloatSteps.smallStep
	/**
	 * Order matters: updatePolygonOffset and createEntities walk parts in insertion order.
	 */
	val parts = ArrayList<Part>(partCount)

	// 各个面是否使用双面的透明材质
	var transparentFaces = BooleanArray(6) { false }
		set(value) {
			// Compared by content, so assigning an equal array does nothing. That includes the
			// same array instance after it was mutated in place.
			if (!value.contentEquals(field)) {
				field = value
				//transpantFaces发生变化，需要改变相应的
				for (part in parts) {
					// Only parts whose twoSided flag disagrees with their face's new flag
					// reselect. Opaque parts come back unchanged from chooseMaterialInstance.
					if (part.twoSided != transparentFaces[part.faceIndex]) { //相应的face发生变化
						part.materialInstance = chooseMaterialInstance(part)
					}
				}
			}
		}

	override val isLoaded: Boolean
		get() = true

	/**
	 * Looks up the part whose id equals the face value, not every part with that faceIndex, and
	 * skips it if it has no instance. The five setters below follow the same pattern.
	 */
	open fun setLeftParameter(name: String, value: Float) {
		if (hasPart(RenderUtils.getValueE())) {
			val firstPart = findPart(RenderUtils.getValueE())
			if (firstPart.materialInstance != null) {
				firstPart.materialInstance!!.setParameter(name, value)
			}
		}
	}

	open fun setRightParameter(name: String, value: Float) {
		if (hasPart(RenderUtils.getValueF())) {
			val firstPart = findPart(RenderUtils.getValueF())
			if (firstPart.materialInstance != null) {
				firstPart.materialInstance!!.setParameter(name, value)
			}
		}
	}

	open fun setTopParameter(name: String, value: Float) {
		if (hasPart(RenderUtils.getValueG())) {
			val firstPart = findPart(RenderUtils.getValueG())
			if (firstPart.materialInstance != null) {
				firstPart.materialInstance!!.setParameter(name, value)
			}
		}
	}

	open fun setBottomParameter(name: String, value: Float) {
		if (hasPart(RenderUtils.getValueH())) {
			val firstPart = findPart(RenderUtils.getValueH())
			if (firstPart.materialInstance != null) {
				firstPart.materialInstance!!.setParameter(name, value)
			}
		}
	}

	open fun setFrontParameter(name: String, value: Float) {
		if (hasPart(RenderUtils.getValueJ())) {
			val firstPart = findPart(RenderUtils.getValueJ())
			if (firstPart.materialInstance != null) {
				firstPart.materialInstance!!.setParameter(name, value)
			}
		}
	}

	open fun setBackParameter(name: String, value: Float) {
		if (hasPart(RenderUtils.getValueN())) {
			val firstPart = findPart(RenderUtils.getValueN())
			if (firstPart.materialInstance != null) {
				firstPart.materialInstance!!.setParameter(name, value)
			}
		}
	}

	/**
	 * 按part的顺序设置polygon offset
	 */
	open fun updatePolygonOffset(curpartcount: Int) {
		// The constant starts at curpartcount * 10 and grows by 10 per part. For example,
		// curpartcount 2 with three parts gives -30, -40 and -50, so later parts get larger
		// negative offsets. Every part must already have a materialInstance.
		var offset = curpartcount * 10
		for (part in parts) {
			offset += 10
			part.materialInstance!!.setPolygonOffset(1f, -offset.toFloat())
		}
	}

	/**
	 * 添加单独的部分
	 *
	 * @param id 唯一的id，用于更新
	 * @param faceIdx 用于翻转之后，确定使用哪个方向的纹理坐标
	 * @param vertexData 顶点数据，记住，需要reuse
	 * @param partMaterial part的材质
	 * @param vertexCount 顶点个数
	 */
	fun addPart(id: Int, faceIdx: Int, vertexData: List<PlaneVertex>, partMaterial: PartMaterial,
	            vertexCount: Int): Part {
		// A duplicate id is logged and the existing part is returned. In that case vertexData is
		// neither uploaded nor recycled.
		if (parts.isNotEmpty()) {
			for (part in parts) {
				if (part.id == id) {
					AppLog.e(tag, "id:$id of part already exists")
					return findPart(id)
				}
			}
		}
		// Bounds cover all of vertexData, while only the first vertexCount vertices are packed.
		val bounds = RenderUtils.computeBounds(vertexData.iterator())
		packVertexBuffers(vertexData, vertexCount).run {
			val vertexBuffer = createVertexBuffer(vertexCount, first, second, third)
			val indexCount = vertexCount / 3
			val indexData = ByteBuffer.allocate(6 * indexCount).order(ByteOrder.nativeOrder())
			for (index in 0 until vertexCount step 3) {
				indexData.putShort(index.toShort())
				indexData.putShort(index.plus(1).toShort())
				indexData.putShort(index.plus(2).toShort())
			}
			indexData.flip()
			val indexBuffer = IndexBuffer.Builder()
				.indexCount(indexCount * 3)
				.bufferType(IndexBuffer.Builder.IndexType.USHORT)
				.build(engine)
			indexBuffer.setBuffer(engine, indexData)
			// createPart binds face_materials[faceIdx] and picks the initial material instance.
			val p = createPart(id, bounds, faceIdx, vertexBuffer,
				vertexCount,
				indexBuffer, partMaterial)
			// Keeps the unshifted positions for applyModelOffset.
			p.posBuffer = ByteBuffer.allocate(first.capacity()).order(ByteOrder.nativeOrder())
			p.posBuffer!!.put(first)
			first.position(0)
			p.modelIndex = 0
			parts.add(p)

			// 顶点数据回收
			for (vtx in vertexData) {
				RenderPools.poolInstance.recycleFullVertex(vtx)
			}
			// Brings the new part to the model-wide alpha, which may switch it to a transparent
			// material.
			applyScale(p)
			// Every part's entity is destroyed and entities is cleared, so the caller must rebuild
			// them, for example with refreshPartIds.
			clearPendingParts()
			return p
		}
	}

	/**
	 * 直接使用的顶点数据，face
	 * @param id 唯一的id
	 * @param faceIdx 用于确定纹理坐标
	 * @param vertexData 顶点数据
	 * @param partMaterial material
	 * @param vertexCount 顶点个数
	 */
	fun addPartFromVertices(id: Int, faceIdx: Int, vertexData: Array<Vertex>, partMaterial: PartMaterial,
	                        vertexCount: Int = vertexData.size) {
		if (parts.isNotEmpty()) {
			for (part in parts) {
				if (part.id == id) {
					AppLog.e(tag, "id:$id of part already exists")
					return
				}
			}
		}
		val bounds = RenderUtils.computeBoundsOfVertices(vertexData.iterator())
		packVertexArrayBuffers(vertexData, vertexCount).run {
			val vertexBuffer = createVertexBuffer(vertexCount, first, second, third)
			val indexCount = vertexCount / 3
			val indexData = ByteBuffer.allocate(6 * indexCount).order(ByteOrder.nativeOrder())
			for (index in 0 until vertexCount step 3) {
				indexData.putShort(index.toShort())
				indexData.putShort(index.plus(1).toShort())
				indexData.putShort(index.plus(2).toShort())
			}
			indexData.flip()
			val indexBuffer =
				IndexBuffer.Builder().indexCount(indexCount * 3)
					.bufferType(IndexBuffer.Builder.IndexType.USHORT).build(engine)
			indexBuffer.setBuffer(engine, indexData)
			val p = createPart(id, bounds, faceIdx, vertexBuffer, vertexCount, indexBuffer, partMaterial)
			p.posBuffer = ByteBuffer.allocate(first.capacity()).order(ByteOrder.nativeOrder())
			p.posBuffer!!.put(first)
			first.position(0)
			parts.add(p)

			for (vertice in vertexData) {
				RenderPools.poolInstance.recycleVertex(vertice)
			}
			applyScale(p)
			clearPendingParts()
		}
	}

	/**
	 * @param vertexCount vertex个数
	 * @param posbuffer position(x,y,z)的buffer
	 * @param uvbuffer 纹理坐标(u,v)的buffer
	 * @param packedtangbuff tangent(x,y,z,w)的buffer
	 */
	open fun createVertexBuffer(vertexCount: Int,
	                            posbuffer: ByteBuffer, uvbuffer: ByteBuffer, packedtangbuff: ByteBuffer): VertexBuffer {
		// Three separate, non-interleaved buffers: positions FLOAT3 with stride 12, UV0 FLOAT2
		// with stride 8, and tangent quaternions FLOAT4 with stride 16. Each passed buffer must
		// hold vertexCount times its stride, which the pack methods produce.
		val vertexBuffer = VertexBuffer.Builder()
			.bufferCount(3)
			.vertexCount(vertexCount)
			// First buffer: positions
			.attribute(VertexBuffer.VertexAttribute.POSITION, 0, VertexBuffer.AttributeType.FLOAT3, 0, 12)
			// Second buffer: 纹理坐标
			.attribute(VertexBuffer.VertexAttribute.UV0, 1, VertexBuffer.AttributeType.FLOAT2, 0, 8)
			// Third buffer: tangents
			.attribute(VertexBuffer.VertexAttribute.TANGENTS, 2, VertexBuffer.AttributeType.FLOAT4, 0, 16)
			.build(engine)
		vertexBuffer.setBufferAt(engine, 0, posbuffer)
		vertexBuffer.setBufferAt(engine, 1, uvbuffer)
		vertexBuffer.setBufferAt(engine, 2, packedtangbuff)
		return vertexBuffer
	}

	fun checkVipAccess() {
		VipRepository.requireVipAccess(modelManager.getContext())
	}

	/**
	 * 生成正面的顶点，需要背面时追加反向的顶点
	 */
	fun buildFrontFaceVertices(front_texture_normrc: RectF, renderFace: Short, hasNegtiveScale: Boolean): Array<Vertex> {
		// Pooled filler for the result slots; it is recycled before returning.
		val empty = RenderPools.poolInstance.obtainVertex()
		var depth = frontOffset
		// A model with neither offset nor thickness still gets its front face at -defaultDepth.
		if (depth == 0f && thickness == 0f) {
			depth = defaultDepth
		}
		val drawFront = RenderFace.hasFront(renderFace)
		val drawBack = RenderFace.hasBack(renderFace)
		// 6 vertices for one side and 12 when both sides are drawn, with the reversed copy filling
		// 6..11.
		val count = if (drawFront && drawBack) 12 else 6
		val normalZ = if (hasNegtiveScale) 1f else -1f
		val result = Array(count) { empty }
		val face = Array(6) { empty }
		val pool = RenderPools.poolInstance
		val rect = boundsRect
		val z = -depth
		// The quad spans boundsRect as triangles (right-bottom, left-bottom, left-top) and
		// (left-top, right-top, right-bottom). Its V runs opposite to Y: the rect's bottom gets
		// the texture rect's top.
		face[0] = pool.obtainVertex(rect.right, rect.bottom, z, front_texture_normrc.right, front_texture_normrc.top, 0f, 0f, normalZ)
		face[1] = pool.obtainVertex(rect.left, rect.bottom, z, front_texture_normrc.left, front_texture_normrc.top, 0f, 0f, normalZ)
		face[2] = pool.obtainVertex(rect.left, rect.top, z, front_texture_normrc.left, front_texture_normrc.bottom, 0f, 0f, normalZ)
		face[3] = face[2]
		face[4] = pool.obtainVertex(rect.right, rect.top, z, front_texture_normrc.right, front_texture_normrc.bottom, 0f, 0f, normalZ)
		face[5] = face[0]
		if (drawFront) {
			for (i in 0 until 6) {
				result[i] = face[i]
			}
		}
		if (drawBack) {
			if (drawFront) {
				// Reads result[0..5] and writes result[6..11], so source and destination do not
				// overlap.
				reverseFaceCopy(result, result, 6, Point3DPool.getInstance().obtain(0f, 0f, -normalZ))
			} else {
				// Back only: the reversed quad goes into slots 0..5 from the local face array.
				reverseFaceCopy(face, result, 0, Point3DPool.getInstance().obtain(0f, 0f, -normalZ))
			}
		}
		RenderPools.poolInstance.recycleVertex(empty)
		return result
	}

	/**
	 * 生成背面的顶点，需要另一面时追加反向的顶点
	 */
	fun buildBackFaceVertices(front_texture_normrc: RectF, renderFace: Short, hasNegtiveScale: Boolean): Array<Vertex> {
		val empty = RenderPools.poolInstance.obtainVertex()
		val drawFront = RenderFace.hasFront(renderFace)
		val drawBack = RenderFace.hasBack(renderFace)
		val count = if (drawFront && drawBack) 12 else 6
		val normalZ = if (hasNegtiveScale) -1f else 1f
		val result = Array(count) { empty }
		val face = Array(6) { empty }
		val pool = RenderPools.poolInstance
		val rect = boundsRect
		// The first triangle starts at left-bottom where the front quad starts at right-bottom; U
		// still follows X.
		face[0] = pool.obtainVertex(rect.left, rect.bottom, thickness, front_texture_normrc.left, front_texture_normrc.top, 0f, 0f, normalZ)
		face[1] = pool.obtainVertex(rect.right, rect.bottom, thickness, front_texture_normrc.right, front_texture_normrc.top, 0f, 0f, normalZ)
		face[2] = pool.obtainVertex(rect.right, rect.top, thickness, front_texture_normrc.right, front_texture_normrc.bottom, 0f, 0f, normalZ)
		face[3] = face[2]
		face[4] = pool.obtainVertex(rect.left, rect.top, thickness, front_texture_normrc.left, front_texture_normrc.bottom, 0f, 0f, normalZ)
		face[5] = face[0]
		if (drawFront) {
			for (i in 0 until 6) {
				result[i] = face[i]
			}
		}
		if (drawBack) {
			if (drawFront) {
				reverseFaceCopy(result, result, 6, Point3DPool.getInstance().obtain(0f, 0f, -normalZ))
			} else {
				reverseFaceCopy(face, result, 0, Point3DPool.getInstance().obtain(0f, 0f, -normalZ))
			}
		}
		RenderPools.poolInstance.recycleVertex(empty)
		return result
	}

	/**
	 * 根据透明度和双面设置选择part的材质
	 */
	open fun chooseMaterialInstance(part: Part): MaterialInstance {
		// Three outcomes. Opaque when alpha is at least _alphaThreshold and the texture is not
		// transparent; otherwise transparent, or transparent two-sided when the face is flagged in
		// transparentFaces. For example, alpha 0.5 on an unflagged face creates a
		// model3d_transparent instance, with twoSided false and materialDirty true.
		if (!(part.alpha < _alphaThreshold) && !part.partMaterial.transparent) {
			// A non-dirty existing instance is already opaque, so it is returned unchanged.
			if (part.materialInstance != null && !part.materialDirty) {
				return part.materialInstance!!
			}
			val instance = modelManager.materialLibrary.getMaterial("model3d_opaque").createInstance()
			// The caller assigns the returned instance to part.materialInstance, whose setter
			// destroys the old one.
			part.materialDirty = false
			return instance
		}
		if (part.materialInstance != null) {
			// Reused only when it is already transparent and its sidedness matches the face flag.
			if (part.materialDirty && part.twoSided == transparentFaces[part.faceIndex]) {
				return part.materialInstance!!
			}
			// Setting null through the setter destroys the old instance before its replacement is
			// created.
			part.materialInstance = null
		}
		val instance: MaterialInstance
		if (!transparentFaces[part.faceIndex]) {
			part.twoSided = false
			instance = modelManager.materialLibrary.getMaterial("model3d_transparent").createInstance()
		} else {
			part.twoSided = true
			instance = modelManager.materialLibrary.getMaterial("model3d_transparent_twoside").createInstance()
		}
		part.materialDirty = true
		return instance
	}

	/**
	 * @return 位置、纹理坐标、tangent的buffer
	 */
	fun packVertexBuffers(vertexData: List<PlaneVertex>, count: Int): Triple<ByteBuffer, ByteBuffer, ByteBuffer> {
		val normalBuffer = ByteBuffer.allocate(12 * count).order(ByteOrder.nativeOrder())
		for (i in 0 until count) {
			val vertex = vertexData[i]
			normalBuffer.putFloat(vertex.normalX)
			normalBuffer.putFloat(vertex.normalY)
			normalBuffer.putFloat(vertex.normalZ)
		}
		normalBuffer.flip()
		val positionBuffer = ByteBuffer.allocate(12 * count).order(ByteOrder.nativeOrder())
		val uvBuffer = ByteBuffer.allocate(8 * count).order(ByteOrder.nativeOrder())
		for (i in 0 until count) {
			val vertex = vertexData[i]
			positionBuffer.putFloat(vertex.posX)
			positionBuffer.putFloat(vertex.posY)
			positionBuffer.putFloat(vertex.posZ)
			uvBuffer.putFloat(vertex.texU)
			uvBuffer.putFloat(vertex.texV)
		}
		positionBuffer.flip()
		uvBuffer.flip()
		val tangentBuffer = ByteBuffer.allocate(count * 16).order(ByteOrder.nativeOrder())
		// With count 0 all three buffers are empty, and only a log entry records it.
		if (count > 0) {
			val context = VertexBuffer.QuatTangentContext()
			context.quatType = VertexBuffer.QuatType.FLOAT4
			context.quatCount = count
			context.normals = normalBuffer
			context.normalsStride = 12
			context.outBuffer = tangentBuffer
			context.outStride = 16
			VertexBuffer.populateTangentQuaternions(context)
		} else {
			AppLog.e(tag, "vertex count < 1")
		}
		return Triple(positionBuffer, uvBuffer, tangentBuffer)
	}

	/**
	 * @return 位置、纹理坐标、tangent的buffer
	 */
	fun packVertexArrayBuffers(vertexData: Array<Vertex>, count: Int): Triple<ByteBuffer, ByteBuffer, ByteBuffer> {
		// A count of 0 is logged and then throws a RuntimeException, so callers must pass at least
		// one vertex.
		if (count == 0) {
			AppLog.e(tag, "vertex count == 0")
			if (count < 1) {
				throw RuntimeException("vertex count == 0")
			}
		}
		val normalBuffer = ByteBuffer.allocate(12 * count).order(ByteOrder.nativeOrder())
		for (i in 0 until count) {
			val vertex = vertexData[i]
			normalBuffer.putFloat(vertex.normalX)
			normalBuffer.putFloat(vertex.normalY)
			normalBuffer.putFloat(vertex.normalZ)
		}
		normalBuffer.flip()
		val positionBuffer = ByteBuffer.allocate(12 * count).order(ByteOrder.nativeOrder())
		val uvBuffer = ByteBuffer.allocate(8 * count).order(ByteOrder.nativeOrder())
		for (i in 0 until count) {
			val vertex = vertexData[i]
			positionBuffer.putFloat(vertex.x)
			positionBuffer.putFloat(vertex.y)
			positionBuffer.putFloat(vertex.z)
			uvBuffer.putFloat(vertex.u)
			uvBuffer.putFloat(vertex.v)
		}
		positionBuffer.flip()
		uvBuffer.flip()
		val tangentBuffer = ByteBuffer.allocate(count * 16).order(ByteOrder.nativeOrder())
		if (count > 0) {
			val context = VertexBuffer.QuatTangentContext()
			context.quatType = VertexBuffer.QuatType.FLOAT4
			context.quatCount = count
			context.normals = normalBuffer
			context.normalsStride = 12
			context.outBuffer = tangentBuffer
			context.outStride = 16
			VertexBuffer.populateTangentQuaternions(context)
		} else {
			AppLog.e(tag, "vertex count < 1")
		}
		return Triple(positionBuffer, uvBuffer, tangentBuffer)
	}

	/**
	 * 添加对应的部分
	 *
	 * @param id          part id，唯一的
	 * @param box         part的包围盒
	 * @param faceIdx     6个面的index，用于front.back.top.bottom,left,right的flip确定
	 * @param vb          顶点buffer
	 * @param vertexCount 顶点个数
	 * @param indexBuffer 索引buffer
	 * @param partMaterial 部分材质
	 * @return 返回新增的part
	 */
	open fun createPart(id: Int, box: Box, faceIdx: Int, vb: VertexBuffer, vertexCount: Int,
	                    indexBuffer: IndexBuffer, partMaterial: PartMaterial): Part {
		val p = Part(id, box, faceIdx, vb, vertexCount,
			indexBuffer, partMaterial, face_materials[faceIdx])
		//根据此时的参数，重新选择matiralinstance
		p.materialInstance = chooseMaterialInstance(p)
		return p
	}

	/**
	 * 创建part的材质
	 * @param hasTexture 是否有文理
	 * @param transstatus 需要判断真实transparent
	 * @param frontPM 前面partmaterial
	 * @param backPM 后面partmaterial
	 * @param place 标记
	 * @return part材质
	 */
	fun createPartMaterial(hasTexture: Boolean, transstatus: IntArray,
	                       frontPM: PartMaterial, backPM: PartMaterial,
	                       place: String): PartMaterial {
		// A textured part gets its own placeholder texture of textureSize, transparent when
		// transstatus at getValueH() equals getOne(). transstatus must be long enough for every
		// index read here.
		if (hasTexture) {
			return PartMaterial(placeholderTexture, false,
				textureSize, textureSize,
				transstatus[RenderUtils.getValueH()] == RenderUtils.getOne(), place)
		}
		// Without a texture, the result is a linked copy of backPM or of frontPM, chosen by these
		// two transstatus entries.
		if (transstatus[RenderUtils.getValueG()] == RenderUtils.getInvalidIndex() && transstatus[RenderUtils.getValueE()] != RenderUtils.getInvalidIndex()) {
			return PartMaterial(backPM)
		}
		//否则的话 选择第一个
		return PartMaterial(frontPM)
	}

	/**
	 * Run after every add or remove so no renderable keeps stale geometry; the base class's
	 * entities list is emptied to match.
	 */
	fun clearPendingParts() {
		for (part in parts) {
			part.destroyEntity()
		}
		entities.clear()
	}

	val totalThickness: Float get() = frontOffset + thickness

	override fun destroy2() {
		// The base cleanup runs first, then each part frees its GPU objects, texture and entity.
		super.destroy2()
		for (part in parts) {
			part.release()
		}
		parts.clear()
	}

	fun hasPart(id: Int) = parts.any { it.id == id }
	/**
	 * Throws NoSuchElementException for an unknown id, which is why the parameter setters call
	 * hasPart first.
	 */
	fun findPart(id: Int) = parts.first { it.id == id }

	fun hasThicknessOffset() = thickness != 0f || frontOffset != 0f

	/**
	 * 获得最大的part 的id
	 * @return 最大的part id，如果没有part，返回-1
	 */
	fun getMaxPartId(): Int {
		return parts.maxByOrNull { it.id }?.id ?: -1
	}

	/**
	 * Each part skips the work if it already holds that index.
	 */
	open fun setModelIndex(modelIndex: Int) {
		for (part in parts) {
			part.applyModelOffset(modelIndex)
		}
	}

	/**
	 * 有part时重新创建entity
	 */
	fun refreshPartIds() {
		// With parts present, each part's entity is created lazily through getEntity; the returned
		// array is not kept here.
		if (parts.size > 0) createEntities()
	}

	/**
	 * 移出part
	 * @param id part id
	 * @return 操作结果
	 */
	fun removePart(id: Int): Boolean {
		//移出对应的id即可
		findPart(id).run {
			release()
			parts.remove(this)
		}
		clearPendingParts()
		return true
	}

	/**
	 * 应用缩放
	 */
	fun applyScale(part: Part) {
		// Gives a new part the same alpha that earlier setScale calls gave to existing parts.
		part.alpha = scale5
	}

	/**
	 * The quad layout is (0,1,2,2,4,0), so reading 5, 4, 3 and 1 yields triangles (0,4,2) and
	 * (2,1,0): the same corners in reverse winding. Each is a new pooled vertex carrying
	 * reverse_normal.
	 */
	fun reverseFaceCopy(vertexData: Array<Vertex>,
	                    dstData: Array<Vertex>, startIdx: Int, reverse_normal: Point3D) {
		val pool = RenderPools.poolInstance
		dstData[startIdx] = pool.obtainVertex(vertexData[5].x, vertexData[5].y, vertexData[5].z,
			vertexData[5].u, vertexData[5].v, reverse_normal.x, reverse_normal.y, reverse_normal.z)
		dstData[startIdx + 1] = pool.obtainVertex(vertexData[4].x, vertexData[4].y, vertexData[4].z,
			vertexData[4].u, vertexData[4].v, reverse_normal.x, reverse_normal.y, reverse_normal.z)
		dstData[startIdx + 2] = pool.obtainVertex(vertexData[3].x, vertexData[3].y, vertexData[3].z,
			vertexData[3].u, vertexData[3].v, reverse_normal.x, reverse_normal.y, reverse_normal.z)
		dstData[startIdx + 3] = dstData[startIdx + 2]
		dstData[startIdx + 4] = pool.obtainVertex(vertexData[1].x, vertexData[1].y,
			vertexData[1].z, vertexData[1].u, vertexData[1].v, reverse_normal.x, reverse_normal.y, reverse_normal.z)
		dstData[startIdx + 5] = dstData[startIdx]
		// reverse_normal is returned to Point3DPool here, so callers pass a pooled point and must
		// not reuse it.
		Point3DPool.getInstance().recycle(reverse_normal)
	}

	open fun setScale(value: Float) {
		scale5 = value
		for (part in parts) {
			part.alpha = value
		}
	}

	/**
	 * Updates the face's shared FaceMaterial, then sets the uniform on the part whose id equals
	 * faceIdx. For example, a faceIdx equal to getValueG() goes to setTopParameter. Other parts on
	 * the face receive the value when applyParameters next runs.
	 */
	fun setClearCoat(faceIdx: Int, value: Float) {
		val fm = face_materials[faceIdx]
		// An unchanged value returns at once; the four setters below use the same check.
		if (fm.clearCoat == value) return
		fm.clearCoat = value
		when (faceIdx) {
			RenderUtils.getValueG() -> setTopParameter("clearCoat", value)
			RenderUtils.getValueE() -> setLeftParameter("clearCoat", value)
			RenderUtils.getValueJ() -> setFrontParameter("clearCoat", value)
			RenderUtils.getValueH() -> setBottomParameter("clearCoat", value)
			RenderUtils.getValueN() -> setBackParameter("clearCoat", value)
			RenderUtils.getValueF() -> setRightParameter("clearCoat", value)
			else -> AppLog.e(tag, "clearCoat invalid faceid:$faceIdx")
		}
	}

	fun setClearCoatRoughness(faceIdx: Int, value: Float) {
		val fm = face_materials[faceIdx]
		if (fm.clearCoatRoughness == value) return
		fm.clearCoatRoughness = value
		when (faceIdx) {
			RenderUtils.getValueG() -> setTopParameter("clearCoatRoughness", value)
			RenderUtils.getValueE() -> setLeftParameter("clearCoatRoughness", value)
			RenderUtils.getValueJ() -> setFrontParameter("clearCoatRoughness", value)
			RenderUtils.getValueH() -> setBottomParameter("clearCoatRoughness", value)
			RenderUtils.getValueN() -> setBackParameter("clearCoatRoughness", value)
			RenderUtils.getValueF() -> setRightParameter("clearCoatRoughness", value)
			else -> AppLog.e(tag, "clearCoatRoughness invalid faceid:$faceIdx")
		}
	}

	fun setMetallic(faceIdx: Int, value: Float) {
		val fm = face_materials[faceIdx]
		if (fm.metallic == value) return
		fm.metallic = value
		when (faceIdx) {
			RenderUtils.getValueG() -> setTopParameter("metallic", value)
			RenderUtils.getValueE() -> setLeftParameter("metallic", value)
			RenderUtils.getValueJ() -> setFrontParameter("metallic", value)
			RenderUtils.getValueH() -> setBottomParameter("metallic", value)
			RenderUtils.getValueN() -> setBackParameter("metallic", value)
			RenderUtils.getValueF() -> setRightParameter("metallic", value)
			else -> AppLog.e(tag, "metallic invalid faceid:$faceIdx")
		}
	}

	fun setReflectance(faceIdx: Int, value: Float) {
		val fm = face_materials[faceIdx]
		if (fm.reflectance == value) return
		fm.reflectance = value
		when (faceIdx) {
			RenderUtils.getValueG() -> setTopParameter("reflectance", value)
			RenderUtils.getValueE() -> setLeftParameter("reflectance", value)
			RenderUtils.getValueJ() -> setFrontParameter("reflectance", value)
			RenderUtils.getValueH() -> setBottomParameter("reflectance", value)
			RenderUtils.getValueN() -> setBackParameter("reflectance", value)
			RenderUtils.getValueF() -> setRightParameter("reflectance", value)
			else -> AppLog.e(tag, "reflectance invalid faceid:$faceIdx")
		}
	}

	fun setRoughness(faceIdx: Int, roughness: Float) {
		val fm = face_materials[faceIdx]
		if (fm.roughness == roughness) return
		fm.roughness = roughness
		when (faceIdx) {
			RenderUtils.getValueG() -> setTopParameter("roughness", roughness)
			RenderUtils.getValueE() -> setLeftParameter("roughness", roughness)
			RenderUtils.getValueJ() -> setFrontParameter("roughness", roughness)
			RenderUtils.getValueH() -> setBottomParameter("roughness", roughness)
			RenderUtils.getValueN() -> setBackParameter("roughness", roughness)
			RenderUtils.getValueF() -> setRightParameter("roughness", roughness)
			else -> AppLog.e(tag, "roughness invalid faceid:$faceIdx")
		}
	}

	/**
	 * Entities follow the order of parts, and each part builds its entity on first request.
	 */
	override fun createEntities(): Array<Int> {
		return Array<Int>(parts.size) { 0 }.apply {
			var i = 0
			for (part in parts) {
				set(i++, part.getEntity())
			}
		}
	}
}
