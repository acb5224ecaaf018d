package coroutines

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

// A caller frame that keeps the context state a coroutine resumed inside it must get back
interface ProbeFrame : CoroutineStackFrame {
    fun restore(context: CoroutineContext, value: Any?)
}

// A caller frame past which no ProbeFrame is looked for
interface ProbeDisabled : CoroutineStackFrame

// Marks a context whose caller frames may hold a ProbeFrame
object ProbeMarker : CoroutineContext.Element, CoroutineContext.Key<ProbeMarker> {
    /**
     * The object is its own key, so looking up ProbeMarker in a context finds this element, and a
     * context holds at most one.
     */
    override val key: CoroutineContext.Key<*>
        get() = this
}
