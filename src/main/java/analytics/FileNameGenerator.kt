/*
 * Checks creation-step events before they are sent. terminalOutcomes gives the three closing
 * outcomes. isValid needs a plain operation id, plain values for known keys only, and feature,
 * stage and a known outcome to be present.
 */
package analytics

/**
 * The rules for creation-step events: their outcomes, and which operation ids and values they may
 * carry (known keys, short plain values).
 */
object FileNameGenerator {
    private val outcomes = setOf("start", "observed", "success", "failure", "cancel")
    private val terminal = setOf("success", "failure", "cancel")
    private val keys = setOf(
        "feature", "stage", "outcome", "editor_id", "attempt_id", "reason", "duration_ms",
        "entry", "tool", "format", "layer_type", "mode",
    )
    private val plain = Regex("[A-Za-z0-9_.:-]{1,96}")

    fun terminalOutcomes(): Set<String> = terminal

    /**
     * Plain means 1 to 96 letters, digits, _, ., : or -. An absent duration_ms passes, but a
     * numeric one must not be negative, so "-5" fails even though it is plain.
     */
    fun isValid(operationId: String, values: Map<String, String>): Boolean =
        plain.matches(operationId) &&
            values["feature"]?.let(plain::matches) == true &&
            values["stage"]?.let(plain::matches) == true &&
            values["outcome"] in outcomes &&
            values.keys.all { it in keys } &&
            values.values.all(plain::matches) &&
            (values["duration_ms"]?.toLongOrNull()?.let { it >= 0L } ?: true)
}
