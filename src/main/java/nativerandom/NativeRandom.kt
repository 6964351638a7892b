/*
 * A delegating random whose base is fetched again on every access, so each calling thread uses its
 * own generator.
 */
package nativerandom

import app.random2.DelegatingRandom
import java.util.concurrent.ThreadLocalRandom

/**
 * Random backed by the platform's per-thread ThreadLocalRandom.
 */
class NativeRandom : DelegatingRandom() {
    override val baseRandom: java.util.Random get() = ThreadLocalRandom.current()
}
