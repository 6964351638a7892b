/*
 * Builds events for one feature use; the start time is read once from clock at construction.
 */
package telemetry

/**
 * One traced use of a feature: its events share the operation id and carry the feature key and the
 * attempt id, with the time since the trace began.
 */
class FeatureTrace(
    val featureKey: String,
    val operationId: String,
    val attemptId: String,
    private val clock: () -> Long,
    private val sink: (String, String, Map<String, String>) -> Unit,
) {
    private val startedAt = clock()

    fun record(eventName: String, properties: Map<String, String> = emptyMap()) {
        // The added keys come last in the sum, so they overwrite caller properties of the same
        // name; the duration is clamped to between 0 and 86,400,000 ms.
        sink(eventName, operationId, properties + mapOf(
            "feature" to featureKey,
            "attempt_id" to attemptId,
            "duration_ms" to (clock() - startedAt).coerceIn(0L, 86_400_000L).toString(),
        ))
    }
}
