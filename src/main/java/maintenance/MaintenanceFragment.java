/*
 * Shows a dialog with the maintenance end date and message fetched from the server. onCreate
 * registers an observer on the view model's LiveData, then enqueues a header request. A successful
 * reply carrying maintain info is posted to the view model, and the observer passes it to
 * updateView, which writes into the binding that onCreateView created. The view model is resolved
 * lazily through a chain of suppliers that resolve to this fragment as store owner and factory
 * source. Tapping close dismisses the dialog and posts an event bus action.
 */
package maintenance;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.StringCompanionObject;

import kotlin.jvm.functions.Function0;

import api.callback.ApiCallback;

import databinding.MaintenanceBinding;

import org.greenrobot.eventbus.EventBus;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.MaintainInfo;
import welnenix.com.tw.golfacestore.api.response.HeaderInternal;
import welnenix.com.tw.golfacestore.api.response.HeaderResponse;
import welnenix.com.tw.golfacestore.utility.EventBusAction;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import java.util.Arrays;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import retrofit2.Call;
import retrofit2.Response;

/*
 * Dialog that shows the system maintenance notice; closing it closes all activities.
 */
public final class MaintenanceFragment extends DialogFragment {
   public static final MaintenanceFragment.Companion Companion = new MaintenanceFragment.Companion((DefaultConstructorMarker)null);
   /**
    * Computed once, on the first log call, and shared by all instances as the log tag; it is the
    * class's fully qualified name.
    */
   private static final Lazy tagName$delegate = LazyKt.lazy(() -> createTagName());
   /**
    * Created when the class is initialised; getSharedInstance returns this same object on every
    * call.
    */
   private static final MaintenanceFragment instance = new MaintenanceFragment();
   /**
    * Null until onCreateView inflates it; updateView and the click setup read it.
    */
   private MaintenanceBinding binding;
   private final Lazy viewModel$delegate;
   /**
    * One observer per fragment, built in the constructor so that onCreate can register it; each
    * value it receives goes to updateView.
    */
   private final Observer observer;

   public MaintenanceFragment() {
      Fragment fragment = this;
      final FragmentSupplier ownerProducer = new FragmentSupplier(fragment);
      // NONE skips locking, so the owner lazy must first be read on one thread. It resolves to
      // this fragment, which then supplies the view model's store and factory.
      final Lazy owner$delegate = LazyKt.lazy(LazyThreadSafetyMode.NONE, new OwnerSupplier(ownerProducer));
      // Nothing is resolved here. The first getViewModel call, made in onCreate, runs the supplier
      // chain, asks the store for MaintenanceViewModel and caches the result.
      this.viewModel$delegate = LazyKt.lazy(() -> new ViewModelProvider(new StoreSupplier(owner$delegate).invoke(), new FactorySupplier(this, owner$delegate).invoke()).get(MaintenanceViewModel.class));
      this.observer = value -> observer$lambda$2(this, (MaintenanceViewModel.MaintenanceData) value);
   }

   public static final MaintenanceFragment access$getInstance$cp() {
      return instance;
   }

   private final MaintenanceViewModel getViewModel() {
      return (MaintenanceViewModel)this.viewModel$delegate.getValue();
   }

   public static final MaintenanceViewModel access$getViewModel(MaintenanceFragment $this) {
      return $this.getViewModel();
   }

