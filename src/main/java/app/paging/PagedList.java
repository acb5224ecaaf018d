package app.paging;

import androidx.paging.PagedList.Config;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

/**
 * A list loaded page by page from a PagedStorage, as paging 3 keeps it. paging 2.1.2's PagedList
 * can't be extended outside its own package.
 */
public abstract class PagedList {
   private final PagedStorage pagingSource;
   private final CoroutineScope coroutineScope;
   private final CoroutineDispatcher notifyDispatcher;
   private final LoadedPages storage;
   private final Config config;

   protected PagedList(PagedStorage pagingSource, CoroutineScope coroutineScope, CoroutineDispatcher notifyDispatcher,
         LoadedPages storage, Config config) {
      // All five are stored as passed, with no null check. getStorage hands out this same
      // LoadedPages; call snapshot() for a copy that later loads leave alone.
      this.pagingSource = pagingSource;
      this.coroutineScope = coroutineScope;
      this.notifyDispatcher = notifyDispatcher;
      this.storage = storage;
      this.config = config;
   }

   /**
    * Every getter returns the object given to the constructor, for the whole life of the list.
    */
   public final PagedStorage getPagingSource() {
      return this.pagingSource;
   }

   public final CoroutineScope getCoroutineScope() {
      return this.coroutineScope;
   }

   public final CoroutineDispatcher getNotifyDispatcher() {
      return this.notifyDispatcher;
   }

   public final LoadedPages getStorage() {
      return this.storage;
   }

   public final Config getConfig() {
      return this.config;
   }

   public abstract Object getLastKey();

   public abstract boolean isDetached();

   public abstract boolean isContiguous();

   public abstract void loadAroundInternal(int index);

   // callback takes the load type and its load state
   public abstract void dispatchCurrentLoadState(Function2 callback);
}
