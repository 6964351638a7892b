/*
 * Times visits per key with an injected clock; starts under one key stack, endVisit closes the
 * latest, and every method synchronizes on the instance.
 */
package com.elrirel.analytics

internal class VisitTracker(private val clock: () -> Long) {
    data class Start(val page: String, val operation: String, val time: Long)
    data class Visit(val page: String, val operation: String, val durationMs: Long)

    private val startsByKey = mutableMapOf<String, MutableList<Start>>()

    @Synchronized
    fun startVisit(key: String, page: String, operation: String) {
        startsByKey.getOrPut(key) { mutableListOf() }
            .add(Start(page, operation, clock()))
    }

    @Synchronized
    fun endVisit(key: String): Visit? {
        val stack = startsByKey[key] ?: return null
        val start = stack.removeAt(stack.lastIndex)
        // Removing an emptied key means a later endVisit for it returns null instead of reaching
        // an empty list.
        if (stack.isEmpty()) startsByKey.remove(key)
        // Duration is capped at one day
        return Visit(start.page, start.operation, (clock() - start.time).coerceIn(0L, 86400000L))
    }

    @Synchronized
    fun clear() {
        startsByKey.clear()
    }
}
