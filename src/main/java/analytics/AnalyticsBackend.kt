/*
 * Declares the upload backend operations. The generation-taking methods default to ignoring the
 * generation and delegating to the current-session variants, which implementers must supply.
 */
package analytics

import com.elrirel.analytics.AnalyticsEvent

interface AnalyticsBackend {
    fun openSession(installationId: String, generation: Long): AnalyticsSession = openCurrentSession(installationId)

    fun sendEvents(session: AnalyticsSession, events: List<AnalyticsEvent>, generation: Long): UploadAck =
        sendCurrentEvents(session, events)

    fun openCurrentSession(installationId: String): AnalyticsSession

    fun sendCurrentEvents(session: AnalyticsSession, events: List<AnalyticsEvent>): UploadAck
}
