/*
 * Hands out reusable vertex objects of two kinds from two separate pools, and allocates a fresh
 * object whenever a pool's acquire returns null. Callers hand objects back through the recycle
 * overloads so later obtains can reuse them. A pooled PlaneVertex comes back without any reset, so
 * the caller must set its fields.
 */
package cube

import pool.ObjectPool

class RenderPools private constructor() {
	private val vertexPool = ObjectPool<Renderable.Vertex>(500)
	private val fullVertexPool = ObjectPool<Model3D.PlaneVertex>(500)

	fun obtainVertex(
		x: Float = 0.0f,
		y: Float = 0.0f,
		z: Float = 0.0f,
		u: Float = 0.0f,
		v: Float = 0.0f,
		normx: Float = 0.0f,
		normy: Float = 0.0f,
		normz: Float = 0.0f
	): Renderable.Vertex {
		val pooled = vertexPool.acquire()
		// A reused vertex has all eight fields overwritten, so values from its previous use never
		// leak into the new one.
		return pooled?.apply {
			this.x = x
			this.y = y
			this.z = z
			this.u = u
			this.v = v
			this.normalX = normx
			this.normalY = normy
			this.normalZ = normz
		} ?: Renderable.Vertex(x, y, z, u, v, normx, normy, normz)
	}

	// Методы для FullVertex
	fun obtainFullVertex(): Model3D.PlaneVertex = fullVertexPool.acquire() ?: Model3D.PlaneVertex()
	fun recycleFullVertex(vertex: Model3D.PlaneVertex) {
		fullVertexPool.release(vertex)
	}

	fun recycleVertex(rc: Renderable.Vertex) {
		vertexPool.release(rc)
	}

	fun recycle(rc: Renderable.Vertex) = recycleVertex(rc)
	fun recycle(vertex: Model3D.PlaneVertex) = recycleFullVertex(vertex)

	companion object {
		// The companion's properties and functions all return this same single instance.
		@JvmField val instance = RenderPools()
		val poolInstance: RenderPools get() = instance
		fun poolVertex(): RenderPools = instance
		val pool: RenderPools get() = getInstance()
		fun getInstance(): RenderPools = instance
	}
}
