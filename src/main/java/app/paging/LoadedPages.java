package app.paging;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages a PagedList has loaded so far.
 */
public final class LoadedPages {
   private final List pages;

   public LoadedPages(List pages) {
      this.pages = pages;
   }

   // A copy that later loads into this list don't change.
   public final LoadedPages snapshot() {
      // The copy is shallow: a new list, but the page objects themselves are shared.
      return new LoadedPages(new ArrayList(this.pages));
   }
}
