/*
 * Declares a queue that collects model actions and exposes them as a list.
 */
package cube

interface ActionQueue{
    fun addAction(action: ModelAction)
    val actions: List<ModelAction>
}
