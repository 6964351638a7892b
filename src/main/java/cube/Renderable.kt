/*
 * Base class for a drawable model backed by Filament entities. Subclasses supply createEntities
 * and isLoaded. ensureEntities builds the entities once, gives each a transform component and
 * pushes the stored matrix, which setTransform2 and updateBlendOrder then keep in sync. Material
 * setters destroy the instance they replace. Named callbacks run once per runCallbacks pass, and
 * destroy2 tears down the entities, materials, callbacks and the placeholder texture.
 */
package cube

import android.opengl.Matrix
import com.airbnb.lottie.persist.Point3D
import com.google.android.filament.Engine
import com.google.android.filament.MaterialInstance
import app.lorrelin.BitmapPool
import com.elrirel.utils.TimestampUtils

abstract class Renderable(	val engine: Engine,	val modelManager: Layer3DRenderer,	val group: RenderState) {
	var pendingUpdate = false
		set(value) { field = value }
	/**
	 * A 16-float matrix. setTransform2 copies into this array rather than replacing it.
	 */
	open var transform = FloatArray(16)
	val scale = modelManager.scaleDepth(1.0f)
	var maskEnabled = false
		set(value) {
			// Disabling drops maskMaterial, whose setter destroys the instance. Enabling only
			// flips the flag.
			if (field != value) {
				field = value
				if (!value) {
					if (maskMaterial != null) {
						maskMaterial = null
					}
				}
			}
		}
	val entities = ArrayList<Int>(8)
	val priority = 1
	var normalMaterial: MaterialInstance? = null
		set(value) {
			// Replacing the material destroys the previous instance, so this object owns it.
			// Assigning the same instance does nothing, so an instance in use is not destroyed.
			if (value != field) {
				field?.let {
					engine.destroyMaterialInstance(it)
				}
				field = value
			}
		}
	var normalEnabled = false
		set(value) {
			if (field != value) {
				field = value
				if (!value) {
					if (normalMaterial != null) {
						normalMaterial = null
					}
				}
			}
		}
	var maskMaterial: MaterialInstance? = null
		set(value) {
			if (value != field) {
				field?.let {
					engine.destroyMaterialInstance(it)
				}
				field = value
			}
		}
	/**
	 * Each instance builds its own placeholder texture at construction, labelled with the current
	 * time and retained in the cache. destroy2 releases it.
	 */
	val placeholderTexture = RenderUtils.createBitmapTexture(BitmapPool.placeholder, engine, TimestampUtils.formatNow(), true)
	var label: String? = null
	var name = "unname"
	private var alpha = 1f
	var selected = false
	/**
	 * Keyed by name, so registering a key again replaces the earlier callback instead of queuing
	 * it twice.
	 */
	private val runnables = HashMap<String, Runnable>(10)

	init {
		// Copies a zero matrix, then sets identity. Entities are still empty here, so nothing is
		// pushed to the engine. Swapping these two steps would leave the matrix all zeros.
		setTransform2(FloatArray(16))
		Matrix.setIdentityM(transform, 0)
	}


	fun addMaskCallback(callback: Runnable) {
		putRunnable("mask", callback)
	}

	fun addNormalCallback(callback: Runnable) {
		putRunnable("normal", callback)
	}

	open fun updateBlendOrder(addedCount: Int) {
		if (!hasEntities()) {
			ensureEntities()
		}
		var index = 0
		for (entity in entities) {
			// Entities get consecutive orders on primitive 0. For example, addedCount 5 with three
			// entities gives 5, 6 and 7.
			engine.renderableManager.setBlendOrderAt(engine.renderableManager.getInstance(entity), 0, addedCount + index)
			index++
		}
	}

	fun ensureEntities(): Collection<Int> {
		// Builds the entities only once. If createEntities returns an empty array, the list stays
		// empty and the next call tries again.
		if (entities.size == 0) {
			val created = createEntities()
			if (!created.isNullOrEmpty()) {
				for (entity in created) {
					// A transform component is added only where missing, so the setTransform below
					// always finds an instance.
					if (!engine.transformManager.hasComponent(entity)) {
						engine.transformManager.create(entity)
					}
				}
			}
			entities.addAll(created)
		}
		// The stored matrix is pushed on every call, not only after creation.
		for (entity in entities) {
			engine.transformManager.setTransform(engine.transformManager.getInstance(entity), transform)
		}
		return entities
	}

	fun putRunnable(key: String, runnable: Runnable) {
		runnables[key] = runnable
	}

	fun removeMaskCallback() {
		runnables.remove("mask")
	}

	abstract val isLoaded: Boolean

	open fun destroy2() {
		if (entities.size > 0) {
			// For each entity, removes its transform component, then its engine components, then
			// the entity id itself.
			for (entity in entities) {
				engine.transformManager.destroy(entity)
				engine.destroyEntity(entity)
				com.google.android.filament.EntityManager.get().destroy(entity)
			}
			entities.clear()
		}
		// Assigning null goes through the setter, which destroys the material instance.
		if (maskMaterial != null) {
			maskMaterial = null
		}
		if (normalMaterial != null) {
			normalMaterial = null
		}
		runnables.clear()
		// Balances the retain done when placeholderTexture was created.
		TextureCache.Instance.getInstance().release(placeholderTexture, engine)
	}

	abstract fun createEntities(): Array<Int>

	fun consumeUpdate(): Boolean {
		// Reads and clears the flag, so one set yields true only once.
		val wasUpdated = pendingUpdate
		if (wasUpdated) {
			pendingUpdate = false
		}
		return wasUpdated
	}

	open fun hasEntities(): Boolean = entities.size > 0

	open fun setTransform2(value: FloatArray) {
		value.copyInto(transform)
		for (entity in entities) {
			engine.transformManager.setTransform(engine.transformManager.getInstance(entity), transform)
		}
	}

	open fun runCallbacks() {
		if (runnables.size > 0) {
			// Callbacks run in HashMap order, not in the order they were added. The map is cleared
			// afterwards, so each callback runs once. If one throws, the clear is skipped and the
			// rest stay queued.
			for (runnable in runnables.values) {
				runnable.run()
			}
			runnables.clear()
		}
	}

	class Vertex(var x: Float, var y: Float, var z: Float, var u: Float, var v: Float, var normalX: Float, var normalY: Float, var normalZ: Float) {
		/**
		 * Returns a new point on each call. The RenderUtils bounds helpers use it.
		 */
		fun toPoint3D(): Point3D = Point3D(x, y, z)
	}

	/** Whether the model has nothing to draw yet (its entities are not built), so its content must be drawn. */
	fun needsRedraw(): Boolean = !hasEntities()

	/** Runs the task in the next render pass, with the model's other callbacks. */
	fun runOnRenderThread(task: Runnable) {
		// The identity hash gives distinct tasks distinct keys in most cases. Queuing the same
		// task twice replaces the earlier entry.
		putRunnable("task@" + System.identityHashCode(task), task)
	}

	/** Runs the task (preparing the model's content) on a worker thread; the model is then marked updated. */
	fun runInBackground(task: Runnable) {
		java.util.concurrent.ForkJoinPool.commonPool().execute {
			task.run()
			// The flag is set only after the task returns normally. consumeUpdate then reports it
			// once.
			pendingUpdate = true
		}
	}
}
