/*
 * Holds two values shared through the activity: the member-center page a caller wants opened, and
 * the coupon count for the badge. Each MutableLiveData is created lazily on first access and then
 * kept for the ViewModel's life, so every getter and setter reaches the same instance. Readers get
 * read-only LiveData, and setPage and setCount use setValue, so they must be called on the main
 * thread. LiveData keeps its last value and gives it to each new active observer.
 */
package app.membercenter;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public final class MemberCenterViewModel extends ViewModel {
   private final Lazy pageLiveData$delegate;
   private final Lazy countLiveData$delegate;

   private static final MutableLiveData pageLiveData_delegate$lambda$0() {
      return new MutableLiveData();
   }

   private static final MutableLiveData countLiveData_delegate$lambda$1() {
      return new MutableLiveData();
   }

   public MemberCenterViewModel() {
      this.pageLiveData$delegate = LazyKt.lazy(() -> MemberCenterViewModel.pageLiveData_delegate$lambda$0());
      this.countLiveData$delegate = LazyKt.lazy(() -> MemberCenterViewModel.countLiveData_delegate$lambda$1());
   }

   private final MutableLiveData getPageLiveData() {
      return (MutableLiveData)this.pageLiveData$delegate.getValue();
   }

   private final MutableLiveData getCountLiveData() {
      return (MutableLiveData)this.countLiveData$delegate.getValue();
   }

   public final LiveData getPage() {
      return this.getPageLiveData();
   }

   public final LiveData getCount() {
      return this.getCountLiveData();
   }

   public final void setPage(MemberCenterPage page) {
      // A null page throws here, so observers never receive null from this setter.
      Intrinsics.checkNotNullParameter(page, "page");
      Log.v("MemberCenterViewModel", "page = " + page);
      this.getPageLiveData().setValue(page);
   }

   public final void setCount(int count) {
      this.getCountLiveData().setValue(count);
   }
}
