/*
 * Exercises RequestLimiter built with 1 and 2: one true acquire passes and the next is refused,
 * one false acquire still passes, and drainDropped reports the refusals once and then 0.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RequestLimiterTest {
    @Test
    public void lowPriorityEventsLeaveRoomForOthersAndDropsAreCountedOnce() {
        RequestLimiter limiter = new RequestLimiter(1, 2);
        assertTrue(limiter.tryAcquire(true));
        assertFalse(limiter.tryAcquire(true));
        assertTrue(limiter.tryAcquire(false));
        assertFalse(limiter.tryAcquire(false));
        assertEquals(2, limiter.drainDropped());
        assertEquals(0, limiter.drainDropped());

        // After one release, only a false acquire gets through; true acquires stay refused.
        limiter.release();
        assertFalse(limiter.tryAcquire(true));
        assertTrue(limiter.tryAcquire(false));
    }
}
