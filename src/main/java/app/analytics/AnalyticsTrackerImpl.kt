/*
 * Adapts AnalyticsTracker calls to ProductAnalytics and keeps no state of its own. Page names are
 * turned into a small fixed set of page types. Reported events collapse into one of three generic
 * event names with fixed properties. Durations are clamped and sent as strings. Login, flush and
 * page enter and exit calls are forwarded directly.
 */
package app.analytics

import app.lorrelin.AnalyticsTracker
import com.elrirel.analytics.ProductAnalytics
import androidx.core.math.MathUtils

/**
 * 统计分析接口的实现（适配 AnalyticsTracker）
 *
 * 将 pageName 映射为 ProductAnalytics 的 pageType，
 * 将 AnalyticsTracker.trackEvent 映射回新的结构化 ProductAnalytics，
 * 并实现 setUser/trackPerformance/flush/onPageEnter/onPageExit 等方法。
 */
class AnalyticsTrackerImpl : AnalyticsTracker {

    
    /** 映射 pageName 到新的 pageType */
    private fun mapPageName(name: String): String {
        // Only exact string matches count, so any name not listed here falls through to "other".
        return when {
            name == "制作" || name == "GIF制作" -> "editor"
            name == "登录" || name == "登陆页面" -> "login"
            name == "会员" -> "vip"
            name == "首页" -> "home"
            else -> "other"
        }
    }


    /**
     * 追踪自定义事件，事件参数
     */
    override fun reportEvent(eventID: String, params: Map<String, Any>) {
        if (eventID == "error") {
            // The incoming params are dropped for errors, so every error is reported with the same
            // fixed operation and error code.
            ProductAnalytics.trackEvent("client_error", properties = mapOf("operation" to "other", "error_code" to "client_error"))
            return
        }
        // 点击事件：取第一个参数名作为页面名
        if (eventID == "click") {
            // Only the first key of params is used. An empty map gives the key "", which matches
            // no case and maps to "other".
            val key = params.keys.firstOrNull() ?: ""
            ProductAnalytics.trackEvent("ui_action", properties = mapOf("page" to mapPageName(key), "action" to "other"))
            return
        }
        // 其他通用事件降级为legacy
        ProductAnalytics.trackEvent("legacy_event", properties = mapOf("category" to "other"))
    }

    /** 绑定用户标识时上报待上传的数据 */
    override fun onLogin(provider: String, uid: String) {
        // The provider and uid are not forwarded; logging in only triggers an upload of pending
        // data.
        ProductAnalytics.flushPendingUploads()
    }

    /** 追踪性能数据（时长）— 映射为新的性能埋点 */
    override fun reportDuration(eventID: String, duration: Long) {
        // The eventID is ignored, and the duration is clamped to 0..86,400,000 ms (one day). For
        // example, -5 is sent as "0" and 90,000,000 as "86400000".
        ProductAnalytics.trackEvent("client_performance", properties = mapOf("operation" to "other", "duration_ms" to MathUtils.clamp(duration, 0L, 24*60*60*1000L).toString()))
    }

    /** 立即上报堆积的事件 */
    override fun flush() {
        ProductAnalytics.flushAnalytics()
    }

    override fun pageStart(pageName: String) {
        // The raw name identifies the page, so pageEnd must be called with the same pageName to
        // close it.
        ProductAnalytics.startPage( pageName, mapPageName(pageName))
    }

    override fun pageEnd(pageName: String) {
        ProductAnalytics.endPage(pageName)
    }

}
