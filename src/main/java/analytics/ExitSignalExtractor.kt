/*
 * Turns raw exit records into crash and ANR signals for one process. It keeps only exits later
 * than the previous mark, no later than now and within seven days of now, and drops repeats of the
 * same timestamp and kind pair.
 */
package analytics

import android.app.ApplicationExitInfo

internal object ExitSignalExtractor {
    fun extractExitSignals(
        records: List<AnalyticsExitRecord>,
        process: String,
        previous: Long,
        now: Long
    ): List<AnalyticsExitSignal> {
        // A previous mark of zero or below yields an empty list rather than every record.
        if (previous <= 0L) return emptyList()
        return records
            .asSequence()
            .filter { it.process == process }
            .filter { it.timestamp > previous && it.timestamp <= now }
            // only exits from the last seven days
            .filter { it.timestamp >= now - 7L * 24L * 60L * 60L * 1000L }
            .mapNotNull { record ->
                val kind =
                    when (record.reason) {
                        /**
                         * Native and managed crashes both become crash, and any other reason code
                         * is dropped by mapNotNull.
                         */
                        ApplicationExitInfo.REASON_CRASH_NATIVE,
                        ApplicationExitInfo.REASON_CRASH -> "crash"
                        ApplicationExitInfo.REASON_ANR -> "anr"
                        else -> null
                    }
                kind?.let { AnalyticsExitSignal(record.timestamp, it) }
            }
            .distinctBy { it.timestamp to it.kind }
            .toList()
    }
}
