/*
 * Member center screen that switches between logged-in and logged-out layouts, routes button taps
 * to coupon, card, referral and profile screens, and runs account deletion. newInstance hands back
 * one cached instance through a weak reference. onCreate attaches to an activity-scoped
 * MemberCenterViewModel: count updates fill the coupon badge, and page requests become simulated
 * button taps. Views are bound in onViewCreated and bound again after an OK result from the login
 * screen, while logout clears stored login info and flips the layouts back. Deleting an account
 * runs from the settings dialog's last item through a password prompt, a session request and a
 * typed confirmation word, then a delete call that logs out on HTTP 204.
 */
package app.membercenter;

import api.request.LoginRequests;

import app.booking.LoadingDialog;
import app.login.LoginFragment;
import app.login.PhoneVerificationFragment;
import app.login.ProfileEditFragment;
import app.login.VerificationCodeFragment;
import api.callback.ApiCallback;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputEditText;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.activity.MainActivity;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.UserSession;
import welnenix.com.tw.golfacestore.api.response.UserSessionResponse;
import welnenix.com.tw.golfacestore.ui.member_center.SettingsActivity;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;
import welnenix.com.tw.golfacestore.utility.MixpanelUtility;
import welnenix.com.tw.golfacestore.utility.UserExperience;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MemberCenterFragment extends Fragment {
   private static final String TAG = "MemberCenterFragment";
   /**
    * Raw WeakReference to the last created instance. newInstance reuses that fragment only while
    * something else still holds it strongly; otherwise it is collected and a new one is built.
    */
   private static WeakReference instanceRef;
   /**
    * loggedOutView and loggedInView are the two alternative layouts; bindViews and logout keep
    * exactly one of them visible.
    */
   private View loggedOutView;
   private View loggedInView;
   /**
    * Found in bindViews, so showCouponCount can only run after a view has been bound.
    */
   private TextView badgeView;
   private MemberCenterViewModel viewModel;
   // One observer per instance: the cached instance is created again on every tab switch, and
   // observing with the same observer adds nothing, so a page request opens the page once.
   private final Observer pageObserver = it -> this.openPage((MemberCenterPage)it);
   /**
    * One listener serves every button wired in bindViews and picks the action by view id. The
    * navigation cases push a fragment onto the "back_stack" entry with enter, exit, pop-enter and
    * pop-exit slides, so pressing back reverses the slide.
    */
   private final View.OnClickListener menuClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         switch(v.getId()) {
            case R.id.coupon_button:
               CouponTabsFragment fragment = CouponTabsFragment.newInstance("");
               String name = CouponTabsFragment.class.getName();
               if (fragment != null) {
                  ((MainActivity)MemberCenterFragment.this.getActivity()).showFragmentWithAnimation(fragment, R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right, name, "back_stack");
               }
               break;
            case R.id.get_coupon_button:
               CouponEventFragment getCouponFragment = CouponEventFragment.newInstance("");
               String getCouponName = CouponEventFragment.class.getName();
               if (getCouponFragment != null) {
                  ((MainActivity)MemberCenterFragment.this.getActivity()).showFragmentWithAnimation(getCouponFragment, R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right, getCouponName, "back_stack");
               }
               break;
            case R.id.saved_card_button:
               CardListFragment cardListFragment = CardListFragment.newInstance("");
               ((MainActivity)MemberCenterFragment.this.getActivity()).showFragmentWithAnimation(cardListFragment, R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right, CardListFragment.class.getName(), "back_stack");
               break;
            // Opens the login screen only while logged out. The result comes back to
            // onActivityResult, which binds the views again on an OK result.
            case R.id.login_welnenix_textView:
               if (!WelnenixUtility.isLoginWelnenix(MemberCenterFragment.this.getActivity())) {
                  Intent intent = new Intent(MemberCenterFragment.this.getActivity(), SettingsActivity.class);
                  intent.putExtra("ARG_FRAGMENT_NAME", LoginFragment.class.getName());
                  intent.putExtra("ARG_ACTION_FROM", 0);
                  // Started from the fragment, not the activity, so the result is delivered to
                  // this fragment's onActivityResult.
                  MemberCenterFragment.this.startActivityForResult(intent, 2234);
                  MemberCenterFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.stationary);
               }
               break;
            // The profile area and the profile image open the same dialog. The four items'
            // positions 0 to 3 are the which values that onSettingItemClicked switches on, so
            // their order must match its cases.
            case R.id.profile_container_layout:
            case R.id.profile_imageView:
               AlertDialog.Builder builder = new AlertDialog.Builder(MemberCenterFragment.this.getActivity());
               builder.setTitle(R.string.title_profile_setting);
               builder.setItems(new String[]{MemberCenterFragment.this.getString(R.string.setting_edit_profile), MemberCenterFragment.this.getString(R.string.setting_change_password), MemberCenterFragment.this.getString(R.string.setting_change_user_name), MemberCenterFragment.this.getString(R.string.setting_delete_account)}, MemberCenterFragment.this.dialogClickListener);
               builder.show();
               break;
            case R.id.reference_container:
               ReferFragment referFragment = ReferFragment.newInstance("");
               String instanceName = ReferFragment.class.getName();
               if (referFragment != null) {
                  ((MainActivity)MemberCenterFragment.this.getActivity()).showFragmentWithAnimation(referFragment, R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right, instanceName, "back_stack");
               }
         }

      }
   };
   /**
    * Lambda bridge so the settings dialog's item taps reach onSettingItemClicked.
    */
   private final DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
      MemberCenterFragment.this.onSettingItemClicked(dialog, which);
   };

   /**
    * Re-authenticates the stored user name with the typed password before deletion is offered. If
    * the "Parse_User_Name" preference is missing, the user name passed on is null. Each callback
    * first checks isAdded, so no toast or dialog is shown once the fragment is detached.
    */
   private void requestUserSession(final String password) {
      SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
      final String userName = defaultPref.getString("Parse_User_Name", null);
      // Checked first so a loading dialog that is already showing is not shown a second time.
      if (!LoadingDialog.isShowing()) {
         LoadingDialog.showLoading(this.getActivity().getSupportFragmentManager());
      }

      WelnenixUtility.hideSoftKeyboard(this.getActivity());
      // The client is created with a null session because the user is not yet authenticated for
      // this call.
      Call userSessionCall = ApiService.Companion.create(null).getUserSession(LoginRequests.FACTORY.build(userName, password));
      userSessionCall.enqueue(new ApiCallback() {
         @Override
         public void onServerError() {
            // A server error is reported with the too-many-login-attempts message, not a generic
            // error.
            if (MemberCenterFragment.this.isAdded()) {
               LoadingDialog.dismissLoading();
               Toast.makeText(MemberCenterFragment.this.getActivity(), R.string.account_locked_due_to_too_many_login_attempts, Toast.LENGTH_SHORT).show();
            }
         }

         @Override
         public void onFailure(Call call, Throwable t) {
            if (MemberCenterFragment.this.isAdded()) {
               LoadingDialog.dismissLoading();
               Toast.makeText(MemberCenterFragment.this.getActivity(), R.string.api_connection_fail, Toast.LENGTH_SHORT).show();
            }
         }

         @Override
         public void onResponseSuccess(Call call, Response response) {
            if (MemberCenterFragment.this.isAdded()) {
               LoadingDialog.dismissLoading();
               Log.v(MemberCenterFragment.TAG, "onResponseSuccess: " + response.toString());
               // Only a body whose status is exactly "SUCCESS" proceeds to the confirmation
               // dialog. A null body or any other status counts as a wrong password.
               if (response.body() != null && ((UserSessionResponse)response.body()).getStatus().equals("SUCCESS")) {
                  MemberCenterFragment.this.showDeleteConfirmDialog((UserSessionResponse)response.body());
               } else {
                  Toast.makeText(MemberCenterFragment.this.getActivity(), R.string.message_login_password_error, Toast.LENGTH_SHORT).show();
               }

            }
         }
      });
   }

   /**
    * The session token from the verified response authorizes the delete call, and the API key is
    * sent with it. The loading dialog is dismissed on every outcome, even when the fragment has
    * been detached.
    */
   private final void deleteAccount(UserSession userSession) {
      String authHeader = userSession.getSession();
      ApiService.Companion apiClient = ApiService.Companion;
      Call deleteCall = apiClient.create(authHeader).deleteUser(apiClient.getApiKey());
      deleteCall.enqueue(new Callback() {
         @Override
         public void onResponse(Call call, Response response) {
            Log.d(TAG, "deleteCall response = " + response.code() + " , body = " + response);
            LoadingDialog.dismissLoading();
            // 204 No Content marks a completed delete. Any other code only closes the loading
            // dialog and leaves the user logged in.
            if (response.code() == 204 && MemberCenterFragment.this.isAdded()) {
               MemberCenterFragment.this.logout();
               Toast.makeText(MemberCenterFragment.this.getActivity(), R.string.delete_account_success, Toast.LENGTH_SHORT).show();
            }

         }

         @Override
         public void onFailure(Call call, Throwable t) {
            LoadingDialog.dismissLoading();
         }
      });
   }

   /**
    * Needs a bound view, because it touches loggedInView and passes getView() to setupToolbar.
    * Calling setupToolbar afterwards clears the logout menu and restores the logged-out title.
    */
   private final void logout() {
      MixpanelUtility.trackAction(this.getActivity().getApplication(), "Logout");
      WelnenixUtility.clearLoginInfo(this.getActivity());
      this.loggedInView.setVisibility(View.GONE);
      this.loggedOutView.setVisibility(View.VISIBLE);
      this.setupToolbar(this.getView());
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // The count is saved only after one has been set, so a screen that never received a count
      // writes no "ARG_EVENT_COUNTER" entry.
      Integer value = (Integer)this.viewModel.getCount().getValue();
      if (value != null) {
         outState.putInt("ARG_EVENT_COUNTER", value);
      }

   }

   /**
    * Navigates by simulating a tap on the matching button, so it takes the same path as the user
    * would. A missing view does nothing.
    */
   private final void openPage(MemberCenterPage page) {
      Log.v(TAG, "memberCenterPage = " + page);
      // The page observer follows the activity, so a page request can arrive while this fragment
      // has no view. In that case the request is dropped.
      View rootView = this.getView();
      if (rootView != null) {
         if (page == MemberCenterPage.MyCoupon) {
            rootView.findViewById(R.id.coupon_button).callOnClick();
         } else if (page == MemberCenterPage.GetCoupon) {
            rootView.findViewById(R.id.get_coupon_button).callOnClick();
         } else if (page == MemberCenterPage.ReferCode) {
            rootView.findViewById(R.id.reference_container).callOnClick();
         } else if (page == MemberCenterPage.SavedCard) {
            rootView.findViewById(R.id.saved_card_button).callOnClick();
         }

      }
   }

   /**
    * Reads the login state on each call, so it can be rerun after login or logout to update the
    * toolbar.
    */
   private final void setupToolbar(View rootView) {
      if (rootView != null) {
         Toolbar toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
         TextView title = (TextView)toolbar.findViewById(R.id.title_textview);
         View logoutButtonContainer = (FrameLayout)rootView.findViewById(R.id.logout_layout);
         if (WelnenixUtility.isLoginWelnenix(this.getActivity())) {
            // The menu is inflated only when it has no visible items, so repeated calls do not add
            // a second logout entry.
            if (!toolbar.getMenu().hasVisibleItems()) {
               toolbar.inflateMenu(R.menu.menu_main);
            }

            title.setText((CharSequence)"");
            logoutButtonContainer.setVisibility(View.VISIBLE);
            // A new listener replaces the previous one on each logged-in call, so only one is ever
            // active.
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
               @Override
               public final boolean onMenuItemClick(MenuItem it) {
                  return MemberCenterFragment.this.onToolbarItemClick(it);
               }
            });
         } else {
            title.setText(R.string.title_member_center);
            logoutButtonContainer.setVisibility(View.GONE);
            // Clearing the menu removes the logout item so it cannot be used while logged out.
            toolbar.getMenu().clear();
         }
      }
   }

   /**
    * Also called from onActivityResult on the existing view, so it resets every click listener and
    * both layouts' visibility.
    */
   private final void bindViews(View rootView) {
      if (rootView != null) {
         this.loggedInView = rootView.findViewById(R.id.logged_in_view);
         this.loggedOutView = rootView.findViewById(R.id.not_logged_in_view);
         this.badgeView = (TextView)rootView.findViewById(R.id.coupon_badge);
         rootView.findViewById(R.id.login_welnenix_textView).setOnClickListener(this.menuClickListener);
         rootView.findViewById(R.id.profile_imageView).setOnClickListener(this.menuClickListener);
         rootView.findViewById(R.id.profile_container_layout).setOnClickListener(this.menuClickListener);
         rootView.findViewById(R.id.coupon_button).setOnClickListener(this.menuClickListener);
         rootView.findViewById(R.id.get_coupon_button).setOnClickListener(this.menuClickListener);
         rootView.findViewById(R.id.reference_container).setOnClickListener(this.menuClickListener);
         rootView.findViewById(R.id.saved_card_button).setOnClickListener(this.menuClickListener);

         // Profile data comes from default SharedPreferences keys written elsewhere. A missing
         // name or start date leaves that text view as it was.
         if (WelnenixUtility.isLoginWelnenix(this.getActivity())) {
            ImageView profileImage = (ImageView)rootView.findViewById(R.id.profile_imageView);
            SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
            String imageUrl = defaultPref.getString("Parse_User_Image", null);
            // Without a stored image URL the bundled ic_profile drawable is loaded, center-cropped
            // like a real photo.
            if (imageUrl != null) {
               Glide.with(this.getActivity()).load(imageUrl).apply(new RequestOptions().centerCrop()).into(profileImage);
            } else {
               Glide.with(this.getActivity()).load(R.drawable.ic_profile).apply(new RequestOptions().centerCrop()).into(profileImage);
            }

            TextView realNameTextView = (TextView)rootView.findViewById(R.id.real_name_textView);
            String realName = defaultPref.getString("Parse_Real_Name", null);
            if (realName != null) {
               realNameTextView.setText((CharSequence)realName);
            }

            TextView startPlayingTextView = (TextView)rootView.findViewById(R.id.start_playing_textView);
            String startPlayingStr = defaultPref.getString("Parse_Date_Start_Playing", null);
            if (startPlayingStr != null) {
               UserExperience userExperience = new UserExperience(WelnenixUtility.getDateByString(startPlayingStr));
               // The localized prefix is joined with "%1$s" and then formatted, so the experience
               // text is appended right after the prefix. Any % in the prefix string would be read
               // as a format code.
               startPlayingTextView.setText((CharSequence)String.format(this.getString(R.string.start_playing_date) + "%1$s", userExperience.toString()));
            }

            this.loggedInView.setVisibility(View.VISIBLE);
            this.loggedOutView.setVisibility(View.GONE);
            // On each new view the badge is filled from the shared count only for logged-in users.
            Integer count = (Integer)this.viewModel.getCount().getValue();
            if (count != null) {
               this.showCouponCount(count);
            }
         } else {
            this.loggedInView.setVisibility(View.GONE);
            this.loggedOutView.setVisibility(View.VISIBLE);
         }

      }
   }

   /**
    * Only the logout item is handled. Other ids return false, so the toolbar treats them as not
    * handled.
    */
   private final boolean onToolbarItemClick(MenuItem it) {
      boolean handled;
      switch(it.getItemId()) {
         case R.id.logout:
            this.logout();
            handled = true;
            break;
         default:
            handled = false;
      }

      return handled;
   }

   private final void onPasswordEntered(TextInputEditText newPassword, DialogInterface dialog, int which) {
      // Fewer than four characters is rejected without a network call. For example, "abc" (length
      // 3) only shows the format toast, and the positive button has already closed the dialog, so
      // the user must start over.
      if (newPassword.getText().length() < 4) {
         Toast.makeText(this.getActivity(), R.string.message_wrong_password_format, Toast.LENGTH_SHORT).show();
      } else {
         this.requestUserSession(newPassword.getText().toString());
      }
   }

   /**
    * which is the position tapped in the four-item profile dialog. Items 1 and 2 start
    * SettingsActivity hosting a different fragment and expect no result, while item 3 asks for the
    * password before anything is deleted.
    */
   private final void onSettingItemClicked(DialogInterface dialog, int which) {
      switch(which) {
         case 0:
            MixpanelUtility.trackAction(this.getActivity().getApplication(), "Edit Personal Info Clicked");
            ProfileEditFragment fragment = ProfileEditFragment.newInstance("");
            ((MainActivity)this.getActivity()).showFragmentWithAnimation(fragment, R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right, ProfileEditFragment.class.getName(), "back_stack");
            break;
         case 1:
            MixpanelUtility.trackAction(this.getActivity().getApplication(), "Change Password Clicked");
            Intent intent = new Intent(this.getActivity(), SettingsActivity.class);
            intent.putExtra("ARG_FRAGMENT_NAME", VerificationCodeFragment.class.getName());
            this.startActivity(intent);
            this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.stationary);
            break;
         case 2:
            MixpanelUtility.trackAction(this.getActivity().getApplication(), "Change Username Clicked");
            Intent settingIntent = new Intent(this.getActivity(), SettingsActivity.class);
            settingIntent.putExtra("ARG_FRAGMENT_NAME", PhoneVerificationFragment.class.getName());
            this.startActivity(settingIntent);
            this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.stationary);
            break;
         case 3:
            // Inflated with no parent because the dialog becomes the view's parent through
            // setView.
            final View v = View.inflate(this.getActivity(), R.layout.dialog_edittext, (ViewGroup)null);
            final TextInputEditText newPassword = (TextInputEditText)v.findViewById(R.id.password_textInput);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setTitle(R.string.enter_password_to_delete_account);
            builder.setView(v);
            // The typed password is read when the button is tapped, not when the dialog is built.
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialog, int which) {
                  MemberCenterFragment.this.onPasswordEntered(newPassword, dialog, which);
               }
            });
            builder.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener)null);
            builder.show();
      }

   }

   private final void onDeleteConfirmed(TextInputEditText passwordEditText, UserSessionResponse userSessionResponse, DialogInterface dialog, int which) {
      // The account is deleted only when the typed text matches the confirmation word
      if (passwordEditText.getText().toString().equals(this.getString(R.string.purpose_login))) {
         // A successful status with no session object stops silently, before any loading dialog is
         // shown.
         UserSession userSession = userSessionResponse.getResponse();
         if (userSession == null) {
            return;
         }

         if (!LoadingDialog.isShowing()) {
            LoadingDialog.showLoading(this.getActivity().getSupportFragmentManager());
         }

         this.deleteAccount(userSession);
      } else {
         Toast.makeText(this.getActivity(), R.string.delete_account_password_wrong_warning, Toast.LENGTH_SHORT).show();
      }

   }

   // Reuses the cached instance while it is still alive
   public static Fragment newInstance(String content) {
      // The weak reference yields null once the old instance has been collected, and also before
      // any instance exists.
      Fragment fragment = instanceRef != null ? (Fragment)instanceRef.get() : null;
      if (fragment == null) {
         Log.v(TAG, "createInstance");
         fragment = new MemberCenterFragment();
         Bundle args = new Bundle();
         args.putString("ARG", content);
         fragment.setArguments(args);
         instanceRef = new WeakReference(fragment);
      }

      // The local variable still holds the fragment strongly, so get() cannot return null here on
      // either path.
      return (Fragment)instanceRef.get();
   }

   private final void showDeleteConfirmDialog(final UserSessionResponse userSessionResponse) {
      // requireContext throws when the fragment is detached. The only caller runs after an isAdded
      // check.
      AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext());
      builder.setTitle(R.string.delete_account);
      // passwordEditText is captured by the button listener below, so it is read only when the
      // delete button is tapped.
      final View dialogView = View.inflate(this.getActivity(), R.layout.dialog_edittext_delete_account, (ViewGroup)null);
      TextInputEditText passwordEditText = (TextInputEditText)dialogView.findViewById(R.id.delete_account_textInput);
      builder.setView(dialogView);
      builder.setPositiveButton(R.string.delete_account, new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dialog, int which) {
            MemberCenterFragment.this.onDeleteConfirmed(passwordEditText, userSessionResponse, dialog, which);
         }
      });
      builder.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener)null);
      builder.show();
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // -1 is Activity.RESULT_OK. The request code is not checked, so any OK result rebinds the
      // views and the toolbar to the new login state.
      if (resultCode == -1) {
         this.bindViews(this.getView());
         this.setupToolbar(this.getView());
      }

   }

   /**
    * Counts of zero or below hide the badge. For example, 3 shows "3", while 0 makes the badge
    * GONE.
    */
   private final void showCouponCount(final int count) {
      if (count > 0) {
         this.badgeView.setVisibility(View.VISIBLE);
         this.badgeView.setText((CharSequence)String.valueOf(count));
      } else {
         this.badgeView.setVisibility(View.GONE);
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_member_center, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // bindViews runs before setupToolbar; both read the login state again for each new view.
      this.bindViews(view);
      this.setupToolbar(view);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The ViewModel is scoped to the activity, so page and count requests from other screens
      // reach this fragment. The page observer follows the activity lifecycle, not this view's,
      // which is why openPage reads a view that may be gone. The count observer follows this
      // fragment, so it never runs before bindViews has found the badge.
      this.viewModel = new ViewModelProvider(this.getActivity()).get(MemberCenterViewModel.class);
      // This observer is tied to the fragment, not to its view, so it stays across view
      // recreation. setCount always stores a boxed int, so the Integer cast here never meets null.
      this.viewModel.getCount().observe(this, new Observer() {
         @Override
         public final void onChanged(Object it) {
            MemberCenterFragment.this.showCouponCount((Integer)it);
         }
      });
      // Passing the same observer again for the same owner adds no second registration.
      this.viewModel.getPage().observe(this.getActivity(), this.pageObserver);

      Log.v(TAG, "after observe");

   }
}
