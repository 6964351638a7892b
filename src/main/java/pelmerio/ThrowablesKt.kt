/*
 * Adds a suppressed exception through the platform holder, skipping self-suppression.
 */
package pelmerio

import app.platform.PlatformHolder

fun Throwable.addSuppressedException(exception: Throwable) {
    if (this !== exception) {
        PlatformHolder.platform.addSuppressed(this, exception)
    }
}
