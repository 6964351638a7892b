/*
 * Emits login funnel events that share one flow id created with the tracker. startLogin opens an
 * attempt with a fresh attempt id and a normalized method. Success, failure and cancel each act
 * only on an open attempt. Success also finishes the flow, so any later startLogin is ignored.
 */
package analytics

import com.elrirel.analytics.ProductAnalytics

class LoginTracker {
    private val loginFlowId: String = ProductAnalytics.newUuid()
    /**
     * Empty until the first startLogin; events that send it are only emitted after one.
     */
    private var attemptId: String = ""
    private var loginMethod: String = "other"
    private var loginInProgress = false
    private var loginFinished = false

    fun recordEntry() {
        ProductAnalytics.trackEvent("login_entry", loginFlowId)
    }

    fun startLogin(provider: String) {
        if (loginFinished) return
        // Unlisted providers are reported as "other", e.g. "github" becomes "other".
        loginMethod = if (provider in listOf("qq", "wechat", "google", "phone")) provider else "other"
        attemptId = ProductAnalytics.newUuid()
        // Only this flag lets a later succeedLogin, failLogin or cancelLogin emit an event, so
        // each attempt reports at most one outcome.
        loginInProgress = true
        ProductAnalytics.trackEvent("login_start", loginFlowId,
                mapOf("method" to loginMethod, "attempt_id" to attemptId))
    }

    fun succeedLogin() {
        if (!loginInProgress) return
        loginInProgress = false
        loginFinished = true
        // Pending uploads are flushed before the success event is tracked.
        ProductAnalytics.flushPendingUploads()
        ProductAnalytics.trackEvent("login_success", loginFlowId,
            mapOf("method" to loginMethod, "attempt_id" to attemptId))
    }

    fun failLogin() {
        if (!loginInProgress) return
        loginInProgress = false
        ProductAnalytics.trackEvent("login_failure", loginFlowId,
            mapOf("method" to loginMethod, "attempt_id" to attemptId, "error_code" to "authentication_failed"))
    }

    fun cancelLogin() {
        if (!loginInProgress) return
        loginInProgress = false
        ProductAnalytics.trackEvent("login_cancel", loginFlowId,
            mapOf("method" to loginMethod, "attempt_id" to attemptId))
    }
}
