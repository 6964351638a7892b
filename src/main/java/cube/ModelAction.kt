/*
 * A step run against a model container; update returns false unless overridden.
 */
package cube

interface ModelAction {
    val isDone: Boolean
    fun update(modelContainer: ModelContainer): Boolean = false
}
