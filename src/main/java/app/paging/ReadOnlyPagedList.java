/*
 * Wraps an existing PagedList as a read-only copy that takes the other list's paging source,
 * coroutine scope, notify dispatcher and config, and builds its contents from a snapshot of that
 * list's storage.
 */
package app.paging;

import kotlin.jvm.internal.Intrinsics;

/**
 * Snapshot built from another PagedList's state. It always reports itself as contiguous and
 * detached, and loadAroundInternal and dispatchCurrentLoadState do nothing.
 */
public final class ReadOnlyPagedList extends PagedList {
   private final PagedList source;
   private final boolean contiguous;
   private final boolean detached;

   @Override
   public Object getLastKey() {
      // Reads the last key from the wrapped list at each call rather than from the snapshot.
      return this.source.getLastKey();
   }

   @Override
   public boolean isDetached() {
      return this.detached;
   }

   @Override
   public boolean isContiguous() {
      return this.contiguous;
   }

   @Override
   public void loadAroundInternal(int index) {
   }

   @Override
   public void dispatchCurrentLoadState(kotlin.jvm.functions.Function2 callback) {
      Intrinsics.checkNotNullParameter(callback, "callback");
   }

   public ReadOnlyPagedList(PagedList pagedList) {
      // Every super argument is read from the given list, so its storage and config must already
      // be set.
      super(pagedList.getPagingSource(), pagedList.getCoroutineScope(), pagedList.getNotifyDispatcher(), pagedList.getStorage().snapshot(), pagedList.getConfig());
      Intrinsics.checkNotNullParameter(pagedList, "pagedList");
      this.source = pagedList;
      this.contiguous = true;
      this.detached = true;
   }
}
