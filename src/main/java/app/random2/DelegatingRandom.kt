/*
 * Adapts the java.util.Random supplied by a subclass to Kotlin's Random API. Every call forwards
 * to baseRandom, which is read again on each call.
 */
package app.random2

import kotlin.random.Random

public abstract class DelegatingRandom: Random() {
    public abstract val baseRandom: java.util.Random

    /**
     * For bitCount 8, the top 8 bits of one nextInt are returned; bitCount 0 yields 0.
     */
    override fun nextBits(bitCount: Int): Int =
        (baseRandom.nextInt()).takeHighBits(bitCount)

    override fun nextInt(): Int {
        return baseRandom.nextInt()
    }

    override fun nextInt(until: Int): Int {
        return baseRandom.nextInt(until)
    }

    override fun nextBoolean(): Boolean {
        return baseRandom.nextBoolean()
    }

    /**
     * Fills the caller's array in place and returns that same array.
     */
    override fun nextBytes(array: ByteArray): ByteArray {
        baseRandom.nextBytes(array)
        return array
    }

    override fun nextDouble(): Double {
        return baseRandom.nextDouble()
    }

    override fun nextFloat(): Float {
        return baseRandom.nextFloat()
    }

    override fun nextLong(): Long {
        return baseRandom.nextLong()
    }
}
