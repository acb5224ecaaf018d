/*
 * Merges coroutine contexts and walks probe frames for resumed continuations. Both merge entry
 * points first ask hasCopyableElements, and take a plain plus when it reports none. Otherwise
 * foldCopies rebuilds the context through folds. newCoroutineContext then makes sure the result
 * has a continuation interceptor. probeCoroutineResumed, gated by the marker element, climbs the
 * caller frames and restores the found frame.
 */
package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Returns this plus add, so on a shared key the element from add replaces the one from this.
 */
private fun CoroutineContext.foldCopies(add: CoroutineContext, foldCopies: Boolean): CoroutineContext {
    val hasElementFromContext = hasCopyableElements()
    val hasElement = add.hasCopyableElements()
    // Fast path when neither context has copyable elements
    if (!hasElementFromContext && !hasElement) return this + add // Compose contexts

    // Slow path when we have copyable elements
    val removed = this.fold<CoroutineContext>(EmptyCoroutineContext) { acc, element ->
        acc + element
    }

    var result = removed

    val mergedAdd = if (hasElement) {
        // Re-adds every element of add through ContextFoldAdd.
        add.fold<CoroutineContext>(EmptyCoroutineContext, ContextFoldAdd)
    } else {
        add
    }
    result += mergedAdd
    return result
}

/**
 * Starts from false, and ContextFoldBoolean returns the flag unchanged, so the result stays false
 * for every context.
 */
private fun CoroutineContext.hasCopyableElements(): Boolean =
    fold(false, ContextFoldBoolean)

/**
 * The getter ignores the context and returns null in every case.
 */
@Suppress("unused")
internal val CoroutineContext.coroutineName: String?
    get() = null

internal fun CoroutineScope.newCoroutineContext(addedContext: CoroutineContext): CoroutineContext {
    val combined = coroutineContext.foldCopies(addedContext, true)
    // Appends Dispatchers.Default only when no interceptor is present. For example, Job plus
    // CoroutineName gains Default, while a context already holding another dispatcher keeps it.
    return if (combined !== Dispatchers.Default && combined[ContinuationInterceptor] == null)
        combined + Dispatchers.Default else combined
}

internal fun CoroutineContext.plusContext(context: CoroutineContext): CoroutineContext {
    // With hasCopyableElements false this is just this plus context, with context winning on
    // shared keys.
    if (!context.hasCopyableElements()) return this + context // Compose.
    return foldCopies(context, false)
}

// Walks up the caller frames to the nearest ProbeFrame, giving up at a ProbeDisabled frame
internal fun CoroutineStackFrame.probeCoroutineCreator(): ProbeFrame? {
    var frame: CoroutineStackFrame = this
    while (true) {
        // A ProbeDisabled frame stops the walk before its caller is visited. Otherwise the walk
        // steps up first, so the starting frame itself is never returned.
        frame = when (frame) {
            is ProbeDisabled -> return null
            else -> frame.callerFrame ?: return null
        }
        if (frame is ProbeFrame) return frame
    }
}

fun probeCoroutineResumed(continuation: Continuation<*>, context: CoroutineContext, value: Any?): ProbeFrame? {
    if (continuation !is CoroutineStackFrame) return null
    // Only a context carrying the marker hands its state to the caller frame
    if (context[ProbeMarker] != null) {
        // May find no frame; then restore is skipped and null is returned.
        val frame = continuation.probeCoroutineCreator()
        frame?.restore(context, value)
        return frame
    }
    return null
}
