/*
 * A fixed-capacity stack of reusable objects with synchronized access: acquire pops the object
 * released most recently, and release pushes one after an identity check.
 */
package pool

/**
 * A pool of at most maxSize objects kept for reuse. An object given back while it is already in
 * the pool (one vertex shared by two triangles) is kept once.
 */
class ObjectPool<T : Any>(maxSize: Int) {
    private val pool = arrayOfNulls<Any>(maxSize)
    private var size = 0

    /** An object from the pool, or null when it is empty. */
    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun acquire(): T? {
        if (size == 0) {
            return null
        }
        // The slot is cleared after the pop, so the pool keeps no reference to an object it handed
        // out.
        val instance = pool[--size] as T
        pool[size] = null
        return instance
    }

    /** Gives the object back; false when the pool is full or already holds it. */
    @Synchronized
    fun release(instance: T): Boolean {
        // Duplicates are found by identity, scanning every held object. Example: with maxSize 2
        // and both a and b held, releasing a again returns false.
        for (i in 0 until size) {
            if (pool[i] === instance) {
                return false
            }
        }
        if (size < pool.size) {
            pool[size++] = instance
            return true
        }
        return false
    }
}
