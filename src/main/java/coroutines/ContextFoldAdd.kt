/*
 * Fold step that adds each visited element onto the accumulated coroutine context.
 */
package coroutines

import kotlin.coroutines.CoroutineContext

internal object ContextFoldAdd: Function2<CoroutineContext, CoroutineContext.Element, CoroutineContext> {
    override fun invoke(context: CoroutineContext, element: CoroutineContext.Element): CoroutineContext =
        context + element
}
