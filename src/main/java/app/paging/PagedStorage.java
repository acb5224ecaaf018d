package app.paging;

import java.util.List;

/**
 * A source that loads a list page by page (paging 3's PagingSource, which paging 2.1.2 has not).
 */
public abstract class PagedStorage {

   /**
    * What one load of a PagedStorage gives.
    */
   public abstract static class PageList {

      /**
       * A loaded page of items.
       */
      public static final class Page extends PageList {
         private final List data;

         public Page(List data) {
            // The list is kept as given, not copied. It is a raw List, so the item type is up to
            // the source.
            this.data = data;
         }

         public final List getData() {
            return this.data;
         }
      }
   }
}
