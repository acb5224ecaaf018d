/*
 * Keeps the latest maintenance end date and message for the dialog. One MutableLiveData, created
 * on first use, is exposed read-only through getData and fed by postData. postData uses postValue,
 * so the network callback can call it off the main thread.
 */
package maintenance;

import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class MaintenanceViewModel extends ViewModel {
   /**
    * The same LiveData is returned on every later read, so observers and posts share one holder.
    */
   private final Lazy viewModelLazy = LazyKt.lazy(() -> viewModelLazy_delegate$lambda$0());

   private final MutableLiveData getLiveData() {
      return (MutableLiveData)this.viewModelLazy.getValue();
   }

   private static final MutableLiveData viewModelLazy_delegate$lambda$0() {
      return new MutableLiveData();
   }

   public final LiveData getData() {
      return (LiveData)this.getLiveData();
   }

   public final void postData(MaintenanceViewModel.MaintenanceData data) {
	  // postValue hands the value to the main thread; if several posts land before it runs,
	  // observers see only the last.
	  this.getLiveData().postValue(data);
   }
   
   /**
    * Both fields may be null, and equality, hash and toString all treat null as an ordinary value.
    */
   public static final class MaintenanceData {
      private String endDate;
      private String message;

      public MaintenanceData(String endDate, String message) {
         this.endDate = endDate;
         this.message = message;
      }

      public final String getEndDate() {
         return this.endDate;
      }

      public final String getMessage() {
         return this.message;
      }

      @Override
      public String toString() {
         return "SystemMaintainData(endDate=" + this.endDate + ", message=" + this.message + ")";
      }

      @Override
      public int hashCode() {
         int messageHash = 0;
         String value = this.endDate;
         int endDateHash;
         if (value == null) {
            endDateHash = 0;
         } else {
            endDateHash = value.hashCode();
         }

         value = this.message;
         if (value != null) {
            messageHash = value.hashCode();
         }

         // Combines the two field hashes, with null counted as 0: endDate null and message "a"
         // give 0*31 + 97 = 97.
         return endDateHash * 31 + messageHash;
      }

      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof MaintenanceViewModel.MaintenanceData)) {
            return false;
         } else {
            MaintenanceViewModel.MaintenanceData otherData = (MaintenanceViewModel.MaintenanceData)other;
            if (!Intrinsics.areEqual(this.endDate, otherData.endDate)) {
               return false;
            } else {
               return Intrinsics.areEqual(this.message, otherData.message);
            }
         }
      }
   }
}
