/*
 * Hands out Point3D objects from a shared singleton pool: obtain reuses an instance from acquire
 * and resets its coordinates, or allocates one when acquire returns null, and recycle gives points
 * back.
 */
package com.airbnb.lottie.persist

import pool.ObjectPool

class Point3DPool {
    companion object {
        val obj = Point3DPool()

        fun getInstance(): Point3DPool {
            return obj
        }
    }

    private val sPool = ObjectPool<Point3D>(10)

    fun obtain(x: Float = 0f, y: Float = 0f, z: Float = 0f): Point3D {
        var point = sPool.acquire()
        if (point != null) {
            point.set(x, y, z)
        } else {
            point = Point3D(x, y, z)
        }
        return point
    }

    fun recycle(v: com.airbnb.lottie.persist.Point3D) {
        sPool.release(v)
    }

    fun obtain(x: Int, y: Int, z: Int): Point3D {
        return obtain(x.toFloat(), y.toFloat(), z.toFloat())
    }
}
