package coroutines

import kotlin.coroutines.CoroutineContext

// Passes the flag through unchanged, so no element marks the context as having copyable elements
internal object ContextFoldBoolean: Function2<Boolean, CoroutineContext.Element, Boolean> {
    /**
     * Ignores the element, so a fold started from false always ends false.
     */
    override fun invoke(hasCopyable: Boolean, element: CoroutineContext.Element) : Boolean =
        hasCopyable
}
