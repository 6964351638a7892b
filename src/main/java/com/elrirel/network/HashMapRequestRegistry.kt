/*
 * Keeps one RequestTask per key in a HashMap, and every change is made while holding a lock on
 * that map. getOrCreateRequest returns the task already stored under the key, or creates and
 * stores a new one. It attaches the caller's callback once and calls touch on tasks that are new
 * or restarted after expiring. checkTimeouts walks a snapshot of the tasks and cancels each
 * expired one. It then touches that task again for a retry, or fails it when the network is in
 * timeout backoff or its attempts have reached the limit. cancelRequest removes the task and
 * disposes it.
 */
package com.elrirel.network

import callback.ResultCallback
import com.elrirel.utils.AppLog

/**
 * Default implementation of [RequestRegistry] using HashMap for storage
 */
class HashMapRequestRegistry : RequestRegistry {
    val requests = HashMap<String, RequestTask>()

    override fun <T> getOrCreateRequest(
        key: String,
        callback: HttpManage.ProgressCallback<T>?,
        timeout: Int,
        sendReq: ResultCallback<RequestTask>
    ): RequestTask {
        // request marks that a task already existed for the key; updateReq marks that the task
        // must be touched, either because it is new or because it expired and was cancelled.
        var request = false
        var updateReq = false
        val req = synchronized(requests) {
            var req: RequestTask? = requests.get(key)
            if (req != null) {
                request = true//请求还在进行中
            } else {
                req = RequestTask(requests, key, timeout, sendReq)
                req.startTime = System.currentTimeMillis()
                requests[key] = req
                updateReq = true
            }
            // listeners holds ProgressCallback<Any>, hence the cast; the contains check keeps a
            // caller that asks again with the same callback from being notified twice.
            @Suppress("UNCHECKED_CAST")
            val listener = callback as HttpManage.ProgressCallback<Any>?
            if (listener != null) {
                if (!req.listeners.contains(callback)) {//如果不包含当前的callback，就添加进去
                    req.listeners.add(listener)
                }
            }
            // Only a reused task can be expired; the same object is cancelled, touched and
            // returned, so the listeners it has collected stay attached.
            if (request && req!!.isExpired()) {
                AppLog.error("HttpManage", "req:%s is timeout,so cancel old and retry it", key)
                req.cancel(false)//如果该请求超时已死，取消该请求重新发送
                request = false
                updateReq = true
            }
            if (updateReq) {
                req!!.touch();
            }
            req!!
        }
        return req
    }

    /**
     * Manually cancel a request
     */
    override fun cancelRequest(key: String) {
        synchronized(requests) {
            val req = requests.remove(key)
            if (req != null) {
                req.dispose()
            }
        }
    }

    /**
     * Check for timeout and poke expired requests
     */
    override fun checkTimeouts() {
        // The post-increment compares the old count: a task with attempts 3 is retried and becomes
        // 4, and a task with attempts 4 is failed.
        val resendReq = 4
        // Read without the lock, only as a quick exit when nothing is registered.
        if (requests.size < 1) {
            return
        }

        // Snapshot taken under the lock so each task can then be checked under its own short lock,
        // and the key is looked up again because cancelRequest may have removed it in between.
        var array: MutableList<RequestTask> = ArrayList(requests.size)
        synchronized(requests) { array.addAll(requests.values) }
        for (task in array) {
            synchronized(requests) {
                val req = requests[task.key]
                if (req != null && task.isExpired()) {
                    val isInTimeoutBackoff = HttpManage.isInTimeoutBackoff()
                    AppLog.error("HttpManage", "request:%s may be died,so resend it,isconnectissue:$isInTimeoutBackoff", task.key)
                    task.cancel(false)//取消超时请求，并重试
                    // Short-circuit: while in timeout backoff the task fails at once and attempts
                    // is not incremented.
                    if (isInTimeoutBackoff || (task.attempts++ >= resendReq)) {
                        task.fail(HttpManage.eTYNetworkStatus.Fail, Exception("key:${task.key}, out of resend count"))
                    } else {
                        task.touch()
                    }
                }
            }
        }
    }
}
