/*
 * Declares one method that supplies an AnalyticsTracker instance.
 */
package app.provider2

import app.lorrelin.AnalyticsTracker

interface StatisticsProvider {
    fun provideStaticts() : AnalyticsTracker
}
