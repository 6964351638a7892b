/*
 * Builds OperationTracker objects for creation-step events, each with the elapsed-realtime clock
 * and an emitter from ProductAnalytics.createGifStepTracker. A caller starts an operation with
 * startOperation or start, keeps the tracker, and ends it with recordResult. logEvent emits a
 * single stage on its own. The failure helpers turn an error into the reason code that is passed
 * to recordResult.
 */
package com.elrirel.analytics

import analytics.OperationTracker
import android.os.SystemClock
import java.io.File

/**
 * Creation-step events (gif_creation_step): an operation's start, its steps and its result, under
 * one operation id.
 */
object CreationAnalytics {
    /** Starts an operation of the feature at the stage, with its dimensions; emits "start". */
    @JvmStatic
    @JvmOverloads
    fun startOperation(
        feature: String,
        stage: String,
        operationId: String = ProductAnalytics.newUuid(),
        editorId: String? = null,
        data: Map<String, String> = emptyMap(),
    ): OperationTracker {
        val emit = ProductAnalytics.createGifStepTracker()
        return OperationTracker(operationId, feature, stage, editorId, data, SystemClock::elapsedRealtime, emit)
    }

    /**
     * The dimensions of an output for creation-step events: its entry and format. Size, duration and layer
     * count are not among the keys these events may carry (FileNameGenerator), so they are not sent.
     */
    @JvmStatic
    fun buildProperties(entry: String, format: String, width: Int, height: Int, durationMs: Long, layers: Int): Map<String, String> =
        mapOf("entry" to entry, "format" to format)

    /** A whole creation run of the editor: "new" or "template" mode. */
    @JvmStatic
    fun start(operationId: String, mode: String): OperationTracker =
        startOperation("create", "total", operationId, data = mapOf("mode" to mode))

    /** One step seen in a feature, with no start or result. */
    @JvmStatic
    fun logEvent(feature: String, stage: String) {
        val emit = ProductAnalytics.createGifStepTracker()
        // Each call gets a fresh id, so separate logEvent calls never share an operation.
        OperationTracker(ProductAnalytics.newUuid(), feature, stage, null, emptyMap(), SystemClock::elapsedRealtime, emit, false)
            .observe(stage)
    }

    /** Ends the operation: success when the output file is there, cancel, else failure with the reason. */
    @JvmStatic
    fun recordResult(tracker: OperationTracker?, success: Boolean, cancelled: Boolean, path: String?, failureReason: String) {
        if (tracker == null) return
        // The order of the cases matters. Success is tested first, so success with a null path
        // counts as success, while success whose file is missing or empty falls through to cancel
        // or failure. For example, success=true, cancelled=false and a path to a 0-byte file ends
        // as failure with failureReason.
        when {
            success && (path == null || isValidOutput(path)) -> tracker.finishOnce("success")
            cancelled -> tracker.finishOnce("cancel")
            else -> tracker.finishOnce("failure", failureReason)
        }
    }

    /** The reason code to report for a failure: "no_space" when the disk is full, else the given one. */
    @JvmStatic
    fun failureReason(error: Throwable?, reason: String): String =
        if (generateSequence(error) { it.cause }.any { it.message?.contains("ENOSPC") == true }) "no_space" else reason

    /**
     * Returns exactly what failureReason returns. An error anywhere in the cause chain whose
     * message contains ENOSPC gives no_space; any other error, or a null one, gives reason.
     */
    @JvmStatic
    fun failureParams(error: Throwable?, reason: String): String = failureReason(error, reason)

    @JvmStatic
    fun describeFailure(error: Throwable?, reason: String): String = failureReason(error, reason)

    @JvmStatic
    fun failureDetail(error: Throwable?, reason: String): String = failureReason(error, reason)

    /** An output is valid when the file exists and is not empty. */
    @JvmStatic
    fun isValidOutput(path: String?): Boolean =
        !path.isNullOrEmpty() && File(path).let { it.isFile && it.length() > 0 }
}
