/*
 * Starts coroutines through their interceptor in cancellable mode, so a job already cancelled may
 * skip the first resumption. Both starters wrap the start in runSafely, which routes any exception
 * to the completion before it propagates to the caller.
 */
package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * Because this rethrows after resuming, the caller of runSafely still sees the exception.
 */
@InternalCoroutinesApi
private fun Continuation<*>.resumeWithException(exception: Throwable): Unit {
    resumeWith(Result.failure(exception))
    throw exception
}

@InternalCoroutinesApi
public fun Continuation<Unit>.startCoroutineCancellable(completion: Continuation<*>) =
    runSafely(completion) {
        // Resumes with Unit through the interceptor, which usually dispatches the coroutine body
        // instead of running it here.
        intercepted().resumeCancellableWith(Result.success(Unit))
    }

@InternalCoroutinesApi
internal fun <R, T> (suspend (R) -> T).startCoroutineCancellable(
    receiver: R, completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) =
    runSafely(completion) {
        // Creates the coroutine unstarted and then dispatches its first step; onCancellation goes
        // along with the Unit result.
        createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit), onCancellation)
    }

// Fails the completion with any exception thrown while starting, then rethrows it.
@InternalCoroutinesApi
private inline fun runSafely(completion: Continuation<*>, block: () -> Unit) {
    try {
        block()
    } catch (e: Throwable) {
        completion.resumeWithException(e)
    }
}
