/*
 * Wraps an already computed value as a Lazy by delegating to kotlin.lazyOf.
 */
package pelmerio

fun <T> lazyOf(value: T): Lazy<T> = kotlin.lazyOf(value)
