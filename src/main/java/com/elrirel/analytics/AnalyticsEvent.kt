/*
 * Immutable record of one analytics event; each construction draws a fresh random eventId and,
 * unless one is supplied, a fresh logicalSessionId.
 */
package com.elrirel.analytics

import java.util.UUID

data class AnalyticsEvent(
    val schemaVersion: Int = 1,
    val eventId: String = UUID.randomUUID().toString(),
    val eventName: String,
    val occurredAtUtc: String,
    val operationId: String,
    val logicalSessionId: String = UUID.randomUUID().toString(),
    val anonymous: Boolean = true,
    val context: AnalyticsContext = AnalyticsContext(),
    val properties: Map<String, String> = emptyMap()
)
