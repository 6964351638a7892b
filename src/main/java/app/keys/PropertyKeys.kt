/*
 * Exposes the keys "duration" and "name" twice each, as plain fields and as getters.
 */
package app.keys

/**
 * 属性key
 */
object PropertyKeys {
    @JvmField
    val durationKey = "duration"

    @JvmField
    val nameKey = "name"

    @JvmStatic
    val duration: String
        get() = "duration"

    @JvmStatic
    val name: String
        get() = "name"
}
