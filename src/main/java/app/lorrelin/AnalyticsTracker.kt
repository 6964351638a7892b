/*
 * Defines the calls an analytics backend receives: events with parameters, durations, page start
 * and end, login and flushing.
 */
package app.lorrelin

interface AnalyticsTracker {
    fun reportEvent(eventID: String, params: Map<String, Any>)
    fun flush()
    fun pageStart(pageName: String)
    fun reportDuration(eventID: String, duration: Long)
    fun pageEnd(pageName: String)
    fun onLogin(provider: String, uid: String)
}
