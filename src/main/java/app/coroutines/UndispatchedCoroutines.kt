@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/**
 * Starts the given block immediately in the current thread until the first suspension point.
 */
internal fun <T> (suspend () -> T).startCoroutineUndispatched(completion: Continuation<T>) {
    val probeBlock = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        // The completion context's thread-context elements are installed only for the synchronous
        // part; finally restores them even if the block throws.
        val oldValue = updateThreadContext(context, null)
        try {
            // The block completes through probeBlock, the completion as wrapped by the debug
            // probes.
            startCoroutineUninterceptedOrReturn(probeBlock)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // The block failed before its first suspension point.
        probeBlock.resumeWith(Result.failure(e))
        return
    }
    when (result) {
        COROUTINE_SUSPENDED -> {} // the block suspended and resumes its completion later
        else -> {
            // Any value other than COROUTINE_SUSPENDED means the block finished synchronously, so
            // its completion has to be resumed here.
            probeBlock.resumeWith(Result.success(result as T))
        }
    }
}

/**
 * Same as [startCoroutineUndispatched], with [receiver].
 */
internal fun <R, T> (suspend R.() -> T).startCoroutineUndispatchedWithReceiver(receiver: R, completion: Continuation<T>) {
    val probeBlock = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, probeBlock)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // A throw before the first suspension fails the completion instead of reaching the caller.
        probeBlock.resumeWith(Result.failure(e))
        return
    }
    when (result) {
        COROUTINE_SUSPENDED -> {} // the block suspended and resumes its completion later
        else -> {
            @Suppress("UNCHECKED_CAST")
            probeBlock.resumeWith(Result.success(result as T))
        }
    }
}

/**
 * Starts [block] undispatched on this scope coroutine and returns its result,
 * or [COROUTINE_SUSPENDED] if it suspended or still waits for its children.
 */
internal fun <T, R> ScopeCoroutine<T>.startUndispatchedOrReturn(
        receiver: R, block: suspend R.() -> T
): Any? {
    val result: Any? = try {
        // The scope coroutine is itself the completion; no dispatcher is involved and the block
        // runs on the current thread.
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        // Wrapping the failure lets it take the same completion path as a value.
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = makeCompletingOnce(result)
    // Children are still running, so the scope finishes later and the caller suspends.
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    // A failed final state is rethrown directly to the caller.
    if (state is CompletedExceptionally) throw state.cause
    return state.unboxState()
}
