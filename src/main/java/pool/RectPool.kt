/*
 * Shared pools for reusing RectF and Rect objects, built on androidx SynchronizedPool, with each
 * pool holding up to 64 spares. The private constructor leaves the companion's instance as the
 * only RectPool, and poolInstance and get() return that same object. getInstance() instead returns
 * the separate IntRectPool held by accessor. Callers obtain a rectangle with fresh coordinates and
 * hand it back through recycle or release.
 */
package pool

import android.graphics.Rect
import android.graphics.RectF
import androidx.core.util.Pools

/**
 * Pools of reusable rectangles: [RectF]s (texture and bounds rects) from the pool itself, pixel
 * [Rect]s from [IntRectPool]. A rectangle must not be used after it was given back.
 */
class RectPool private constructor() {
    private val pool = Pools.SynchronizedPool<RectF>(64)

    fun obtain(left: Float, top: Float, right: Float, bottom: Float): RectF {
        // A reused rect still holds its old coordinates, so set overwrites all four before the
        // rect is returned.
        val rc = pool.acquire() ?: RectF()
        rc.set(left, top, right, bottom)
        return rc
    }

    fun obtain(): RectF = obtain(0f, 0f, 0f, 0f)

    fun obtain(left: Int, top: Int, right: Int, bottom: Int): RectF =
        obtain(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())

    fun recycle(rc: RectF) {
        try {
            // When 64 spares are already held, release returns false and the rect is just dropped.
            // The catch covers the IllegalStateException that SynchronizedPool throws for an
            // instance that is already pooled.
            pool.release(rc)
        } catch (e: IllegalStateException) {
            // given back twice: already in the pool
        }
    }

    fun release(rc: RectF) = recycle(rc)

    fun get(): RectPool = this

    /** Pool of pixel rectangles. */
    class IntRectPool {
        private val pool = Pools.SynchronizedPool<Rect>(64)

        fun obtain(left: Int, top: Int, right: Int, bottom: Int): Rect {
            val rc = pool.acquire() ?: Rect()
            rc.set(left, top, right, bottom)
            return rc
        }

        fun recycle(rc: Rect) {
            try {
                pool.release(rc)
            } catch (e: IllegalStateException) {
                // given back twice: already in the pool
            }
        }

        fun release(rc: Rect) = recycle(rc)
    }

    object accessor {
        private val intPool = IntRectPool()

        @JvmStatic
        fun getPool(): IntRectPool = intPool
    }

    companion object {
        @JvmField
        val instance = RectPool()

        @JvmField
        val poolInstance = instance

        fun get(): RectPool = instance

        /** The pixel-rect pool. */
        fun getInstance(): IntRectPool = accessor.getPool()
    }
}
