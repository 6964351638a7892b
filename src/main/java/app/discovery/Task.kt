/*
 * Contract for a unit of work that is started, polled for completion and cancelled.
 */
package app.discovery

interface Task {
    fun execute()

    fun isDone(): Boolean

    /** Stops the task; its listeners are told it was cancelled. */
    fun cancel()
}
