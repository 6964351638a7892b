/*
 * Each instance takes an attempt id from ProductAnalytics.newUuid when created and sends at most
 * one closing event. finish is synchronized, so when two threads race to close it, the event goes
 * out once and the later call gets false.
 */
package analytics

import com.elrirel.analytics.ProductAnalytics

/**
 * One attempt of a flow under an operation (ProductAnalytics.beginAttempt): it has its own attempt id and
 * sends its closing event once.
 */
class AnalyticsEvent(val kind: String, val operationId: String) {
    val attemptId: String = ProductAnalytics.newUuid()
    private var finished = false

    /** Sends eventName with the outcome and the attempt id; false when the attempt was already closed. */
    @Synchronized
    fun finish(outcome: String, eventName: String): Boolean {
        if (finished) return false
        finished = true
        ProductAnalytics.trackEvent(eventName, operationId, mapOf("attempt_id" to attemptId, "outcome" to outcome))
        return true
    }
}
