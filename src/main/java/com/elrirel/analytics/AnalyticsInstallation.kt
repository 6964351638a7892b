/*
 * Derives an installation kind and whole days since first install from millisecond timestamps;
 * inconsistent ones give unknown with age 0.
 */
package com.elrirel.analytics

internal data class AnalyticsInstallation(val kind: String, val ageDays: Long) {
    companion object {
        fun classify(firstInstall: Long, lastUpdate: Long, now: Long) =
            if (firstInstall <= 0 || lastUpdate < firstInstall || now < firstInstall) AnalyticsInstallation("unknown", 0L)
            else ((now - firstInstall) / 86400000L).let {
                // Only a never-updated install under one day old counts as new.
                AnalyticsInstallation(if (lastUpdate == firstInstall && it == 0L) "new_install" else "existing_install", it)
            }
    }
}
