/*
 * Hooks ProduceAndConsume calls to produce and consume numbered items, poll cancellation and
 * report the outcome.
 */
package com.elrirel.utils

interface ProduceConsumeCallback<T : ProduceSignal> {

    fun produce(iseq: Int): T

    fun consume(iseq: Int, t: T)

    fun isCanceled(): Boolean

    fun onError(ex: Exception)

    @Throws(FileUtils.RenameException::class)
    fun onFinished(success: Boolean)
}
