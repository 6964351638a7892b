package app.lorrelin

/*
    performance tracer, for measure and analysis
 */
val perfTag = "perftest"
/**
 * Each thread lazily gets its own TraceSection, named after that thread.
 */
private val threadLocal = object:ThreadLocal<TraceSection>() {
    override fun initialValue(): TraceSection {
        return TraceSection(Thread.currentThread().name)
    }
}
val threadStats:TraceSection
    get() {
        return threadLocal.get()!!
    }

/**
 * Times named sections of work: begin(name) … end() pairs, which may nest, on the calling thread.
 * Each finished section adds to its name's count and total time (nanoseconds), kept for analysis.
 */
class PerfTracer private constructor() {
    private val open = object : ThreadLocal<ArrayDeque<Pair<String, Long>>>() {
        override fun initialValue(): ArrayDeque<Pair<String, Long>> = ArrayDeque()
    }

    /** Count and total nanoseconds of the finished sections, by name. */
    val totals = java.util.concurrent.ConcurrentHashMap<String, LongArray>()

    fun begin(name: String) {
        open.get()!!.addLast(name to System.nanoTime())
    }

    /** Ends the newest open section of this thread; an end without a begin is ignored. */
    fun end() {
        val section = open.get()!!.removeLastOrNull() ?: return
        val elapsed = System.nanoTime() - section.second
        val total = totals.getOrPut(section.first) { LongArray(2) }
        synchronized(total) {
            total[0]++
            total[1] += elapsed
        }
    }

    companion object {
        private val instance = PerfTracer()

        @JvmStatic
        fun getInstance(): PerfTracer = instance

        @JvmStatic
        fun get(): PerfTracer = instance
    }
}
