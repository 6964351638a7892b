/*
 * Singleton whose only member makes its string form read kotlin.Unit.
 */
package pelmerio

object UnitHolder {
    override fun toString() = "kotlin.Unit"
}
