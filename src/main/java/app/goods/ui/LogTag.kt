/*
 * Supplies one fixed log tag string, passed to AppLog calls elsewhere.
 */
package app.goods.ui

object LogTag {
    val TAG: String
        get() = "Publishs"
}
