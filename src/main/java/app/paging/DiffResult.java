/*
 * Pairs a DiffUtil result with a flag saying whether it came from cache. Both are fixed at
 * construction, and the diff must not be null.
 */
package app.paging;

import androidx.recyclerview.widget.DiffUtil;

import kotlin.jvm.internal.Intrinsics;

public final class DiffResult {
   private final DiffUtil.DiffResult diff;
   private final boolean fromCache;

   public final DiffUtil.DiffResult getDiff() {
      return this.diff;
   }

   public final boolean isFromCache() {
      return this.fromCache;
   }

   public DiffResult(DiffUtil.DiffResult diff, boolean fromCache) {
      super();
      Intrinsics.checkNotNullParameter(diff, "diff");
      this.diff = diff;
      this.fromCache = fromCache;
   }
}
