/*
 * Holds the "grabcut" name constant and exposes it as a read-only property.
 */
package app.matte

object GrabCutConstants {
    const val GRABCUT_NAME = "grabcut"
    public val name: String
        get() = GRABCUT_NAME
}
