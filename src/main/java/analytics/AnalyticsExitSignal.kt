/*
 * Timestamp and kind label of one classified exit, such as crash or anr.
 */
package analytics

data class AnalyticsExitSignal(
    val timestamp: Long,
    val kind: String
)
