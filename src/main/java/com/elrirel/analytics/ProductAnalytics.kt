/*
 * Collects product analytics for an Android app through one process-wide object. `install` hooks
 * activity lifecycle callbacks to a session tracker, and every public track method funnels into
 * `recordEvent`, which checks the privacy generation, consent, validation and rate limiting before
 * passing the event to the engine on a single daemon thread. Privacy state is a generation
 * counter: it is captured when work is scheduled and compared again when that work runs, so events
 * queued before a data clear are dropped. Mutable id maps are guarded by synchronizing on the
 * collections themselves, and ids and flags shared across threads are volatile. `install` must run
 * first: until it sets `application`, `allowed()` is false and `runInBackground` does nothing.
 */
package com.elrirel.analytics

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import com.elrirel.network.HttpManage
import java.io.File
import java.security.MessageDigest
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import app.lorrelin.MySetting
import analytics.EventValidator
import analytics.AnalyticsExitRecord
import analytics.ExitSignalExtractor
import telemetry.FeatureTrace
import analytics.GenerationGuard
import analytics.HttpAnalyticsBackend
import analytics.RequestLimiter

/** Process-wide analytics facade. */
object ProductAnalytics {
    /**
     * One worker thread runs queued tasks in submission order, so engine, queue and file work
     * never overlap. The daemon flag keeps this thread from holding the process open.
     */
    private val executor: ScheduledExecutorService =
        Executors.newSingleThreadScheduledExecutor { runnable ->
            Thread(runnable, "ProductAnalytics").apply { isDaemon = true }
        }
    /**
     * Stays null until `install` accepts an application. It serves as the install-once flag and
     * gates both `allowed()` and `runInBackground`.
     */
    @Volatile
    private var application: android.app.Application? = null
    /**
     * Replaced once in `install`. `recordEvent` snapshots it per event, so an event keeps the
     * context it was recorded under.
     */
    @Volatile
    private var context = AnalyticsContext()
    /**
     * Built on the executor thread by install's setup task. Every `engine?.` call made before that
     * task runs does nothing.
     */
    private var engine: AnalyticsEngine? = null
    /**
     * Set together with the engine. `clearUserData` routes through it once it exists.
     */
    @Volatile
    private var uploader: HttpAnalyticsBackend? = null
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Makes `triggerAppObservation` schedule its work at most once. It is reset only when consent
     * is withdrawn.
     */
    private var observationStarted = false
    /**
     * Shared between the lifecycle path and `startSessionIfEnabled`, so `app_start` is emitted
     * once until consent withdrawal resets it.
     */
    private var appStarted = false
    @Volatile
    private var sessionId: String = ""
    /**
     * Template ids already reported as `template_exposure` in this session. It is cleared whenever
     * a new session starts.
     */
    private val exposedTemplateIds: MutableSet<String> = LinkedHashSet()
    /**
     * One attempt id per template id per session. All access synchronizes on this map.
     */
    private val attemptIds: MutableMap<String, String> = LinkedHashMap()
    /**
     * Uses elapsed realtime, so page durations are unaffected by wall-clock changes.
     */
    private val visitTracker = VisitTracker { SystemClock.elapsedRealtime() }
    /**
     * Only the first resume reports `app_startup`. Withdrawing consent sets this false, so no
     * startup event follows later.
     */
    private var firstResume = true
    private val sessionTracker = SessionTracker()
    private val rateLimiter = RequestLimiter()
    @Volatile
    private var analyticsEnabled = true
    private val privacyState = GenerationGuard()
    /**
     * Computed once, on first read. If read before `install`, or if the service lookup throws,
     * `"unknown"` is cached for the life of the process.
     */
    private val memoryTier by lazy {
        runCatching {
            val manager = application?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                ?: return@runCatching "unknown"
            val info = ActivityManager.MemoryInfo().apply(manager::getMemoryInfo)
            when {
                // A low-RAM device, or one with under 4 GiB (4,294,967,296 bytes), is `"low"`. For
                // example, 6 GiB on a normal device falls through to `"mid"`.
                manager.isLowRamDevice || info.totalMem < 4L * 1024 * 1024 * 1024 -> "low"
                info.totalMem < 8L * 1024 * 1024 * 1024 -> "mid"
                else -> "high"
            }
        }.getOrDefault("unknown")
    }

