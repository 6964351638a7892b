/*
 * Implements addSuppressed by calling Throwable.addSuppressed directly on the cause.
 */
package errors

import app.platform.PlatformHelper

/**
 * Platform helper for JDK 7 and later, where Throwable.addSuppressed can be called directly.
 */
open class JdkThrowableHelper : PlatformHelper() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
