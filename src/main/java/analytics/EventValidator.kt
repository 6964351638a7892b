/*
 * Decides whether an analytics event may be sent, given its name, operation id and string values.
 * Per-event allowed keys are built from the common keys plus each event's extras, and a separate
 * map holds required keys. isValidEvent rejects unregistered names, checks required keys and a few
 * event-specific rules, then tests every value against per-key and per-event limits. The names
 * gif_creation_step and gif_editor_feature bypass the tables: the first goes to
 * FileNameGenerator.isValid, and the second is checked on its own.
 */
package analytics

internal object EventValidator {
  /**
   * These keys are added by register to every event's allowed set.
   */
  val knownKeys = setOf(
    "attempt_id", "duration_ms", "dropped_count", "experiment_id", "variant",
    "feature", "stage", "outcome",
  )

  /**
   * The first three entries use put, so they get only their listed keys, without the common ones.
   */
  val allowedKeysByEvent: Map<String, Set<String>> = buildMap {
    put("gif_editor_feature", setOf("feature", "mode"))
    put("gif_tool_start", setOf("tool"))
    put("gif_tool_result", setOf("tool", "outcome"))
    register("app_start session_start session_foreground session_background")
    register("app_observation", "installation_kind", "install_age_days", "diagnostics")
    register("app_startup")
    register("operation_timing", "feature", "stage", "outcome")
    register("stability_signal", "kind", "error_code", "exit_timestamp_ms", "exit_version", "observation_kind")
    register("experiment_exposure")
    register("template_search", "result_count")
    register("template_favorite", "template_id", "action")
    register("template_share", "template_id", "stage")
    register("template_publish", "stage")
    register("ad_request ad_loaded ad_impression ad_click ad_reward ad_error ad_revenue", "network", "placement", "amount_micros", "currency", "error_code")
    register("page_start page_end", "page")
    register("ui_action", "page", "action")
    register("client_performance", "operation")
    register("client_error", "operation", "error_code")
    register("legacy_event", "category")
    register("operation_link", "linked_operation_id")
    register("template_exposure template_detail template_use editor_ready", "template_id", "category")
    register("editor_open editor_edit export_start export_success export_failure export_cancel", "error_code")
    register("login_entry login_start login_success login_cancel login_failure", "method", "error_code")
    register("vip_entry vip_packages vip_select pay_start pay_result", "product_type", "product_id", "result", "error_code")
    register("ai_entry ai_submit ai_result ai_apply ai_cancel ai_error ai_undo", "mode", "error_code", "entry_operation_id")
    register("ai_packages ai_package_select ai_package_order ai_package_pay", "product_id", "result", "error_code")
    register("", "mode", "tier", "error_code", "entry_operation_id")
  }

  // Each space-separated event name gets the common keys plus the listed ones.
  private fun MutableMap<String, Set<String>>.register(events: String, vararg allowed: String) {
    // A later put for the same name replaces the earlier set, and empty extras are filtered out.
    events.split(' ').forEach { put(it, knownKeys.union(allowed.filter(String::isNotEmpty))) }
  }
  val operationIdPattern = Regex("")
  val pageNames = setOf("home", "editor", "template", "vip", "login", "", "", "settings", "other")
  val actionNames = setOf("open", "close", "confirm", "cancel", "select", "add", "remove", "edit", "save", "export", "preview", "pay", "login", "share", "other")
  val operationNames = setOf("network", "render", "export", "other")
  /**
   * A name missing here requires no keys. Both attempt_id and duration_ms for operation_timing
   * come from the common keys.
   */
  val requiredKeysByEvent: Map<String, Set<String>> = mapOf(
    "gif_tool_start" to setOf("tool"),
    "gif_tool_result" to setOf("tool", "outcome"),
    "app_observation" to setOf("installation_kind", "install_age_days", "diagnostics"),
    "app_startup" to setOf("duration_ms"),
    "operation_timing" to setOf("feature", "stage", "outcome", "attempt_id", "duration_ms"),
    "stability_signal" to setOf("kind", "error_code", "exit_timestamp_ms", "exit_version", "observation_kind"),
    "experiment_exposure" to setOf("experiment_id", "variant"),
    "template_search" to setOf("result_count"),
    "template_favorite" to setOf("template_id", "action"),
    "template_share" to setOf("template_id", "stage"),
    "template_publish" to setOf("stage"),
  )
  /**
   * Names ending in _exposure match by suffix, so experiment_exposure and template_exposure need
   * no listing.
   */
  fun isExposureEvent(name: String): Boolean =
    name.endsWith("_exposure") ||
      name in setOf("template_detail", "session_foreground", "", "", "editor_edit", "ui_action", "page_start", "page_end", "client_performance", "legacy_event")

