/*
 * Immutable snapshot of the loaded pages, an optional anchor position, the paging config, and how
 * many placeholders precede the first loaded item. Both lookups turn an absolute position into a
 * place in the pages. They subtract the leading placeholders, then walk the pages, subtracting
 * each page's size until the remainder fits or the last page is reached. getClosestItem returns
 * the item there, clamped to the first or last loaded item when the position falls outside the
 * loaded range; getPageAt returns the page. Both return null when no page holds data. Equality and
 * hashing cover all four fields.
 */
package app.paging;

import androidx.paging.PagedList.Config;

import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import kotlin.collections.CollectionsKt;

public final class PagingState {
   private final List pages;
   private final Integer anchorPosition;
   private final Config config;
   private final int leadingPlaceholderCount;

   public final List getPages() {
      return this.pages;
   }

   public final Integer getAnchorPosition() {
      return this.anchorPosition;
   }

   // Item at the given position, clamped to the first or last loaded item
   public final Object getClosestItem(int index) {
      Iterable pageList = (Iterable)this.pages;
      Object element;
      Object found;
      // Returns null when the page list is empty or every page is empty, so the later lookups
      // always have some data.
      if (pageList instanceof Collection && ((Collection)pageList).isEmpty()) {
         found = null;
      } else {
         Iterator pageIterator = pageList.iterator();

         while(true) {
            if (!pageIterator.hasNext()) {
               found = null;
               break;
            }

            element = pageIterator.next();
            PagedStorage.PageList.Page p = (PagedStorage.PageList.Page)element;
            if (!p.getData().isEmpty()) {
               found = element;
               break;
            }
         }
      }

      if ((PagedStorage.PageList.Page)found == null) {
         return null;
      } else {
         // With 10 leading placeholders and pages of sizes 5 and 5, index 17 gives 7. Page 0's
         // last index is 4, so 5 is subtracted, leaving 2 on page 1.
         int pageIndex = index - getLeadingPlaceholderCount(this);

         int pageOffset;
         // The walk stops at the last page even if the remainder is still too large; that case is
         // clamped below.
         for(pageOffset = 0; pageOffset < CollectionsKt.getLastIndex(this.getPages()) && pageIndex > CollectionsKt.getLastIndex((List)((PagedStorage.PageList.Page)this.getPages().get(pageOffset)).getData()); ++pageOffset) {
            pageIndex -= ((PagedStorage.PageList.Page)this.getPages().get(pageOffset)).getData().size();
         }

         findFirst: {
            Iterator firstIterator = this.pages.iterator();

            while(firstIterator.hasNext()) {
               element = firstIterator.next();
               PagedStorage.PageList.Page it = (PagedStorage.PageList.Page)element;
               if (!((Collection)it.getData()).isEmpty()) {
                  found = element;
                  break findFirst;
               }
            }

            // Cannot throw, because the first scan already found a page with data.
            throw new NoSuchElementException("Collection contains no element matching the predicate.");
         }

         PagedStorage.PageList.Page firstLoadedPage = (PagedStorage.PageList.Page)found;
         findLast: {
            ListIterator lastIterator = this.pages.listIterator(this.pages.size());

            while(lastIterator.hasPrevious()) {
               Object previous = lastIterator.previous();
               PagedStorage.PageList.Page it = (PagedStorage.PageList.Page)previous;
               if (!((Collection)it.getData()).isEmpty()) {
                  found = previous;
                  break findLast;
               }
            }

            throw new NoSuchElementException("List contains no element matching the predicate.");
         }

         PagedStorage.PageList.Page lastLoadedPage = (PagedStorage.PageList.Page)found;
         // A negative remainder means the position lies in the leading placeholders: index 3 with
         // 10 placeholders gives -7, which returns the first loaded item.
         if (pageIndex < 0) {
            return CollectionsKt.first((List)firstLoadedPage.getData());
         } else {
            // A position past the end of the last page returns the last loaded item: with the
            // pages above, index 30 gives 20, then 15 on page 1, which is past its last index of
            // 4.
            return pageOffset == CollectionsKt.getLastIndex((List)this.pages) && pageIndex > CollectionsKt.getLastIndex((List)((PagedStorage.PageList.Page)CollectionsKt.last(this.pages)).getData()) ? CollectionsKt.last((List)lastLoadedPage.getData()) : ((PagedStorage.PageList.Page)this.pages.get(pageOffset)).getData().get(pageIndex);
         }
      }
   }

   public final PagedStorage.PageList.Page getPageAt(int index) {
      Iterable pageList = (Iterable)this.pages;
      Object found;
      if (pageList instanceof Collection && ((Collection)pageList).isEmpty()) {
         found = null;
      } else {
         Iterator pageIterator = pageList.iterator();

         while(true) {
            if (!pageIterator.hasNext()) {
               found = null;
               break;
            }

            PagedStorage.PageList.Page p = (PagedStorage.PageList.Page)pageIterator.next();
            if (!p.getData().isEmpty()) {
               found = p;
               break;
            }
         }
      }

      if ((PagedStorage.PageList.Page)found == null) {
         return null;
      } else {
         int pageIndex = index - getLeadingPlaceholderCount(this);
         int pageOffset = 0;

         for(; pageOffset < CollectionsKt.getLastIndex(this.getPages()) && pageIndex > CollectionsKt.getLastIndex((List)((PagedStorage.PageList.Page)this.getPages().get(pageOffset)).getData()); ++pageOffset) {
            pageIndex -= ((PagedStorage.PageList.Page)this.getPages().get(pageOffset)).getData().size();
         }

         // A negative remainder yields the first page in the list, even if that page is empty.
         // Positions past the end stop on the last page.
         return pageIndex < 0 ? (PagedStorage.PageList.Page)CollectionsKt.first(this.pages) : (PagedStorage.PageList.Page)this.pages.get(pageOffset);
      }
   }

   /**
    * Static accessor used by both lookups to read the placeholder count.
    */
   public static final int getLeadingPlaceholderCount(PagingState state) {
      return state.leadingPlaceholderCount;
   }

   public PagingState(List pages, Integer anchorPosition, Config config, int leadingPlaceholderCount) {
      super();
      Intrinsics.checkNotNullParameter(pages, "pages");
      Intrinsics.checkNotNullParameter(config, "config");
      this.pages = pages;
      this.anchorPosition = anchorPosition;
      this.config = config;
      this.leadingPlaceholderCount = leadingPlaceholderCount;
   }

   public boolean equals(Object other) {
      if (other instanceof PagingState) {
         return Intrinsics.areEqual(this.pages, ((PagingState)other).pages) && Intrinsics.areEqual(this.anchorPosition, ((PagingState)other).anchorPosition) && Intrinsics.areEqual(this.config, ((PagingState)other).config) && this.leadingPlaceholderCount == ((PagingState)other).leadingPlaceholderCount;
      } else {
         return false;
      }
   }

   public int hashCode() {
      int result = this.pages.hashCode();
      Integer anchor = this.anchorPosition;
      int anchorHash = anchor != null ? anchor.hashCode() : 0;
      // The field hashes are summed, and a null anchor contributes 0.
      return result + anchorHash + this.config.hashCode() + Integer.hashCode(this.leadingPlaceholderCount);
   }

   public String toString() {
      return "PagingState(pages=" + this.pages + ", anchorPosition=" + this.anchorPosition + ", config=" + this.config + ", leadingPlaceholderCount=" + this.leadingPlaceholderCount + ")";
   }
}
