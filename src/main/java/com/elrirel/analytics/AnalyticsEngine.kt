/*
 * Events enter through send, which checks the switch and the generation before queueing them. They
 * leave through flushPending, which is synchronized, so only one upload loop or session change
 * runs at a time. The lambdas are read again at each step, so a generation change or a disabled
 * switch during a flush stops the loop at its next pass. The session and the installation id are
 * cached state shared by flushPending, flush, resume and clear.
 */
package com.elrirel.analytics

import analytics.AnalyticsBackend
import analytics.AnalyticsSession
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * Queues events and uploads them: one server session per installation id (opened again when it
 * expires or the server refuses it), events sent in batches of up to 50 that share the anonymous
 * flag and the current account, and acknowledged events removed from the queue. Events of an old
 * privacy generation or another account are never sent.
 */
class AnalyticsEngine(
    private val queue: AnalyticsQueue,
    private val allowed: () -> Boolean,
    private val accountKey: () -> String,
    private val backend: AnalyticsBackend,
    private val getContext: () -> AnalyticsContext,
    private val getGeneration: () -> Long,
    private val getClearedGeneration: () -> Long,
) {
    /**
     * Lives beside the queue file, so it lasts across restarts until clear deletes it.
     */
    private val idFile = File(queue.file.parentFile, "installation-id")
    private var session: AnalyticsSession? = null
    @Volatile
    var droppedEvents = 0L
        private set

    /** Counts the events the rate limiter dropped since the last send. */
    fun beginSend(dropped: Long) {
        droppedEvents += dropped
    }

    fun send(
        eventName: String,
        operation: String,
        properties: Map<String, String>,
        accountKey: String,
        context: AnalyticsContext,
        eventTime: Long,
        generation: Long,
    ) {
        // Events raised under a generation that has since changed are dropped, not queued; the
        // accountKey parameter shadows the constructor's lambda here.
        if (!allowed() || generation != getGeneration()) return
        val event = AnalyticsEvent(
            eventName = eventName,
            occurredAtUtc = isoUtc(eventTime),
            operationId = operation,
            anonymous = accountKey.isEmpty(),
            context = context,
            properties = properties,
        )
        queue.add(AnalyticsQueue.Entry(event, accountKey, generation))
        // A full batch is uploaded on the caller's thread; smaller queues wait for an explicit
        // flush.
        if (queue.size() >= BATCH) flushPending()
    }

    /** Uploads what is queued, if analytics is allowed. */
    @Synchronized
    fun flushPending() {
        if (!allowed()) return
        val generation = getGeneration()
        queue.retainGeneration(generation)
        val account = accountKey()
        // Entries queued under an account other than the current one are discarded, never sent
        // under the new account.
        val stale = queue.all().filter { it.accountKey != account }.map { it.event.eventId }.toSet()
        if (stale.isNotEmpty()) queue.remove(stale)
        while (allowed() && generation == getGeneration()) {
            val pending = queue.all()
            if (pending.isEmpty()) return
            val anonymous = pending.first().event.anonymous
            // A batch takes only entries with the same anonymous flag as the first pending one, up
            // to 50. With anonymous, named and anonymous entries queued, both anonymous events go
            // first and the named one goes on the next pass.
            val batch = pending.filter { it.event.anonymous == anonymous }.take(BATCH).map { it.event }
            val current = openSession(generation)
            val ack = try {
                backend.sendEvents(current, batch, generation)
            } catch (e: AnalyticsHttpFailure) {
                // 401 or 403 drops the session so the next flush opens a new one; the exception
                // still propagates, and the batch stays queued.
                if (e.code == 401 || e.code == 403) session = null
                throw e
            }
            // Everything the server accounted for, whether accepted, duplicate or rejected, leaves
            // the queue, so rejected events are not retried.
            val done = (ack.accepted + ack.duplicates + ack.rejected.keys).toSet()
            // An acknowledgement that accounts for nothing ends the loop, which keeps it from
            // resending the same batch forever.
            if (done.isEmpty()) return
            queue.remove(done)
        }
    }

    fun flushUploads() = flushPending()

    /** Drops queued events of earlier privacy generations and the server session. */
    @Synchronized
    fun flush() {
        queue.retainGeneration(getGeneration())
        session = null
    }

    /** A new app session: the next upload opens a new server session. */
    @Synchronized
    fun resume() {
        session = null
    }

    /** Forgets everything: queued events, the server session and the installation id. */
    @Synchronized
    fun clear() {
        queue.clear()
        session = null
        idFile.delete()
    }

    private fun openSession(generation: Long): AnalyticsSession {
        val open = session
        // A session is reused only while more than a minute remains: one expiring in 30 s is
        // replaced, one expiring in 2 min is kept.
        if (open != null && open.expiresAt > System.currentTimeMillis() + 60_000L) return open
        return backend.openSession(installationId(), generation).also { session = it }
    }

    private fun installationId(): String {
        // A missing, unreadable or blank file leads to a new random id, which is written for later
        // sessions.
        val existing = runCatching { idFile.readText().trim() }.getOrNull()
        if (!existing.isNullOrEmpty()) return existing
        val id = UUID.randomUUID().toString()
        idFile.parentFile?.mkdirs()
        idFile.writeText(id)
        return id
    }

    private fun isoUtc(time: Long): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(time))

    companion object {
        private const val BATCH = 50
    }
}
