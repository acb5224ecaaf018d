/*
 * Function0 adapter whose invoke produces a PagedStorage by calling the wrapped delegate.
 */
package app.paging;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Answers invoke() from the delegate; the dispatcher is only stored.
 */
public final class ViewModelOwner implements Function0 {
   private final CoroutineDispatcher dispatcher;
   private final Function0 delegate;

   public ViewModelOwner(CoroutineDispatcher dispatcher, Function0 delegate) {
      super();
      Intrinsics.checkNotNullParameter(dispatcher, "dispatcher");
      Intrinsics.checkNotNullParameter(delegate, "delegate");
      this.dispatcher = dispatcher;
      this.delegate = delegate;
   }

   @Override
   public PagedStorage invoke() {
      // Each call runs the delegate again, so nothing is cached here. A delegate result that is
      // not a PagedStorage fails the cast.
      return (PagedStorage)this.delegate.invoke();
   }
}