   /**
    * dismiss() runs first, and the CLOSE_ALL_ACTIVITY event is posted only after it returns normally.
    */
   private static final void onCloseClick$lambda$1(MaintenanceFragment this$0, View it) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      this$0.dismiss();
      EventBus.getDefault().post((new EventBusAction("CLOSE_ALL_ACTIVITY")));
   }

   private static final void observer$lambda$2(MaintenanceFragment this$0, MaintenanceViewModel.MaintenanceData value) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      Intrinsics.checkNotNullParameter(value, "value");
      this$0.updateView(value);
   }

   private final void updateView(MaintenanceViewModel.MaintenanceData it) {
	  // The log runs before the view check, so values that arrive with no view are still logged.
	  Log.v(MaintenanceFragment.Companion.access$getTag(MaintenanceFragment.Companion), "updateView message = "+ (String)it.getMessage());
      // With getView() null, neither text is touched for this value.
      if (this.getView() == null) {
         return;
      }else
      {
    	 String endDateString = (String)it.getEndDate();
    	 String tempMessage = (String) it.getMessage();
    	 // A null end date or message leaves that text view as it was, so a partial reply updates
    	 // only the field it carries.
    	 if( endDateString != null )
    	 {
    		 StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            String template = this.getString(R.string.maintenance_end_date);
            Intrinsics.checkNotNullExpressionValue(template, "getString(...)");
            // The end date is the single argument substituted into the string resource's format
            // template.
            String format = String.format(template, Arrays.copyOf(new Object[]{endDateString}, 1));
            Intrinsics.checkNotNullExpressionValue(format, "format(...)");
            Log.v(MaintenanceFragment.Companion.access$getTag(MaintenanceFragment.Companion),"text = "+ format);
            MaintenanceBinding maintenanceBinding = this.binding;
            // The Kotlin intrinsic throws when binding was never set, so the text is written only
            // after onCreateView.
            if (maintenanceBinding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               maintenanceBinding = null;
            }
            maintenanceBinding.endDateText.setText((CharSequence)format);
    	 }
    	 
    	 if( tempMessage != null)
    	 {
    		 MaintenanceBinding maintainBinding = this.binding;
    		 if( maintainBinding == null) {
    		     Intrinsics.throwUninitializedPropertyAccessException("binding");
    		 }else{
    	    	 maintainBinding.messageText.setText((CharSequence)tempMessage);
    			 Log.v(MaintenanceFragment.Companion.access$getTag(MaintenanceFragment.Companion), "message = "+ tempMessage);
    		 }
    	 }
    	 
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
	  // With the fragment as lifecycle owner, values are delivered only while it is at least
	  // started, and the registration is dropped when it is destroyed.
	  getViewModel().getData().observe(this, this.observer);
      // Uses the activity's user session and the current API language. The callback only posts to
      // the view model and never touches views; updateView checks getView before it writes.
      ApiService.Companion.create(WelnenixUtility.getUserSession(getActivity())).getHeader(ApiService.Companion.getLanguage()).enqueue(new ApiCallback() {
         // Server errors and network failures are ignored: nothing is posted, so the dialog keeps
         // its current texts.
         @Override
         public void onServerError() {
         }

         @Override
         public void onFailure(Call call, Throwable t) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(t, "t");
         }

         @Override
         public void onResponseSuccess(Call call, Response response) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(response, "response");
            HeaderResponse resp = (HeaderResponse)response.body();
            // The body, the header and the maintain info may each be null; any null stops here and
            // posts nothing.
            if (resp != null) {
               HeaderInternal header = resp.getResponse();
               MaintainInfo info = null;
               if (header != null) {
                  info = header.getMaintainInfo();
               }

               if( info != null ) {
                  String endDate = info.getEndDate();
                  String message = info.getMessage();
                  
                  Log.v(MaintenanceFragment.Companion.access$getTag(MaintenanceFragment.Companion),"endDate = "+ endDate);
                  Log.v(MaintenanceFragment.Companion.access$getTag(MaintenanceFragment.Companion),"message = "+ message);
                  
                  // Either field may be null here; updateView skips whichever one is missing.
                  MaintenanceViewModel.MaintenanceData data = new MaintenanceViewModel.MaintenanceData(endDate, message);
                  MaintenanceFragment.this.getViewModel().postData(data);
               }
            }

         }
      });
	   
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      // attachToRoot is false because the returned root view is handed back to the fragment, which
      // attaches it itself.
      this.binding = MaintenanceBinding.inflate(inflater, container, false);
      MaintenanceBinding maintenanceBinding = this.binding;
      MaintenanceBinding maintBinding = maintenanceBinding;
      if (maintenanceBinding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         maintBinding = null;
      }

      // Only font scales above 1.0 override the layout sizes. At 1.3 the message becomes 20sp and
      // the end date 16sp, while at 1.0 both keep their layout values.
      double scale = (double)this.getResources().getConfiguration().fontScale;
      if (scale > 1.0D) {
    	  maintBinding.messageText.setTextSize(20.0F);
      }

      if( scale > 1.0) {
    	  maintBinding.endDateText.setTextSize(16.0F);
      }

      // The listener captures this fragment, so a tap dismisses it before posting the close event.
      maintBinding.closeButton.setOnClickListener(view -> onCloseClick$lambda$1(this, view));
      return maintBinding.getRoot();
   }

   /*
    * 建立在fragment對象上的Lambda
    */
   public static final class FragmentSupplier extends Lambda implements Function0 {
       /**
        * Held as given and returned unchanged by invoke; it heads the supplier chain that
        * OwnerSupplier reads.
        */
       final Fragment fragment;

       public FragmentSupplier(Fragment fragment) {
           super(0);
           this.fragment = fragment;
       }

       @Override
       public final Fragment invoke() {
           return this.fragment;
       }
    }

   /**
    * Returns the owner's default factory when the owner implements
    * HasDefaultViewModelProviderFactory and yields non-null, else the fragment's own. Both paths
    * reach this fragment's factory, because the owner resolves to it.
    */
   public static final class FactorySupplier extends Lambda implements Function0 {
       final Lazy ownerLazy;
       final Fragment fragment;
       public FactorySupplier(Fragment fragment, Lazy ownerLazy){
           super(0);
           this.fragment = fragment;
           this.ownerLazy = ownerLazy;
       }
       @Override
       public final ViewModelProvider.Factory invoke(){
           ViewModelProvider.Factory factory;
           ViewModelStoreOwner owner = (ViewModelStoreOwner)this.ownerLazy.getValue();
           HasDefaultViewModelProviderFactory factoryOwner;
           if (owner instanceof HasDefaultViewModelProviderFactory) {
               factoryOwner = (HasDefaultViewModelProviderFactory)owner;
           } else {
               factoryOwner = null;
           }

           if (factoryOwner != null) {
               factory = factoryOwner.getDefaultViewModelProviderFactory();
               if (factory != null) {
                   return factory;
               }
           }

           factory = this.fragment.getDefaultViewModelProviderFactory();
           return factory;
       }
   }

   /**
    * Casts the supplied Fragment to ViewModelStoreOwner, which Fragment implements, so the cast
    * holds for the FragmentSupplier used here.
    */
   public static final class OwnerSupplier extends Lambda implements Function0 {
       final Function0 fragmentSupplier;

       public OwnerSupplier(Function0 fragmentSupplier) {
           super(0);
           this.fragmentSupplier = fragmentSupplier;
       }

       @Override
       public final ViewModelStoreOwner invoke() {
           return (ViewModelStoreOwner)this.fragmentSupplier.invoke();
       }
   }

   /**
    * Reads the shared owner lazy. StoreSupplier is built and invoked first in the provider call,
    * so it is the one that fills the lazy before FactorySupplier reads it.
    */
   public static final class StoreSupplier extends Lambda implements Function0 {
       final Lazy ownerLazy;

       public StoreSupplier(Lazy ownerLazy) {
           super(0);
           this.ownerLazy = ownerLazy;
       }

       @Override
       public final ViewModelStore invoke() {
           return ((ViewModelStoreOwner)this.ownerLazy.getValue()).getViewModelStore();
       }
   }

   /**
    * Static bridge that lets Companion reach the private lazy tag field.
    */
   public static final Lazy access$getTagName$delegate$cp() {
       return MaintenanceFragment.tagName$delegate;
   }

   private static final String createTagName() {
       return MaintenanceFragment.class.getName();
   }

   /**
    * Static helpers reached through the Companion field: the log tag and the shared instance.
    */
   public static final class Companion {
       private Companion() {
       }

       public Companion(DefaultConstructorMarker marker) {
           this();
       }

       public static final String access$getTag(Companion companion) {
           return companion.getTag();
       }

       private final String getTag() {
           return (String)MaintenanceFragment.access$getTagName$delegate$cp().getValue();
       }

       public final MaintenanceFragment getSharedInstance() {
           return MaintenanceFragment.access$getInstance$cp();
       }
   }
}
