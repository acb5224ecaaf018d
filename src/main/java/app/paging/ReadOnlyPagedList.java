package app.paging;

import D5.Intrinsics;

/**
 * Snapshot built from another PagedList's state. It always reports itself as contiguous and
 * detached, and O and z do nothing.
 */
public final class ReadOnlyPagedList extends PagedList {
   private final PagedList source;
   private final boolean contiguous;
   private final boolean detached;

   @Override
   public Object D() {
      // Answered by the wrapped list.
      return this.source.D();
   }

   @Override
   public boolean K() {
      return this.detached;
   }

   @Override
   public boolean L() {
      return this.contiguous;
   }

   @Override
   public void O(int index) {
   }

   @Override
   public void z(C5.p_2 callback) {
      Intrinsics.f(callback, "callback");
   }

   public ReadOnlyPagedList(PagedList pagedList) {
      // The superclass gets the wrapped list's own state objects.
      super(pagedList.F(), pagedList.C(), pagedList.E(), pagedList.J().K(), pagedList.B());
      Intrinsics.f(pagedList, "pagedList");
      this.source = pagedList;
      this.contiguous = true;
      this.detached = true;
   }
}
