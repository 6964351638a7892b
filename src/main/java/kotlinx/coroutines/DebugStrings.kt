/*
 * Builds short strings for debug output from a class name and an identity hash in hex. A
 * ScopeCoroutine keeps its own toString, and other continuations get that hex appended.
 */
@file:JvmName("DebugStrings")

package kotlinx.coroutines

import kotlinx.coroutines.internal.ScopeCoroutine
import kotlin.coroutines.Continuation

/**
 * Anonymous classes have an empty simple name.
 */
@JvmName("classSimpleName") internal fun Any.classSimpleName(): String = this@classSimpleName::class.java.simpleName

/**
 * Returns hex string representation of this [Any]'s [System.identityHashCode].
 */
@JvmName("hexAddress") internal fun Any.hexAddress(): String = Integer.toHexString(System.identityHashCode(this@hexAddress))

@JvmName("toDebugString") public fun Continuation<*>.toDebugString(): String {
    if (this@toDebugString is ScopeCoroutine<*>) return toString()
    // If toString throws, the full class name stands in so the label is still built.
    return try {
        "${toString()}@${hexAddress()}"
    } catch (e: Throwable) {
        "${this@toDebugString::class.java.name}@${hexAddress()}"
    }
}
