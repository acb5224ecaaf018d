/*
 * Base class for dispatchers, registered in a context under the ContinuationInterceptor key.
 * Interception wraps each continuation in a DispatchedContinuation bound to this dispatcher.
 * Release casts it back and releases it, so the two calls pair up. Subclasses supply dispatch.
 */
package coroutines

import internal.DispatchedContinuation
import internal.LimitedDispatcher
import internal.checkParallelism
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.AbstractCoroutineContextKey
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

public abstract class CoroutineDispatcher : AbstractCoroutineContextElement(ContinuationInterceptor),
    ContinuationInterceptor {

    public abstract fun dispatch(context: CoroutineContext, block: Runnable)

    /**
     * By default every resumption goes through dispatch.
     */
    public open fun isDispatchNeeded(context: CoroutineContext): Boolean = true

    public open fun limitedParallelism(parallelism: Int): CoroutineDispatcher {
        // Validates the argument before building the wrapper, so an invalid value throws and no
        // LimitedDispatcher is created.
        parallelism.checkParallelism()
        return LimitedDispatcher(this, parallelism)
    }

    public final override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
        DispatchedContinuation(this, continuation)

    override fun toString(): String = "$classSimpleName@$hexAddress"

    public final override fun releaseInterceptedContinuation(continuation: Continuation<*>) {
        // Every continuation intercepted here was wrapped in a DispatchedContinuation
        (continuation as DispatchedContinuation<*>).release()
    }

    /**
     * Lets context[CoroutineDispatcher] return the interceptor only when the safe cast succeeds,
     * and null for other interceptor types.
     */
    @OptIn(ExperimentalStdlibApi::class)
    public companion object Key : AbstractCoroutineContextKey<ContinuationInterceptor, CoroutineDispatcher>(
            ContinuationInterceptor,
            { it as? CoroutineDispatcher }
        )
}
