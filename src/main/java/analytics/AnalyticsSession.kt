/*
 * Session id, ingest token and expiry in epoch milliseconds.
 */
package analytics

data class AnalyticsSession(
    val sessionId: String,
    val ingestToken: String,
    val expiresAt: Long,
)
