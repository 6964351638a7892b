/*
 * Wraps a fixed-capacity ArrayBlockingQueue so that blocking put and take log exceptions instead
 * of throwing them.
 */
package com.elrirel.utils

import java.util.concurrent.ArrayBlockingQueue

class BlockingBuffer<T>(capacity: Int) {
    val queue = ArrayBlockingQueue<T>(capacity)
    fun put(value: T) {
        try {
            queue.put(value)
        } catch (e: Exception) {
            AppLog.errorWithThrowable("TAG", e)
        }
    }

    fun take(): T? {
        return try {
            queue.take()
        } catch (e: Exception) {
            AppLog.errorWithThrowable("TAG", e)
            // Callers receive null when the wait is interrupted or fails.
            null
        }

    }
}
