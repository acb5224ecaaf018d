package internal

import coroutines.CoroutineDispatcher
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

// Resumes the wrapped continuation through its dispatcher, or at once where no dispatch is needed
internal class DispatchedContinuation<T>(
    val dispatcher: CoroutineDispatcher,
    val continuation: Continuation<T>
) : Continuation<T> {

    override val context: CoroutineContext
        get() = continuation.context

    override fun resumeWith(result: Result<T>) {
        // When no dispatch is needed, the continuation resumes at once on the calling thread,
        // nested inside the caller's stack.
        if (dispatcher.isDispatchNeeded(context)) {
            // The Runnable captures the result, and the continuation resumes when the dispatcher
            // runs it.
            dispatcher.dispatch(context, Runnable { continuation.resumeWith(result) })
        } else {
            continuation.resumeWith(result)
        }
    }

    // Nothing is pooled for reuse, so there is nothing to give back
    fun release() {
    }
}
