/*
 * Read access to a paged list's items, its size, and its prepend, append and placeholder counts.
 */
package app.paging;

public interface PagedItems {
   int getPrependCount();

   int getAppendCount();

   int getPlaceholderCount();

   Object getItem(int position);

   int getSize();
}
