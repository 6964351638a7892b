/*
 * Wraps Delegates.observable so the callback gets only the old and new values, not the property.
 */
package observe

import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty

inline fun <T> observable(initialValue: T, crossinline onChange: (oldValue: T, newValue: T) -> Unit): ReadWriteProperty<Any?, T> {
    return Delegates.observable(initialValue, { _, old, new ->
        onChange(old, new)
    })
}
