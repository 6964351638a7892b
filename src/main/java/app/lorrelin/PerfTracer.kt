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
