/*
 * Collects a verification code and exchanges it, together with the username stored in shared
 * preferences, for a user session. The integer actionFrom, read from arguments or restored state,
 * sets the header title and the screen that follows a successful session request. The next button
 * runs a minimum-length check and then the network call. The back button finishes the hosting
 * activity.
 */
package app.login;

import api.request.LoginRequests;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

import api.callback.ApiCallback;
import app.booking.LoadingDialog;
import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.activity.WelnenixStoreActivity;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import retrofit2.Call;
import retrofit2.Response;

public class VerificationCodeFragment extends Fragment {
   private static final String TAG = "VerificationCodeFragment";
   private static final String ARG_ACTION_FROM = "ARG_ACTION_FROM";
   /**
    * Expected to be 1 or 2. Any other value leaves the title unchanged and stops navigation after
    * a successful reply.
    */
   private int actionFrom;
   private TextInputEditText codeInput;
   private final View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         switch (v.getId()) {
            case R.id.next_button:
               // The request is sent only when the code passes the length check.
               if (isCodeValid()) {
                  requestUserSession();
               }
               break;
            // Closes the entire activity rather than popping a fragment, using a slide-out
            // animation.
            case R.id.back_button:
               getActivity().finish();
               getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
               break;
         }

      }
   };

   public VerificationCodeFragment() {
   }

   public static VerificationCodeFragment newInstance(int actionFrom) {
      VerificationCodeFragment fragment = new VerificationCodeFragment();
      Bundle args = new Bundle();
      args.putInt(ARG_ACTION_FROM, actionFrom);
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Arguments are read only on first creation. After recreation, the value saved by
      // onSaveInstanceState under the same key is used instead.
      if (savedInstanceState == null) {
         Bundle args = this.getArguments();
         this.actionFrom = args.getInt(ARG_ACTION_FROM);
      } else {
         this.actionFrom = savedInstanceState.getInt(ARG_ACTION_FROM);
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_verification_code, container, false);
      return view;
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putInt(ARG_ACTION_FROM, this.actionFrom);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      this.initViews(view);
   }

   private void initViews(View v) {
      TextView title = (TextView)v.findViewById(R.id.header_title);
      AppCompatButton nextButton = (AppCompatButton)v.findViewById(R.id.next_button);
      switch (this.actionFrom) {
         case 1:
            title.setText(R.string.verify_phone_number_1);
            break;
         case 2:
            title.setText(R.string.verify_phone_number_2);
            break;
      }

      v.findViewById(R.id.back_button).setOnClickListener(this.clickListener);
      nextButton.setOnClickListener(this.clickListener);
      this.codeInput = (TextInputEditText)v.findViewById(R.id.code_input);
      this.codeInput.requestFocus();
      // Showing the keyboard 50 ms later, after the focus request, lets the view be attached and
      // focused before the soft keyboard is requested.
      this.codeInput.postDelayed(new Runnable() {
         @Override
         public void run() {
            showKeyboard();
         }
      }, 50L);
   }

   private void showKeyboard() {
      WelnenixUtility.showSoftKeyboard(this.getActivity());
   }

   private boolean isCodeValid() {
      // Only a minimum length is enforced: "123" sets the error and refocuses, "1234" passes, and
      // there is no upper limit.
      if (this.codeInput.length() < 4) {
         this.codeInput.setError(this.getString(R.string.invalid_verification_code_error));
         this.codeInput.requestFocus();
         return false;
      } else {
         return true;
      }
   }

   /**
    * Shows the loading dialog unless it is already visible, then hides the keyboard and requests a
    * session for the stored username and the entered code.
    */
   private void requestUserSession() {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
      // May be null if no username was saved; it is passed to the request builder unchanged.
      String parseUserName = preferences.getString("Parse_User_Name", null);
      if (!LoadingDialog.isShowing()) {
         LoadingDialog.showLoading(this.getActivity().getSupportFragmentManager());
      }

      WelnenixUtility.hideSoftKeyboard(this.getActivity());
      ApiService.Companion.create(null).getUserSession(LoginRequests.FACTORY.build(parseUserName, this.codeInput.getText().toString())).enqueue(new ApiCallback() {
         @Override
         public void onServerError() {
            if (!VerificationCodeFragment.this.isAdded()) {
               return;
            }
            LoadingDialog.dismissLoading();
            Toast.makeText(VerificationCodeFragment.this.getActivity(), R.string.server_unstable_error, Toast.LENGTH_SHORT).show();
         }

         @Override
         public void onFailure(Call call, Throwable t) {
            if (!VerificationCodeFragment.this.isAdded()) {
               return;
            }
            LoadingDialog.dismissLoading();
            Toast.makeText(VerificationCodeFragment.this.getActivity(), R.string.server_unstable_error_check_network, Toast.LENGTH_SHORT).show();
         }

         @Override
         public void onResponseSuccess(Call call, Response response) {
            if (!VerificationCodeFragment.this.isAdded()) {
               return;
            }
            LoadingDialog.dismissLoading();
            Log.v(VerificationCodeFragment.TAG, "response = " + response.toString());
            // A successful reply leads straight to navigation; the response body is only logged,
            // never parsed.
            Fragment fragment = null;
            String tag = "";
            // Case 1 continues to password setup; case 2 opens a new phone verification screen
            // with an empty argument.
            switch (VerificationCodeFragment.this.actionFrom) {
               case 1:
                  fragment = PasswordSetupFragment.newPasswordSetInstance();
                  tag = PasswordSetupFragment.class.getName();
                  break;
               case 2:
                  fragment = PhoneVerificationFragment.newInstance("");
                  tag = PhoneVerificationFragment.class.getName();
            }

            // Nothing is shown when actionFrom matched neither case, and the user stays on this
            // screen.
            if (fragment != null) {
               ((WelnenixStoreActivity)VerificationCodeFragment.this.getActivity()).showFragmentAnimated(fragment, R.animator.push_right_in, R.animator.pop_left_out, R.animator.pop_left_in, R.animator.push_right_out, tag);
            }

         }
      });
   }
}
