/*
 * Counts nested enter and exit calls so that only the first entry starts timing and only the last
 * exit adds the elapsed span to an accumulator. A session stays open across exits until
 * flushAccumulated closes it and records the last exit as its end, and an entry more than 30
 * minutes later reports a new session.
 */
package com.elrirel.analytics

internal class SessionTracker {
    data class Transition(val entered: Boolean, val newSession: Boolean)

    private var activeCount = 0
    private var enteredAt: Long? = null
    private var accumulatedMs = 0L
    var lastSessionEnd: Long? = null
        private set

    private var inSession = false
    private var lastExitAt = 0L
    private var hasStarted = false

    fun enter(now: Long): Transition {
        activeCount++
        if (activeCount != 1) return Transition(false, false)
        enteredAt = now
        // Re-entering before a flush continues the open session without reporting an entry.
        if (inSession) return Transition(false, false)
        inSession = true
        // A new session starts on the first entry or after more than 30 minutes since the last session ended
        val newSession = !hasStarted || lastSessionEnd?.let { now - it > 1800000L } == true
        hasStarted = true
        return Transition(true, newSession)
    }

    fun exit(now: Long) {
        if (activeCount <= 0) return
        activeCount--
        if (activeCount != 0) return
        enteredAt?.let { accumulatedMs += (now - it).coerceAtLeast(0L) }
        enteredAt = null
        lastExitAt = now
    }

    fun flushAccumulated(): Long? {
        // Gives null while any entry is open or no session is open, e.g. a second flush in a row.
        if (activeCount > 0 || !inSession) return null
        inSession = false
        lastSessionEnd = lastExitAt
        // Capped at one day
        return accumulatedMs.coerceIn(0L, 86400000L).also { accumulatedMs = 0L }
    }

    fun restartTiming(now: Long) {
        accumulatedMs = 0L
        if (activeCount > 0) enteredAt = now
    }

    val isActive get() = activeCount > 0
}
