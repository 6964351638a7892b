package com.elrirel.network

import callback.ResultCallback

/**
 * Registry for tracking in-flight requests.
 * Responsible for request creation, deduplication, timeout checking, and resend logic.
 */
interface RequestRegistry {
    /**
     * Get or create a request task.
     * Handles:
     * - Creating new request if doesn't exist
     * - Adding callback listener
     * - Timeout checking and resend logic
     */
    fun <T> getOrCreateRequest(
        key: String,
        callback: HttpManage.ProgressCallback<T>?,
        timeout: Int,
        sendReq: ResultCallback<RequestTask>
    ): RequestTask

    /**
     * Manually cancel a request
     */
    fun cancelRequest(key: String)

    /**
     * Check for timeout and poke expired requests
     */
    fun checkTimeouts()
}
