/*
 * Runs a producer and a consumer on two threads joined by a bounded buffer, driven by a callback
 * that produces items by sequence number and consumes them in order. Construction starts a
 * background task that launches both threads, waits for both to end, then reports the outcome
 * once. The loops share two error flags: each sets its own on exception and stops when it sees the
 * other's set. An item whose exit flag is true ends the consumer.
 */
package com.elrirel.utils

import java.util.concurrent.atomic.AtomicBoolean

class ProduceAndConsume<T : ProduceSignal>(
    capacity: Int,
    private val onConsumeAndProduce: ProduceConsumeCallback<T>
) {

    /**
     * Typed as ProduceSignal so the producer can push a bare exit signal that is not a T.
     */
    private val queue = BlockingBuffer<ProduceSignal>(capacity)

    init {
        val produceError = AtomicBoolean(false)
        val consumeError = AtomicBoolean(false)
        TaskRunner.run {
            runWorkers(consumeError, produceError)
        }
    }

    private fun produceLoop(consumeError: AtomicBoolean, produceError: AtomicBoolean) {
        var iseq = 0
        try {
            while (true) {
                val producedRes = onConsumeAndProduce.produce(iseq)
                // The exit item is still queued so the consumer sees it and returns; it never
                // reaches consume.
                if (producedRes.exit) {
                    AppLog.error(ProduceAndConsumeTag.tag, "produce exit")
                    queue.put(producedRes)
                    return
                }
                if (onConsumeAndProduce.isCanceled()) {
                    AppLog.error(ProduceAndConsumeTag.tag, "user cancel")
                    // Queues an exit signal so a consumer blocked in take wakes up and stops.
                    queue.put(ProduceSignal(exit = true))
                    return
                }
                if (consumeError.get()) {
                    AppLog.error(ProduceAndConsumeTag.tag, "Consume Error occurs")
                    return
                }
                queue.put(producedRes)
                iseq++
            }
        } catch (e: Exception) {
            AppLog.errorWithThrowable(ProduceAndConsumeTag.tag, e)
            produceError.set(true)
            // Wakes the consumer so it returns instead of waiting forever on an empty buffer.
            queue.put(ProduceSignal(exit = true))
            onConsumeAndProduce.onError(e)
        }
    }

    private fun consumeLoop(produceError: AtomicBoolean, consumeError: AtomicBoolean) {
        var iseq = 0
        try {
            while (true) {
                // Blocks until an item arrives; null comes back only if the take failed, and the
                // cast below then throws and is handled as a consume error.
                val consumedRes = queue.take()
                if (consumedRes?.exit == true) {
                    AppLog.error(ProduceAndConsumeTag.tag, "consume exit")
                    return
                }
                if (onConsumeAndProduce.isCanceled()) {
                    AppLog.error(ProduceAndConsumeTag.tag, "user cancel")
                    // Removing one waiting item frees a slot, which can release a producer blocked
                    // in put on a full buffer.
                    if (queue.queue.size > 0) {
                        queue.take()
                    }
                    return
                }
                if (produceError.get()) {
                    AppLog.error(ProduceAndConsumeTag.tag, "Produce Error occurs")
                    return
                }

                // Exit signals return above, so only items from produce reach this cast.
                onConsumeAndProduce.consume(iseq, consumedRes!! as T)
                iseq++
            }
        } catch (e: Exception) {
            AppLog.errorWithThrowable(ProduceAndConsumeTag.tag, e)
            //生产消费线程配合退出
            consumeError.set(true)
            // As on cancel, freeing one slot can unblock a producer stuck in put so it later sees
            // consumeError.
            if (queue.queue.size > 0) {
                queue.take()
            }
            onConsumeAndProduce.onError(e)
        }
    }


    private fun runWorkers(consumeError: AtomicBoolean, produceError: AtomicBoolean) {
        val producer = Thread { produceLoop(consumeError, produceError) }
        val consumer = Thread { consumeLoop(produceError, consumeError) }

        producer.start()
        consumer.start()

        producer.join()
        consumer.join()

        // Example: produce returns an exit item, the consumer returns on it, no flag is set and
        // nothing cancelled, so onFinished(true).
        if (produceError.get() || consumeError.get() || onConsumeAndProduce.isCanceled()) {
            onConsumeAndProduce.onFinished(false)
        } else {
            onConsumeAndProduce.onFinished(true)
        }
    }
}
