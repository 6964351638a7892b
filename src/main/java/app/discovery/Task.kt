package app.discovery

interface Task {
    fun execute()

    fun isDone(): Boolean
}
