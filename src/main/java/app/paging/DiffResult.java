package app.paging;

import D5.Intrinsics;

/**
 * Immutable holder for a diff and its fromCache flag; both are set only in the constructor.
 */
public final class DiffResult {
   private final androidx.recyclerview.widget.g_2.e_2 diff;
   private final boolean fromCache;

   public final androidx.recyclerview.widget.g_2.e_2 getDiff() {
      return this.diff;
   }

   public final boolean isFromCache() {
      return this.fromCache;
   }

   public DiffResult(androidx.recyclerview.widget.g_2.e_2 diff, boolean fromCache) {
      super();
      Intrinsics.f(diff, "diff");
      this.diff = diff;
      this.fromCache = fromCache;
   }
}
