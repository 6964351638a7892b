/*
 * Gives each thread its own Random, so threads never share one instance.
 */
package app.random2

/**
 * One java.util.Random per thread, made on the thread's first get().
 */
class ThreadRandom : ThreadLocal<java.util.Random>() {
    override fun initialValue(): java.util.Random = java.util.Random()
}
