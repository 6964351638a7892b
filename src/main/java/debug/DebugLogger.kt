/*
 * Writes the current position in the code to AppLog at debug level, taken from a fresh Throwable's
 * stack trace.
 */
package debug

import com.elrirel.utils.AppLog

/**
 * Marks in the debug log where the store's code has come: log() names the calling method, trace()
 * adds the chain of calls that led there.
 */
object DebugLogger {
    private const val TAG = "DebugLogger"

    @JvmStatic
    fun log() {
        // Index 0 is log itself and index 1 its caller; "?" is written when the stack is shorter.
        val caller = Throwable().stackTrace.getOrNull(1)
        AppLog.d(TAG, "at %s", caller?.toString() ?: "?")
    }

    @JvmStatic
    fun trace() {
        val frames = Throwable().stackTrace
        val text = frames.drop(1).joinToString("\n  ") { it.toString() }
        AppLog.d(TAG, "trace:\n  %s", text)
    }
}
