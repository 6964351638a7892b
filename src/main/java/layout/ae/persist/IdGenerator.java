/*
 * A start time of 1,000 ms seeds 1,000,000, so the first id is 1,000,001; incrementAndGet keeps
 * ids distinct across threads.
 */
package layout.ae.persist;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands out ids for persisted states and layers, unique within the process: the current time in
 * milliseconds scaled up, then counted on, so ids also stay distinct from earlier sessions.
 */
public class IdGenerator {
    private static final AtomicLong last = new AtomicLong(System.currentTimeMillis() * 1000);

    public static long nextId() {
        return last.incrementAndGet();
    }
}
