/*
 * Forwards app analytics to the tracker supplied by the application object, which must implement
 * StatisticsProvider or the first use of this object fails with a cast exception. Clicks and
 * errors go out as click and error events whose single parameter maps the page to the button, or
 * the operation to 1L.
 */
package app.lorrelin

import app.provider2.StatisticsProvider
import com.elrirel.AppBootstrap

object AnalyticsTracker2 {
    val provider = (AppBootstrap.getApplication() as StatisticsProvider).provideStaticts()

    fun trackPageAction(pageName: String, action: String) {
        recordEvent(pageName, action)
    }

    fun recordEvent(pageName: String, button: String) {
        val props = hashMapOf(pageName to button)
        provider.reportEvent(clickType, props)
    }

    fun flush() {
        provider.flush()
    }

    fun pageStart(pageName: String) {
        provider.pageStart(pageName)
    }

    fun pageEnd(pageName: String) {
        provider.pageEnd(pageName)
    }

    fun login(provider: String, uid: String) {
        this.provider.onLogin(provider, uid)
    }

    fun reportError(operation:String) {
        provider.reportEvent(errorType, mapOf(operation to 1L))
    }

    fun recordNetworkError(key:String) {
        // Slashes become dots before trimming, e.g. key "user/info" is reported as error
        // network_user.info.
        val cat = "network_${key.replace("/",".").trim()}"
        reportError(cat)
    }

    fun recordNetworkDuration(key:String,time_consumed:Long) {
        val cat = key.replace("/",".").trim()
        recordDuration(cat,time_consumed)
    }

    fun recordDuration(operation:String,time_consumed: Long) {
        provider.reportDuration(operation, time_consumed)
    }
}
