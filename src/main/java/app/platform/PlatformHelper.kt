/*
 * Supplies overridable platform hooks: attaching a suppressed exception to a Throwable by
 * reflection, and creating a Random. Both Method fields in SuppressedMethods are looked up once,
 * when that object is first used, and stay null if no match exists.
 */
package app.platform

import java.lang.reflect.Method
import kotlin.random.Random
import app.random2.PlatformRandom

open class PlatformHelper {
    /**
     * Throwable's suppression methods, looked up by reflection.
     */
    object SuppressedMethods {

        @JvmField
        val addSuppressedMethod: Method? =
            Throwable::class.java.methods.firstOrNull {
                it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
            }

        @JvmField
        val getSuppressedMethod: Method? =
            Throwable::class.java.methods.firstOrNull {
                it.name == "getSuppressed"
            }
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // When no matching addSuppressed method was found, the call is skipped and nothing is
        // recorded.
        SuppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createRandom(): Random = PlatformRandom()
}
