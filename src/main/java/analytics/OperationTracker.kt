/*
 * Tracks one operation for analytics. It reads the clock once at construction and, unless told not
 * to, emits a start event at once. Each emit builds its values from the dimensions plus feature,
 * stage, outcome and any ids, and passes them to the callback only if FileNameGenerator.isValid
 * accepts them. finishOnce is synchronized and sets a flag, so only the first terminal outcome is
 * sent, with a duration measured from construction.
 */
package analytics

import com.elrirel.analytics.ProductAnalytics

class OperationTracker(
  val operationId: String,
  val feature: String,
  val stage: String,
  val editorId: String?,
  val dimensions: Map<String, String>,
  private val clock: () -> Long,
  private val emit: (String, Map<String, String>) -> Unit,
  emitStart: Boolean = true,
) {
  private val startMillis = clock()
  private var finished = false
  /**
   * Only trackers whose stage is "attempt" get an attempt id.
   */
  val attemptId = if (stage == "attempt") ProductAnalytics.newUuid() else null
  init {
    if (emitStart) emit(stage, "start")
  }

  @JvmOverloads
  fun observe(stage: String) {
    emit(stage, "observed")
  }

  @JvmOverloads
  fun finish(outcome: String) {
    finishOnce(outcome)
  }

  @JvmOverloads
  @Synchronized
  fun finishOnce(outcome: String, reason: String? = null) {
    // A non-terminal outcome is ignored and does not set finished, so a later terminal call can
    // still emit.
    if (finished || outcome !in FileNameGenerator.terminalOutcomes()) return
    finished = true
    emit(stage, outcome, reason)
  }

  @JvmOverloads
  fun emit(stage: String, outcome: String = "observed", reason: String? = null) {
    // The dimensions are copied, so the fields set below override any dimension keys with the same
    // name.
    val values = dimensions.toMutableMap()
    values["feature"] = feature
    values["stage"] = stage
    values["outcome"] = outcome
    editorId?.let { values["editor_id"] = it }
    attemptId?.let { values["attempt_id"] = it }
    reason?.let { values["reason"] = it }
    if (stage == this.stage && outcome in FileNameGenerator.terminalOutcomes()) {
      // The duration is clamped to 0..one day, so a clock that steps backwards gives 0.
      values["duration_ms"] = (clock() - startMillis).coerceIn(0L, 86_400_000L).toString()
    }
    // Values that fail the check are dropped without any signal.
    if (FileNameGenerator.isValid(operationId, values)) emit(operationId, values)
  }
  /**
   * The new tracker gets a fresh start time and finished flag, and emits its own start event.
   */
  fun withStage(stage: String): OperationTracker =
    OperationTracker(operationId, feature, stage, editorId, dimensions, clock, emit)
}
