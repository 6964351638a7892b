/*
 * Caps concurrent requests with a lock-free counter. Low-priority acquires stop at ordinaryLimit
 * and the rest at totalLimit, and every refusal is counted until drained.
 */
package analytics

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

class RequestLimiter(
    val ordinaryLimit: Int = 256,
    val totalLimit: Int = 512,
) {
    private val inFlight = AtomicInteger()
    private val droppedCount = AtomicLong()

    fun tryAcquire(lowPriority: Boolean): Boolean {
        val maxValue = if (lowPriority) ordinaryLimit else totalLimit
        while (true) {
            val current = inFlight.get()
            if (current >= maxValue) {
                droppedCount.incrementAndGet()
                return false
            }
            // If another thread changed the count, the compare-and-set fails and the loop rereads
            // it.
            if (inFlight.compareAndSet(current, current + 1)) return true
        }
    }

    /**
     * Must follow only a successful tryAcquire, or the count drifts below the true number of
     * requests.
     */
    fun release() {
        inFlight.decrementAndGet()
    }

    /**
     * Returns refusals since the last drain and resets the count to zero.
     */
    fun drainDropped(): Long = droppedCount.getAndSet(0)
}
