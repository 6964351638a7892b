@file:OptIn(InternalCoroutinesApi::class)

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * Starts this coroutine through its dispatcher in a cancellable way.
 */
@InternalCoroutinesApi
fun <T> (suspend () -> T).startCoroutineCancellable(completion: Continuation<T>) =
    runSafely(completion) {
        // The coroutine is created without running it; intercepted() routes its first step through
        // the context's dispatcher instead of the calling thread.
        createCoroutineUnintercepted(completion).intercepted().resumeCancellableWith(Result.success(Unit))
    }

/**
 * Starts this coroutine with [receiver] through its dispatcher in a cancellable way,
 * passing [onCancellation] to the cancellable resumption.
 */
fun <R, T> (suspend R.() -> T).startCoroutineCancellableWithReceiver(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) = runSafely(completion) {
    // onCancellation is handed to the cancellable resume, which may call it if the coroutine is
    // cancelled before running.
    createCoroutineUnintercepted(receiver, completion).intercepted()
        .resumeCancellableWith(Result.success(Unit), onCancellation)
}

/**
 * Runs a given [block]; if it throws, completes [completion] with the exception and rethrows it.
 */
private inline fun <R> runSafely(completion: Continuation<*>, block: () -> R) {
    try {
        block()
    } catch (e: Throwable) {
        // Fails completion and then rethrows, so the caller still sees the exception after waiters
        // are told.
        resumeWithException(completion, e)
    }
}

/**
 * Resumes this continuation with [Unit] through its dispatcher in a cancellable way;
 * an exception thrown while doing so fails [fatalCompletion] and is rethrown.
 */
internal fun Continuation<Unit>.resumeCancellableUnit(fatalCompletion: Continuation<*>) = runSafely(fatalCompletion) {
    intercepted().resumeCancellableWith(Result.success(Unit))
}

/**
 * Completes [completion] with [exception] and rethrows it.
 */
internal fun resumeWithException(completion: Continuation<*>, exception: Throwable): Nothing {
    // The completion is resumed before the throw, so the throw cannot skip it.
    completion.resumeWith(Result.failure(exception))
    throw exception
}