    /**
     * Only one editor is tracked at a time. The owner token returned by `openEditor` is what
     * authorizes editor events.
     */
    @Volatile
    private var editorSessionId = ""
    @Volatile
    private var editorOwnerId = ""

    // 按支付类型记录最近一次 pay_start 的 operation 与 attempt_id
    private val payOperations = mutableMapOf<String, String>()
    /**
     * Both pay maps are locked through the `payOperations` monitor, including in
     * `trackPaymentEvent`.
     */
    private val payAttemptIds = mutableMapOf<String, String>()

    /** Records a link between an operation and a business id. */
    @JvmStatic
    fun trackOperationLink(operation: String?, businessId: String?) {
        // Drops null or blank inputs without recording anything.
        if (operation.isNullOrBlank() || businessId.isNullOrBlank()) {
            return
        }
        // Returns early when the login check reports logged in. It also returns when the check
        // throws, because the default is true, so the event is emitted only when the check
        // succeeds and reports not logged in.
        if (runCatching {
                HttpManage.getInstance().userLogin.isLoggedIn()
            }.getOrDefault(true)
        ) {
            return
        }
        trackEvent(
            "operation_link",
            operation,
            mapOf("linked_operation_id" to businessId)
        )
    }

    /**
     * Sets application context and starts lifecycle observation exactly once.
     */
    @JvmStatic
    @Synchronized
    fun install(application: android.app.Application, debugBuild: Boolean) {
        // A second call is ignored. `@Synchronized` stops two concurrent calls from both passing
        // this check.
        if (this.application != null) return
        // Any other package name leaves `application` null, which keeps all tracking off.
        if (application.packageName != "com.example.app") return
        val channel = MySetting.getChannelName(application).orEmpty()
        val version = MySetting.getVersionName().orEmpty()
        context = AnalyticsContext.create(
            "domestic", channel, version, if (debugBuild) "debug" else "release"
        )
        this.application = application
        // The consent flag read here is cached. `allowed()` still re-reads the setting on every
        // call.
        analyticsEnabled = MySetting.getInstance().isPrivacyAccepted
        // Consent and both generations are snapshotted before the async setup. The setup task can
        // then detect clears or bumps that happened while it was waiting.
        val enabledAtInstall = analyticsEnabled
        val stateAtInstall = privacyState.getGeneration()
        val clearedAtInstall = privacyState.getClearedGeneration()
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Captured when the last visible activity stops. The delayed flush reports only if the
            // generation is unchanged since then.
            private var resumeGeneration = privacyState.getGeneration()
            // Runs 500 ms after the app leaves the foreground. An activity start inside that
            // window cancels it.
            private val flushRunnable = Runnable {
                val duration = sessionTracker.flushAccumulated()
                if (duration != null && resumeGeneration == privacyState.getGeneration()) {
                    recordEvent(
                        "session_background",
                        sessionId,
                        mapOf("duration_ms" to duration.toString()),
                        resumeGeneration
                    )
                    runInBackground { engine?.flushPending() }
                }
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {
                // Startup time is elapsed realtime minus the process start, clamped to
                // 0..86,400,000 ms. For example, a process started at 10,000 ms and resumed at
                // 11,250 ms reports 1250.
                if (!firstResume) return
                firstResume = false
                if (allowed()) trackEvent(
                    "app_startup",
                    sessionId,
                    mapOf("duration_ms" to (SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()).coerceIn(0L, 86_400_000L).toString())
                )
            }
            override fun onActivityStarted(activity: Activity) {
                // Cancelling the pending flush means a start within 500 ms of the last stop emits
                // no `session_background`.
                mainHandler.removeCallbacks(flushRunnable)
                val transition = sessionTracker.enter(SystemClock.elapsedRealtime())
                // Returns unless the tracker reports an entry transition for this start.
                if (!transition.entered) return
                // A new session id also clears attempt and exposure state. Templates then get
                // fresh attempt ids and can be reported as exposed again.
                if (sessionId.isEmpty() || transition.newSession) {
                    sessionId = newUuid()
                    synchronized(attemptIds) { attemptIds.clear() }
                    synchronized(exposedTemplateIds) { exposedTemplateIds.clear() }
                    runInBackground { engine?.resume() }
                    trackEvent("session_start", sessionId)
                }
                trackEvent("session_foreground", sessionId)
                // `app_start` and the observation run only once per install, or again after a
                // consent withdrawal resets `appStarted`.
                if (!appStarted && allowed()) {
                    appStarted = true
                    trackEvent("app_start", sessionId)
                    triggerAppObservation()
                }
            }
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {
                sessionTracker.exit(SystemClock.elapsedRealtime())
                // The flush is scheduled only once the tracker reports no active session.
                if (!sessionTracker.isActive) {
                    resumeGeneration = privacyState.getGeneration()
                    mainHandler.postDelayed(flushRunnable, 500)
                }
            }
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        // Creating the queue file and the backend runs on the executor thread, off the caller.
        runInBackground {
            val queue = AnalyticsQueue(File(application.noBackupFilesDir, "product-analytics-v1/queue.json"))
            val backend = HttpAnalyticsBackend(
                context, ::accountKey, ::allowed, privacyState
            )
            uploader = backend
            engine = AnalyticsEngine(
                queue, ::allowed, ::accountKey, backend,
                getContext = { context },
                getGeneration = privacyState::getGeneration,
                getClearedGeneration = privacyState::getClearedGeneration,
            )
            // If consent was off at install, or data was cleared meanwhile, the queue and the
            // observed-at marker are wiped. Otherwise, a moved generation only triggers a flush.
            if (!enabledAtInstall || clearedAtInstall != privacyState.getClearedGeneration()) {
                engine?.clear()
                File(application.noBackupFilesDir, "product-analytics-v1/observed-at").delete()
            } else if (stateAtInstall != privacyState.getGeneration()) {
                engine?.flush()
            }
            // If tracking is not allowed now, pending data is flushed and the observation marker
            // is removed.
            if (!allowed()) {
                engine?.flushPending()
                File(application.noBackupFilesDir, "product-analytics-v1/observed-at").delete()
            }
        }
        // Runs every 30 s after a 30 s initial delay. `runCatching` matters here: a scheduled task
        // that throws would have its later runs cancelled.
        executor.scheduleWithFixedDelay({
            runCatching { engine?.flushPending() }
        }, 30L, 30L, TimeUnit.SECONDS)
    }

    @JvmStatic
    fun startPage(key: String, page: String) {
        if (!allowed()) return
        // Falls back to a fresh UUID when no session exists yet. The visit stores this operation,
        // so `page_end` reuses it.
        val operation = sessionId.ifEmpty { newUuid() }
        visitTracker.startVisit(key, page, operation)
        trackEvent("page_start", operation, mapOf("page" to page))
    }

    @JvmStatic
    @JvmOverloads
    fun trackTemplateEvent(eventName: String, templateId: String?, category: String? = null): String? {
        // The template id must be 1 to 96 characters from letters, digits and `_` `.` `:` `-`.
        // Otherwise the method returns null and records nothing.
        if (!allowed() || templateId.isNullOrBlank() || !Regex("[A-Za-z0-9_.:-]{1,96}").matches(templateId)) return null
        // The attempt id is reused within a session. Two calls for `"t1"` return the same id until
        // the next session clears the map.
        val id = synchronized(attemptIds) {
            attemptIds[templateId] ?: newUuid().also { attemptIds[templateId] = it }
        }
        // `add` returns false for an id already present. A repeated exposure therefore returns the
        // id without emitting an event.
        if (eventName == "template_exposure" && synchronized(exposedTemplateIds) {
                !exposedTemplateIds.add(templateId)
            }
        ) return id
        trackEvent(
            eventName,
            id,
            buildMap {
                put("template_id", templateId)
                // An invalid category is left out, but the event is still sent.
                if (category != null && Regex("[A-Za-z0-9_.:-]{1,96}").matches(category)) {
                    put("category", category)
                }
            }
        )
        return id
    }

    /**
     * Returns the operation stored by the latest `pay_start` for the type, or null.
     */
    @JvmStatic
    fun getPayAttemptId(type: String?): String? =
        synchronized(payOperations) { payOperations[type] }

    @JvmStatic
    fun trackPaymentEvent(eventName: String, operation: String, type: String, productId: String?, result: String?) {
        // Each `pay_start` replaces the operation and the attempt id for its type. Later events of
        // that type carry that attempt id; types never started carry none.
        if (eventName == "pay_start") synchronized(payOperations) {
            payOperations[type] = operation
            payAttemptIds[type] = newUuid()
        }
        trackEvent(eventName, operation, buildMap {
            put("product_type", type)
            // The lock is on `payOperations` because that monitor guards both maps.
            synchronized(payOperations) { payAttemptIds[type] }?.let { put("attempt_id", it) }
            if (!productId.isNullOrBlank()) put("product_id", productId)
            if (!result.isNullOrBlank()) put("result", result)
        })
    }

    @JvmStatic
    fun endPage(key: String) {
        // `endVisit` returns null when the key has no open visit, and then nothing is emitted.
        visitTracker.endVisit(key)?.let { visit ->
            trackEvent("page_end", visit.operation, mapOf("page" to visit.page, "duration_ms" to visit.durationMs.toString()))
        }
    }

    @JvmStatic
    fun flushAnalytics() {
        // The generation is invalidated first, so tasks already queued under the old generation
        // are dropped before the engine flushes.
        clearUserData()
        visitTracker.clear()
        runInBackground { engine?.flush() }
    }

    @JvmStatic
    fun flushPendingUploads() {
        runInBackground { engine?.flushUploads() }
    }

    @JvmStatic
    @JvmOverloads
    fun startFeatureTrace(featureKey: String, operationId: String = newUuid()): FeatureTrace {
        // Generation and consent are captured at creation. Trace events are recorded only if
        // consent held then, and `recordEvent` still rejects a generation that has moved on.
        val generation = privacyState.getGeneration()
        val enabled = allowed()
        return FeatureTrace(
            featureKey,
            operationId,
            newUuid(),
            SystemClock::elapsedRealtime
        ) { name, operation, properties ->
            if (enabled) recordEvent(name, operation, properties, generation)
        }
    }

    @JvmStatic
    fun newUuid(): String = UUID.randomUUID().toString()

    /** Starts one attempt of the kind (e.g. "export") under the operation; its events carry a new attempt id. */
    @JvmStatic
    fun beginAttempt(kind: String, operation: String): analytics.AnalyticsEvent = analytics.AnalyticsEvent(kind, operation)

    @JvmStatic
    fun openEditor(templateId: String?): String {
        // The editor session reuses the template attempt id, so editor events share an operation
        // with `template_use`. A UUID is used when the template id is rejected or tracking is off.
        val sessionId = trackTemplateEvent("template_use", templateId, null) ?: newUuid()
        // A new owner replaces the previous one, so calls from an older editor host are ignored
        // afterwards.
        val owner = newUuid()
        editorSessionId = sessionId
        editorOwnerId = owner
        trackEvent("editor_open", sessionId)
        return owner
    }

    @JvmStatic
    fun endEditorSession(owner: String?) {
        // Only the current owner can end the session. A stale or null owner leaves it in place.
        if (owner != editorOwnerId) return
        editorSessionId = ""
        editorOwnerId = ""
    }

    /** Returns the current editor session only for its current editor host. */
    @JvmStatic
    fun getEditorSessionIdFor(owner: String?): String? {
        // The volatile session field is read once. A value is returned only for a non-empty owner
        // that matches the current owner while a session is set.
        val sessionId = editorSessionId
        return sessionId.takeIf {
            owner?.isNotEmpty() == true && owner == editorOwnerId && it.isNotEmpty()
        }
    }

    fun createGifStepTracker(): (String, Map<String, String>) -> Unit {
        // Uses the same capture-at-creation rule as `startFeatureTrace`.
        val generation = privacyState.getGeneration()
        val enabled = allowed()
        return { id, properties ->
            if (enabled) {
                recordEvent("gif_creation_step", id, properties, generation)
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun markEditorReady(owner: String?) {
        // `editor_ready` is sent only for the current non-empty owner.
        if (owner.isNullOrEmpty() || owner != editorOwnerId) return
        trackEvent("editor_ready", editorSessionId)
    }

    @JvmStatic
    fun trackGifEditorFeature(owner: String?, feature: String?, mode: String) {
        // Requires an open session for this owner and a non-null feature.
        if (owner.isNullOrEmpty() || getEditorSessionIdFor(owner) == null || feature == null) return
        trackEvent("gif_editor_feature", editorSessionId, mapOf("feature" to feature, "mode" to mode))
    }

    @JvmStatic
    fun trackEditorEdit(owner: String?) {
        if (owner.isNullOrEmpty() || owner != editorOwnerId) return
        trackEvent("editor_edit", editorSessionId)
    }

    @JvmStatic
    fun startSessionIfEnabled() {
        if (application == null) return
        // Re-reads consent. A failed read counts as not accepted.
        analyticsEnabled = runCatching { MySetting.getInstance().isPrivacyAccepted }.getOrDefault(false)
        if (!analyticsEnabled) {
            // On withdrawal, the generation is bumped with cancellation and all per-session and
            // editor state is reset. `observationStarted` is cleared so the observation can run
            // again after consent returns.
            clearUserData(true)
            appStarted = false
            firstResume = false
            visitTracker.clear()
            synchronized(exposedTemplateIds) { exposedTemplateIds.clear() }
            synchronized(attemptIds) { attemptIds.clear() }
            synchronized(payOperations) {
                payOperations.clear()
                payAttemptIds.clear()
            }
            editorSessionId = ""
            editorOwnerId = ""
            observationStarted = false
            runInBackground { engine?.clear(); application?.let { File(it.noBackupFilesDir, "product-analytics-v1/observed-at").delete() } }
        }
        // Pending uploads are flushed whether consent was granted or withdrawn.
        runInBackground { engine?.flushPending() }
        if (!analyticsEnabled || appStarted) return
        appStarted = true
        // Starts a fresh session and restarts its timing, independent of the lifecycle path.
        sessionId = newUuid()
        sessionTracker.restartTiming(SystemClock.elapsedRealtime())
        runInBackground { engine?.resume() }
        trackEvent("app_start", sessionId)
        trackEvent("session_start", sessionId)
        triggerAppObservation()
        // Emits `session_foreground` only when the tracker reports an active session.
        if (sessionTracker.isActive) trackEvent("session_foreground", sessionId)
    }

    /**
     * Invalidates the current privacy generation, through the uploader once it exists.
     */
    fun clearUserData(cancelRunning: Boolean = false) {
        // When no uploader exists yet, the generation is bumped on the guard directly.
        uploader?.invalidateAll(cancelRunning) ?: privacyState.bumpGeneration(cancelRunning)
    }

    /**
     * Returns an empty string when the login check reports logged in or there is no token.
     * Otherwise it returns the lowercase hex SHA-256 of the UTF-8 token: 32 bytes become 64
     * characters.
     */
    internal fun accountKey(): String {
        val login = HttpManage.getInstance().userLogin
        if (login.isLoggedIn()) return ""
        val token = login.getToken() ?: return ""
        return MessageDigest.getInstance("SHA-256").digest(token.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
    }

    private fun triggerAppObservation() {
        // Generation and operation are captured before the async work, which is discarded if the
        // generation moves.
        val observationGeneration = privacyState.getGeneration()
        val operation = sessionId.ifEmpty { newUuid() }
        if (!allowed() || observationStarted) return
        observationStarted = true
        runInBackground {
            val app = application ?: return@runInBackground
            if (!allowed() || observationGeneration != privacyState.getGeneration()) return@runInBackground
            val observedAt = System.currentTimeMillis()
            var diagnosticsSupported = false
            val packageInfo: PackageInfo? = runCatching {
                app.packageManager.getPackageInfo(app.packageName, 0)
            }.getOrNull()
            // Install and update times fall back to 0 when package info cannot be read.
            val currentInstall = AnalyticsInstallation.classify(packageInfo?.firstInstallTime ?: 0L, packageInfo?.lastUpdateTime ?: 0L, observedAt)
            val observationFile = File(app.noBackupFilesDir, "product-analytics-v1/observed-at")
            // Falls back to 0 when the marker file is missing or unparseable. The value is handed
            // to the extractor along with `observedAt`.
            val priorObservedAt = runCatching { observationFile.readText().toLong() }.getOrDefault(0L)
            // Exit reasons exist only on API 30+, and at most 32 are read. A failure before the
            // records are mapped leaves diagnostics marked unsupported.
            if (Build.VERSION.SDK_INT >= 30) {
                runCatching {
                    val records = app.getSystemService(ActivityManager::class.java)!!
                        .getHistoricalProcessExitReasons(app.packageName, 0, 32)
                        .map { AnalyticsExitRecord(it.timestamp, it.processName, it.reason) }
                    diagnosticsSupported = true
                    ExitSignalExtractor.extractExitSignals(
                        records, Application.getProcessName(), priorObservedAt, observedAt,
                    ).forEach { signal ->
                        recordEvent(
                            "stability_signal",
                            "exit_${signal.timestamp}",
                            mapOf(
                                "kind" to signal.kind,
                                "error_code" to "historical_process_exit",
                                "exit_timestamp_ms" to signal.timestamp.toString(),
                                "exit_version" to "unknown",
                                "observation_kind" to "historical_process_exit",
                            ),
                            observationGeneration,
                        )
                    }
                }
            }
            recordEvent("app_observation", operation, mapOf(
                "installation_kind" to currentInstall.kind,
                "install_age_days" to currentInstall.ageDays.toString(),
                "diagnostics" to if (diagnosticsSupported) "supported" else "unsupported",
            ), observationGeneration)
            // The marker is written in a later task, and only if the generation is still the one
            // captured. A clear in between therefore leaves no marker.
            runInBackground {
                if (allowed() && observationGeneration == privacyState.getGeneration()) {
                    observationFile.parentFile?.mkdirs()
                    observationFile.writeText(observedAt.toString())
                }
            }
        }
    }

    /**
     * Requires `install`, the cached flag and the live setting together. A failed setting read
     * counts as not allowed.
     */
    private fun allowed(): Boolean =
        application != null && analyticsEnabled && runCatching { MySetting.getInstance().isPrivacyAccepted }.getOrDefault(false)

    @JvmStatic
    @JvmOverloads
    fun trackEvent(
        eventName: String,
        operation: String = sessionId.ifEmpty { newUuid() },
        properties: Map<String, String> = emptyMap(),
    ) {
        recordEvent(eventName, operation, properties, privacyState.getGeneration())
    }

    private fun recordEvent(
        eventName: String,
        operation: String,
        properties: Map<String, String>,
        expectedGeneration: Long,
    ) {
        // Drops events whose captured generation is stale or that consent no longer allows.
        if (!privacyState.isGenerationCurrent(expectedGeneration) || !allowed()) return
        val validator = EventValidator
        // The rate-limiter slot taken here is released in the background task's `finally`.
        if (!validator.isValidEvent(eventName, operation, properties) ||
            !rateLimiter.tryAcquire(validator.isExposureEvent(eventName))
        ) return
        // Time, context, a copy of the properties and the account key are fixed on the calling
        // thread. A failed key lookup yields an empty string.
        val eventTime = System.currentTimeMillis()
        val eventContext = context
        val eventProperties = properties.toMap()
        val eventAccountKey = runCatching { accountKey() }.getOrDefault("")
        runInBackground {
            try {
                // 仅在代次未变时发送
                if (expectedGeneration == privacyState.getGeneration()) {
                    // The count of dropped events is handed to the engine before each send.
                    engine?.beginSend(rateLimiter.drainDropped())
                    engine?.send(
                        eventName, operation, eventProperties, eventAccountKey,
                        eventContext, eventTime, expectedGeneration
                    )
                }
            } finally {
                rateLimiter.release()
            }
        }
    }

    fun getMemoryTierLabel(): String = memoryTier

    private fun runInBackground(action: () -> Unit) {
        // Exceptions are swallowed, and tasks are silently skipped before `install` sets the
        // application.
        if (application != null) executor.execute {
            runCatching { action() }
        }
    }
}
