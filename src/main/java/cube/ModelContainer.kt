/*
 * Holds a scene's renderables, with operations to add, remove and reset them.
 */
package cube

interface ModelContainer{
    val models: List<Renderable>
    fun addModel(mode: Renderable)
    fun removeModel(model: Renderable)
    fun reset()
}
