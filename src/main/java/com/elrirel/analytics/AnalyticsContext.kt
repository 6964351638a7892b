/*
 * Holds the market, channel, version and build type attached to analytics events; valid checks
 * each field against fixed sets or length-limited patterns.
 */
package com.elrirel.analytics

data class AnalyticsContext(
    val market: String = "domestic",
    val channel: String = "unknown",
    val appVersion: String = "0",
    val buildType: String = "debug"
) {
    fun valid() = market in setOf("domestic", "gplay") && Regex("[A-Za-z0-9_.:-]{1,48}").matches(channel) && Regex("[A-Za-z0-9_.:-]{1,32}").matches(appVersion) && buildType in setOf("debug", "release")

    companion object {
        // A null or nonmatching channel or version becomes "unknown", e.g. version "1.2 beta"
        // fails on its space; market and buildType pass through unchecked.
        fun create(market: String, channel: String?, version: String?, buildType: String) = AnalyticsContext(
            market,
            channel?.takeIf { Regex("[A-Za-z0-9_.:-]{1,48}").matches(it) } ?: "unknown",
            version?.takeIf { Regex("[A-Za-z0-9_.:-]{1,32}").matches(it) } ?: "unknown",
            buildType
        )
    }
}