  fun isValidEvent(name: String, operationId: String, values: Map<String, String>): Boolean {
    // The result of FileNameGenerator.isValid is final here, and none of the checks below run.
    if (name == "gif_creation_step") return FileNameGenerator.isValid(operationId, values)
    if (name == "gif_editor_feature") {
      // The keys must be exactly feature and mode; any extra or missing key fails.
      return operationIdPattern.matches(operationId) &&
        values.keys == setOf("feature", "mode") &&
        values["feature"] in ToolActionMap.toolActions &&
        values["mode"] in setOf("simple", "advanced")
    }
    // An unregistered name is rejected here, before any value is looked at.
    val allowed = allowedKeysByEvent[name] ?: return false
    if (!values.keys.containsAll(requiredKeysByEvent[name].orEmpty())) return false
    if (name.startsWith("") && !values.keys.containsAll(setOf("network", "placement"))) return false
    if (name == "ad_revenue" && !values.keys.containsAll(setOf("amount_micros", "currency"))) return false
    // An outcome of timeout is refused here for gif_tool_ events, although the generic outcome
    // rule below allows it.
    if (name.startsWith("gif_tool_") && (values["tool"] !in GifToolAnalytics.knownTools || values["outcome"] == "timeout")) return false
    if (name == "ad_error" && !values.containsKey("error_code")) return false
    // No more than 16 values may be sent.
    if (values.size > 16 || !operationIdPattern.matches(operationId)) return false
    // Each rule has the form "not (key matches and value bad)", so it leaves keys it does not name
    // alone. For example, a duration_ms of "90000000" is above 86,400,000 (one day in
    // milliseconds) and fails, and "abc" also fails because toLongOrNull gives null.
    return values.all { (key, value) ->
      key in allowed && operationIdPattern.matches(value) &&
        !(key == "error_code" && value.length > 64) &&
        !(key == "duration_ms" && (value.toLongOrNull() == null || value.toLong() !in 0..86_400_000L)) &&
        !(key == "dropped_count" && (value.toLongOrNull() ?: -1L) < 0L) &&
        !(key in setOf("result_count", "install_age_days", "amount_micros", "exit_timestamp_ms") && (value.toLongOrNull() ?: -1L) < 0L) &&
        !(key == "exit_version" && value != "unknown") && !(key == "observation_kind" && value != "historical_process_exit") &&
        !(key == "currency" && !Regex("").matches(value)) &&
        !(key == "network" && value !in setOf("admob", "tencent")) &&
        !(key == "placement" && value !in setOf("banner", "interstitial", "splash", "rewarded")) &&
        !(key == "feature" && value !in setOf("", "", "export", "network", "startup", "local_cutout", "local_watermark_frame")) &&
        !(key == "outcome" && value !in setOf("success", "failure", "cancel", "timeout")) &&
        !(key == "stage" && value !in setOf("total", "recognition", "generation", "download", "apply", "initiated", "platform_confirmed", "start", "success", "failure")) &&
        !(name == "template_favorite" && key == "action" && value !in setOf("add", "remove")) &&
        !(name == "operation_timing" && key == "stage" && value !in setOf("total", "recognition", "generation", "download", "apply")) &&
        !(name == "template_share" && key == "stage" && value !in setOf("initiated", "platform_confirmed")) &&
        !(name == "template_publish" && key == "stage" && value !in setOf("start", "success", "failure")) &&
        !(key == "installation_kind" && value !in setOf("new_install", "existing_install", "unknown")) &&
        !(key == "diagnostics" && value !in setOf("supported", "unsupported")) &&
        !(key == "kind" && value !in setOf("crash", "")) &&
        !(name == "stability_signal" && key == "error_code" && value != "historical_process_exit") &&
        !(key == "page" && value !in pageNames) && !(key == "action" && value !in actionNames) &&
        !(key == "operation" && value !in operationNames) && !(name == "client_error" && key == "error_code" && value != "client_error") &&
        !(name == "legacy_event" && key == "category" && value != "other")
    }
  }
}
