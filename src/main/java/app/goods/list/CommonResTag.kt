/*
 * Supplies the constant tag used when CommonResItem logs errors.
 */
package app.goods.list

object CommonResTag {
    val resTag: String
        get() = "CommonRes"
}
