/*
 * Keeps a generation counter that invalidates in-flight work. Calls are registered under one lock
 * only while their expected generation is still current. Bumping the generation cancels and
 * forgets every registered call, and callers unregister finished calls themselves.
 */
package analytics

import java.util.IdentityHashMap

class GenerationGuard {
    private val lock = Any()
    private var generation = 0L
    private var clearedGeneration = 0L
    /**
     * Keys are compared by reference, so two equal calls never overwrite each other.
     */
    private val pendingCalls = IdentityHashMap<Any, () -> Unit>()

    fun getGeneration(): Long = synchronized(lock) { generation }

    fun bumpGeneration(clearAll: Boolean): Long = synchronized(lock) {
        generation += 1
        if (clearAll) clearedGeneration = generation
        val toCancel = pendingCalls.values.toList()
        pendingCalls.clear()
        // Cancel callbacks run while the lock is held, and runCatching stops one failing cancel
        // from skipping the rest.
        toCancel.forEach { runCatching(it) }
        generation
    }

    fun isGenerationCurrent(expected: Long): Boolean = synchronized(lock) { expected == generation }

    fun getClearedGeneration(): Long = synchronized(lock) { clearedGeneration }

    /**
     * The generation check, permitted() and create() all run under the lock, so a bump cannot fall
     * between the check and the registration.
     */
    fun <T : Any> createTracked(expected: Long, permitted: () -> Boolean, create: () -> T, cancel: (T) -> Unit): T? = synchronized(lock) {
        if (expected != generation || !permitted()) return null
        create().also { pendingCalls[it] = { cancel(it) } }
    }

    fun unregister(call: Any) {
        synchronized(lock) { pendingCalls.remove(call) }
    }
}
