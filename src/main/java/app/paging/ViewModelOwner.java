package app.paging;

import C5.a_2;

import D5.Intrinsics;

/**
 * Answers a() from the delegate; the dispatcher is only stored.
 */
public final class ViewModelOwner implements a_2 {
   private final N5.D_2 dispatcher;
   private final a_2 delegate;

   public ViewModelOwner(N5.D_2 dispatcher, a_2 delegate) {
      super();
      Intrinsics.f(dispatcher, "dispatcher");
      Intrinsics.f(delegate, "delegate");
      this.dispatcher = dispatcher;
      this.delegate = delegate;
   }

   @Override
   public PagedStorage a() {
      // The cast throws ClassCastException if the delegate returns anything but a PagedStorage.
      return (PagedStorage)this.delegate.a();
   }
}
