/*
 * Runs the first step of phone verification: the user picks a country and types a phone number,
 * and the fragment makes two server calls in a row. When the user taps next with a valid number,
 * checkUsername sends a username built from that country and number to the server. Only an
 * error-free reply leads on to sendPhoneVerification. A successful send opens
 * PhoneVerificationFragment2 with the username and number forms derived from the same inputs. One
 * loading dialog stays up across both calls and is dismissed on every exit path except a detached
 * fragment.
 */
package app.login;

import api.request.PhoneCodeRequests;
import api.request.UsernameRequests;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

import api.callback.ApiCallback;
import app.booking.LoadingDialog;
import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.activity.WelnenixStoreActivity;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.response.CheckUsernameExistResponse;
import welnenix.com.tw.golfacestore.api.response.SendPhoneVerificationResponse;
import welnenix.com.tw.golfacestore.custom_view.CountryCodeSpinner;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import retrofit2.Call;
import retrofit2.Response;

public class PhoneVerificationFragment extends Fragment {
   private static final String TAG = "PhoneVerificationFragment";
   private static final String ARG = "ARG";
   private CountryCodeSpinner countryCodeSpinner;
   private TextInputEditText phoneInput;
   /**
    * Only the next button is handled; if the number does not pass the country-aware check, the tap
    * does nothing and shows no error.
    */
   private final View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         switch (v.getId()) {
            case R.id.next_button:
               String phone = phoneInput.getText().toString();
               String countryNameCode = countryCodeSpinner.getSelectedCountryNameCode();
               boolean isValid = WelnenixUtility.isValidPhoneNumber(phone, countryNameCode);
               if (isValid) {
                  checkUsername();
               }
         }

      }
   };

   public PhoneVerificationFragment() {
   }

   /**
    * Stores param1 in the arguments under ARG; the fragment itself never reads it back.
    */
   public static PhoneVerificationFragment newInstance(String param1) {
      PhoneVerificationFragment fragment = new PhoneVerificationFragment();
      Bundle args = new Bundle();
      args.putString(ARG, param1);
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_phone_verification, container, false);
      return view;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      this.initViews(view);
   }

   /**
    * Must run after inflation, because checkUsername and sendPhoneVerification read the spinner
    * and input fields assigned here.
    */
   private void initViews(View v) {
      View nextButton = v.findViewById(R.id.next_button);
      nextButton.setOnClickListener(this.clickListener);
      View child = v.findViewById(R.id.back_button);
      // The back button in the shared header layout is hidden, so this screen offers no in-view
      // way back.
      child.setVisibility(View.GONE);
      this.countryCodeSpinner = (CountryCodeSpinner)v.findViewById(R.id.country_code_spinner);
      this.phoneInput = (TextInputEditText)v.findViewById(R.id.phone_input);
      this.phoneInput.requestFocus();
      WelnenixUtility.showSoftKeyboard(this.getActivity());
      // The same header view is reused for the title, which shows the reset-password text.
      child = v.findViewById(R.id.header_title);
      ((TextView)child).setText(R.string.reset_password);
   }

   /**
    * First network step: it shows the loading dialog unless one is already up, then hides the
    * keyboard and sends the username derived from the country code and phone number to the
    * exist-check endpoint.
    */
   private void checkUsername() {
      if (!LoadingDialog.isShowing()) {
         LoadingDialog.showLoading(this.getActivity().getSupportFragmentManager());
      }

      WelnenixUtility.hideSoftKeyboard(this.getActivity());
      String countryNameCode = this.countryCodeSpinner.getSelectedCountryNameCode();
      String phoneNumber = this.phoneInput.getText().toString();
      String parseUserName = WelnenixUtility.getParseUserName(countryNameCode, phoneNumber);
      ApiService.Companion.create(null).checkUsernameExist(UsernameRequests.FACTORY.build(parseUserName)).enqueue(new ApiCallback() {
         @Override
         public void onServerError() {
            // Replies can arrive after the fragment is detached; without this guard getActivity()
            // could be null for the toast and the activity cast.
            if (!PhoneVerificationFragment.this.isAdded()) {
               return;
            }

            LoadingDialog.dismissLoading();
            Toast.makeText(PhoneVerificationFragment.this.getActivity(), R.string.server_unstable_error, Toast.LENGTH_SHORT).show();
         }

         @Override
         public void onFailure(Call call, Throwable t) {
            if (!PhoneVerificationFragment.this.isAdded()) {
               return;
            }

            LoadingDialog.dismissLoading();
            Toast.makeText(PhoneVerificationFragment.this.getActivity(), R.string.server_unstable_error_check_network, Toast.LENGTH_SHORT).show();
         }

         @Override
         public void onResponseSuccess(Call call, Response response) {
            if (!PhoneVerificationFragment.this.isAdded()) {
               return;
            }

            CheckUsernameExistResponse checkUsernameExistResponse = (CheckUsernameExistResponse)response.body();
            // An empty body only closes the dialog, with no message to the user.
            if (checkUsernameExistResponse == null) {
               LoadingDialog.dismissLoading();
               return;
            }

            String errorMsg = checkUsernameExistResponse.getErrorMsg();
            // Any non-null error message from the server stops the flow here and is shown as a
            // toast.
            if (errorMsg != null) {
               Toast.makeText(PhoneVerificationFragment.this.getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
               LoadingDialog.dismissLoading();
               return;
            }

            // The loading dialog is left showing on purpose, because the second request continues
            // under it.
            PhoneVerificationFragment.this.sendPhoneVerification();
         }
      });
   }

   /**
    * Second network step, reached only from a successful username check.
    */
   private void sendPhoneVerification() {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
      // The username comes from default shared preferences, not from the value checkUsername just
      // built; if nothing is stored, no request is sent.
      String parseUserName = preferences.getString("Parse_User_Name", null);
      String countryNameCode = this.countryCodeSpinner.getSelectedCountryNameCode();
      String phoneNumber = this.phoneInput.getText().toString();
      String countryPhoneNumber = WelnenixUtility.getCountryPhoneNumber(countryNameCode, phoneNumber);
      ApiService service = ApiService.Companion.create(null);
      // This branch closes the dialog that checkUsername opened, because no callback will run to
      // dismiss it.
      if (parseUserName == null) {
         Log.e(TAG, "Username = null!");
         LoadingDialog.dismissLoading();
         Toast.makeText(this.getActivity(), R.string.server_unstable_error, Toast.LENGTH_SHORT).show();
      } else {
         service.sendPhoneVerification(PhoneCodeRequests.FACTORY.build(parseUserName, countryPhoneNumber)).enqueue(new ApiCallback() {
            @Override
            public void onServerError() {
               if (!PhoneVerificationFragment.this.isAdded()) {
                  return;
               }

               LoadingDialog.dismissLoading();
               Toast.makeText(PhoneVerificationFragment.this.getActivity(), R.string.server_unstable_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
               if (!PhoneVerificationFragment.this.isAdded()) {
                  return;
               }

               LoadingDialog.dismissLoading();
               Toast.makeText(PhoneVerificationFragment.this.getActivity(), R.string.server_unstable_error_check_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponseSuccess(Call call, Response response) {
               if (!PhoneVerificationFragment.this.isAdded()) {
                  return;
               }

               // On this path the dialog is closed before the body is examined, so an empty body
               // or a server error still clears it.
               Log.v(TAG, "response = " + response.toString());
               LoadingDialog.dismissLoading();
               SendPhoneVerificationResponse sendPhoneVerificationReponse = (SendPhoneVerificationResponse)response.body();
               if (sendPhoneVerificationReponse == null) {
                  return;
               }

               String errorMsg = sendPhoneVerificationReponse.getErrorMsg();
               if (errorMsg != null) {
                  Toast.makeText(PhoneVerificationFragment.this.getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                  return;
               }

               // Re-reads the current inputs to build every form of the number the next screen
               // needs.
               String code = PhoneVerificationFragment.this.countryCodeSpinner.getSelectedCountryNameCode();
               String number = PhoneVerificationFragment.this.phoneInput.getText().toString();
               String userName = WelnenixUtility.getParseUserName(code, number);
               String phoneNumber = WelnenixUtility.getCountryPhoneNumber(code, number);
               String nationalNumber = WelnenixUtility.getNationalNumber(code, number);
               // The region code is the spinner's country name code in lower case, e.g. "TW"
               // becomes "tw".
               String regionCode = PhoneVerificationFragment.this.countryCodeSpinner.getSelectedCountryNameCode().toLowerCase();
               // The transition is pushed through the host activity, so the cast needs a
               // WelnenixStoreActivity host.
               PhoneVerificationFragment2 fragment = PhoneVerificationFragment2.newInstanceWithNation(userName, phoneNumber, nationalNumber, regionCode);
               ((WelnenixStoreActivity)PhoneVerificationFragment.this.getActivity()).showFragmentAnimated(fragment, R.animator.push_right_in, R.animator.pop_left_out, R.animator.pop_left_in, R.animator.push_right_out, PhoneVerificationFragment2.class.getName());
            }
         });
      }
   }
}
