/*
 * Event type names that AnalyticsTracker2 passes as the eventID for clicks and errors.
 */
package app.lorrelin

val clickType = "click"
val errorType = "error"
