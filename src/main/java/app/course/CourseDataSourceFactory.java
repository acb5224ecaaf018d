/*
 * Paging data source factory that builds a new SaleItemDataSource from its search condition, API
 * service and retry executor each time paging calls create. Each new source is also published
 * through a MutableLiveData, so observers can reach the source currently in use. The constructor
 * rejects null arguments before storing them. The log tag is computed once, in a lazy shared by
 * every instance, and read through the companion.
 */
package app.course;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import androidx.paging.DataSource;

import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.utility.SearchCondition;

import java.util.concurrent.Executor;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class CourseDataSourceFactory extends DataSource.Factory {
   private final Lazy resultLiveLazy;
   private final SearchCondition condition;
   private final ApiService apiService;
   private final Executor retryExecutor;
   public static final CourseDataSourceFactory.Companion COMPANION = new CourseDataSourceFactory.Companion((DefaultConstructorMarker)null);
   /**
    * Shared by every instance and resolved to the fully qualified class name the first time a tag
    * is needed.
    */
   private static final Lazy tagLazy = LazyKt.lazy(CourseDataSourceFactory::tagLazy$lambda$0);

   @Override
   public DataSource create() {
      Log.i(COMPANION.loadTag(), "create data source factory");
      SaleItemDataSource dataSource = new SaleItemDataSource(this.condition, this.apiService, this.retryExecutor);
      // postValue delivers on the main thread later, so observers can see the new source after
      // create has already returned it to paging.
      this.getResultLive().postValue(dataSource);
      return (DataSource)dataSource;
   }

   public final MutableLiveData getResultLive() {
      return (MutableLiveData)this.resultLiveLazy.getValue();
   }

   private static final MutableLiveData resultLiveLazy$lambda$0() {
      return new MutableLiveData();
   }

   private static final String tagLazy$lambda$0() {
      String name = CourseDataSourceFactory.class.getName();
      return name;
   }

   public static final Lazy getTagLazy() {
      return tagLazy;
   }

   public CourseDataSourceFactory(SearchCondition condition, ApiService apiService, Executor retryExecutor) {
      super();
      Intrinsics.checkNotNullParameter(condition, "condition");
      Intrinsics.checkNotNullParameter(apiService, "apiService");
      Intrinsics.checkNotNullParameter(retryExecutor, "retryExecutor");
      this.condition = condition;
      this.apiService = apiService;
      this.retryExecutor = retryExecutor;
      // Each factory gets its own LiveData, created on the first call to getResultLive.
      this.resultLiveLazy = LazyKt.lazy(CourseDataSourceFactory::resultLiveLazy$lambda$0);
   }

   public static final class Companion {
      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }

      private Companion() {
      }

      /**
       * Forces the shared lazy on first call; later calls return the same string.
       */
      private final String loadTag() {
         Object tag = CourseDataSourceFactory.getTagLazy().getValue();
         return (String)tag;
      }
   }
}
