/*
 * Value record of one process exit: timestamp, process name and numeric reason code.
 */
package analytics

data class AnalyticsExitRecord(
    val timestamp: Long,
    val process: String,
    val reason: Int
)
