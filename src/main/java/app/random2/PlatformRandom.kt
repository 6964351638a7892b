/*
 * Reads the java.util.Random for DelegatingRandom from ThreadRandom's get on every access.
 */
package app.random2

class PlatformRandom: DelegatingRandom() {
    private val threadRandom: ThreadRandom = ThreadRandom()

    override val baseRandom: java.util.Random get() = threadRandom.get()
}
