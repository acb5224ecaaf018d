/*
 * Signs a user in with a phone number or email plus a password, optionally using stored
 * fingerprint-protected credentials, and then asks for a first-login coupon. onCreate restores
 * actionFrom, courseName and isEmailMode. When FingerprintHelper can authenticate and holds stored
 * data, onCreate also starts authentication, and a successful result sends the login at once.
 * Manual logins go through validateLoginInput and performLogin. Both paths enqueue getUserSession
 * with loginCallback. On a valid session, loginCallback records the user, stores credentials for
 * fingerprint use when needed, fires a first_login event handled by couponCallback, and posts a
 * device-token event. couponCallback either finishes the activity or shows the coupon dialog,
 * whose OK button also finishes it.
 */
package app.login;

import fingerprint.FingerprintHelper;

import api.request.EventRequests;
import api.request.LoginRequests;

import app.booking.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.activity.WelnenixStoreActivity;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.Coupon;
import welnenix.com.tw.golfacestore.api.data_class.UserInfo;
import welnenix.com.tw.golfacestore.api.data_class.UserSession;
import welnenix.com.tw.golfacestore.api.response.TriggerSPEventResponse;
import welnenix.com.tw.golfacestore.api.response.UserSessionResponse;
import welnenix.com.tw.golfacestore.custom_view.CountryCodeSpinner;
import welnenix.com.tw.golfacestore.utility.ApiErrorCode;
import welnenix.com.tw.golfacestore.utility.EventBusAction;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;
import welnenix.com.tw.golfacestore.utility.MixpanelUtility;

import java.util.ArrayList;

import api.callback.ApiCallback;

import retrofit2.Call;
import retrofit2.Response;

public class LoginFragment extends Fragment {
  private final static String LOG_TAG = "LoginFragment";
  /**
   * Records where the login was opened from. It is passed on to RegisterPhoneFragment and turned
   * into a page name for the Login tracking event.
   */
  private int actionFrom;
  private String courseName;
  /**
   * Selects phone or email input. It is saved under IS_SWITCH_EMAIL, so a recreated fragment keeps
   * the mode.
   */
  private boolean isEmailMode;
  // UI references.
  private CountryCodeSpinner countryCodeSpinner;
  private LinearLayout phoneLayout;
  private TextInputLayout emailLayout;
  private TextInputEditText phoneInput;
  private TextInputEditText emailInput;
  private TextInputEditText passwordInput;
  private TextView switchModeView; // phone/email 切換

  /**
   * Dispatches on the view id. Register and forgot password push new fragments with the back stack
   * name "back_stack", so pressing back returns here.
   */
  private final View.OnClickListener clickListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      switch (view.getId()) {
        case R.id.buttonRegister: // 註冊
          ((WelnenixStoreActivity) getActivity()).showFragmentWithAnimation(
              RegisterPhoneFragment.newInstance(actionFrom, courseName),
              R.animator.slide_in_left_a,
              R.animator.slide_out_right_a,
              R.animator.slide_in_right,
              R.animator.slide_out_left,
              RegisterPhoneFragment.class.getName(),
              "back_stack");
          break;
        case R.id.buttonSubmit:
          // The login is sent only when the current mode's account is valid and the password is
          // not blank.
          if (validateLoginInput()) {
            performLogin();
          }
          break;
        case R.id.textViewForgotPassword:
          ((WelnenixStoreActivity) getActivity()).showFragmentWithAnimation(ForgotPasswordFragment.newInstance(""),
              R.animator.slide_in_left_a,
              R.animator.slide_out_right_a,
              R.animator.slide_in_right,
              R.animator.slide_out_left,
              ForgotPasswordFragment.class.getName(),
              "back_stack");
          break;
        case R.id.textViewSwitchMode:
          // The layout is updated with the new value before the flag flips, so both end up in the
          // same mode.
          updateMode(!isEmailMode);
          isEmailMode = !isEmailMode;
          break;
        default:
          break;
      }
    }
  };

  /**
   * Created in onCreate. loginCallback also checks it for null before storing credentials.
   */
  private FingerprintHelper fingerprintHelper;
  /**
   * True while the current attempt came from fingerprint data. It stops the credentials from being
   * stored again and adds a success tracking event. performLogin resets it.
   */
  private boolean fingerprintLoggedIn;

  private final FingerprintHelper.AuthResultCallback fingerprintCallback =
      new FingerprintHelper.AuthResultCallback() {
        // Ignores the result unless both values are present. The fields are filled so that
        // loginCallback, which reads them back for the account, sees the stored values, while the
        // request itself uses the stored values directly.
        @Override public void onSuccess(String userName, String rawPassword) {
          if (userName == null) return;
          if (rawPassword == null) return;

          if (isEmailMode) {
            emailInput.setText(userName);
          } else {
            phoneInput.setText(userName);
          }
          passwordInput.setText(rawPassword);
          fingerprintLoggedIn = true;
          // 判斷是否顯示loading
          if (!LoadingDialog.isShowing()) {
            LoadingDialog.showLoading(getActivity().getSupportFragmentManager(), getString(R.string.str_login_in_loading));
          }
          // Skips validateLoginInput and performLogin, so fingerprintLoggedIn stays true when
          // loginCallback runs.
          ApiService.Companion.create(null)
              .getUserSession(LoginRequests.FACTORY.build(userName, rawPassword))
              .enqueue(loginCallback);
        }

        @Override public void onError(String errorString) {
          // Helper errors are shown as given and tracked, and the form stays usable for a manual
          // login.
          Toast.makeText(getActivity(), errorString, Toast.LENGTH_SHORT).show();
          MixpanelUtility.trackAction(getActivity().getApplication(), "Using Fingerprint Login bug Fail");
        }

        @Override public void onCancel() {
          MixpanelUtility.trackAction(getActivity().getApplication(), "Cancel Fingerprint Login");
        }
      };

  /**
   * Shared by manual and fingerprint logins. Each method returns at once if the fragment is no
   * longer added, before it touches the loading dialog or any view.
   */
  private final ApiCallback loginCallback = new ApiCallback() {

    @Override public void onServerError() {
      if (!isAdded()) return;
      LoadingDialog.dismissLoading();
      Toast.makeText(getActivity(), R.string.str_common_error_404_string, Toast.LENGTH_SHORT).show();
    }

    @Override public void onFailure(Call call, Throwable t) {
      if (!isAdded()) return;
      LoadingDialog.dismissLoading();
      Toast.makeText(getActivity(), R.string.str_common_message_connect_api_fail, Toast.LENGTH_SHORT).show();
    }

    @Override public void onResponseSuccess(Call call, Response response) {
      if (!isAdded()) return;
      LoadingDialog.dismissLoading();
      UserSessionResponse r = (UserSessionResponse) response.body();
      if (r == null) {
        Toast.makeText(getActivity(), R.string.str_common_message_connect_api_fail, Toast.LENGTH_SHORT).show();
        return;
      }
      UserSession userSession = r.getResponse();
      // A body without a session maps its status code through ApiErrorCode and falls back to the
      // generic connect message when no text is known.
      if (userSession == null) {
        String errorMsg = ApiErrorCode.getErrorMsg(getActivity(), r.getStatusCode());
        if (errorMsg != null) {
          Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(getActivity(), R.string.str_common_message_connect_api_fail, Toast.LENGTH_SHORT).show();
        }
        return;
      }

      String session = userSession.getSession();
      Log.v(LOG_TAG, "userSession = " + userSession);
      // A session string of five characters or fewer ends the method without further action. For
      // example, a length of 5 stops here and a length of 6 goes on.
      if (session != null && session.length() > 5) {
        UserInfo userInfo = userSession.getUserInfo();

        // Subscribe set user (mixpanel)
        if (userInfo != null) {
          MixpanelUtility.trackPeople(getActivity().getApplication(), userInfo);
        }
        MixpanelAPI.People people = MixpanelUtility.getPeople(getActivity().getApplication());
        if (people != null) {
          people.showNotificationIfAvailable(getActivity());
        }

        // 延遲觸發 login event
        phoneInput.postDelayed(() -> trackLoginEvent(), 50);

        String account;
        if (isEmailMode) {
          account = emailInput.getText().toString();
        } else {
          // In phone mode the account is the username derived from the region and the digits,
          // which matches what performLogin sent.
          account = WelnenixUtility.getParseUserName(countryCodeSpinner.getSelectedCountryNameCode(),
              phoneInput.getText().toString());
        }
        String rawPassword = passwordInput.getText().toString();
        // Set fingerprint login
        if (!fingerprintLoggedIn && fingerprintHelper != null && fingerprintHelper
            .canAuthenticate()) {
          MixpanelUtility.trackAction(getActivity().getApplication(), "Start Setting Fingerprint Login");
          fingerprintHelper.encrypt(account, rawPassword);
        }

        // Session and user info are saved only when user info is present. The coupon request below
        // uses the session either way.
        if (userInfo != null) {
          WelnenixUtility.setParseUserInfo(getActivity(), session, userInfo);
          // ***********************
          // IMPORTANT! Set data for Crashlytics
          // ***********************
          WelnenixUtility.setCrashlyticsUser(account, userInfo.getRealName());
        }
        //取得首次登入的折扣
        ApiService.Companion.create(session).triggerSPEvent(EventRequests.FACTORY.build("first_login", null))
            .enqueue(couponCallback);

        //送出device token
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = settings.edit();
        // Clearing this flag and posting DEVICE_TOKEN_CHANGE on the default EventBus signals that
        // the device token should be sent again for the newly signed-in user.
        editor.putBoolean("IS_Set_Device_Token", false);
        editor.apply();
        EventBus.getDefault().post(new EventBusAction("DEVICE_TOKEN_CHANGE"));
      }
    }

    // Records the Login event with the source page derived from actionFrom, plus a fingerprint
    // success event when that path was used.
    private void trackLoginEvent() {
      if (!isAdded()) return;
      // Track Login event
      String loginAction = MixpanelUtility.getLoginFromPageName(actionFrom);
      MixpanelUtility.trackActionWithData(getActivity().getApplication(), "Login", "login_from", loginAction);
      if (fingerprintLoggedIn) {
        MixpanelUtility.trackAction(getActivity().getApplication(), "Using Fingerprint Login and SUCCESS");
      }
    }
  };

  /**
   * Handles the first_login reply. Status 722 marks the coupon as received in preferences, shows a
   * toast and finishes the activity with RESULT_OK. Any other non-null status shows the failure
   * dialog. A null status reads the coupon list instead.
   */
  private final ApiCallback couponCallback = new ApiCallback() {

    @Override public void onServerError() {
      if (!isAdded()) return;
      LoadingDialog.dismissLoading();
      // A server error only shows a toast and leaves the login screen open, while a transport
      // failure below shows the coupon failure dialog.
      Toast.makeText(getActivity(), R.string.str_common_error_404_string, Toast.LENGTH_SHORT).show();
    }

    @Override public void onFailure(Call call, Throwable t) {
      if (!isAdded()) return;
      LoadingDialog.dismissLoading();
      showCouponResult(false, 0);
    }

    @Override public void onResponseSuccess(Call call, Response response) {
      if (!isAdded()) return;
      LoadingDialog.dismissLoading();
      TriggerSPEventResponse r = (TriggerSPEventResponse) response.body();
      if (r == null) return;
      String statusCode = r.getStatusCode();

      if (statusCode != null) {
        if (statusCode.equals("722")) {
          SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
          SharedPreferences.Editor editor = settings.edit();
          editor.putBoolean("Get_First_Login_Coupon_Success", true);
          editor.apply();
          Toast.makeText(getActivity(), R.string.str_setting_coupon_title,
              Toast.LENGTH_SHORT).show();
          getActivity().setResult(Activity.RESULT_OK);
          getActivity().finish();
          getActivity().overridePendingTransition(R.anim.anim_fade_in_1s, R.anim.anim_fade_out_1s);
        } else {
          showCouponResult(false, 0);
        }
      } else {
        ArrayList<Coupon> couponList = r.getResponse().getCouponList();
        // An empty list shows no dialog. When several coupons come back, only the first one's
        // discount is shown.
        if (couponList.size() > 0) {
          Coupon aCoupon = couponList.get(0);
          int discount = aCoupon.getDiscount();
          showCouponResult(true, discount);
        }
      }
    }
  };

  /**
   * Both values go into the argument bundle, and onCreate reads them only when there is no saved
   * state. ForgotPasswordFragment calls this with 0 and null.
   */
  public static LoginFragment newInstance(int actionFrom, String courseName) {
    LoginFragment fragment = new LoginFragment();
    Bundle args = new Bundle();
    args.putInt("ARG_ACTION_FROM", actionFrom);
    args.putString("ARG_COURSE_NAME", courseName);
    fragment.setArguments(args);
    return fragment;
  }

  public LoginFragment() {
    // Required empty public constructor
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The arguments are read only on first creation. After that the saved bundle wins, and it is
    // also the only place isEmailMode is restored from.
    if (savedInstanceState == null) {
      actionFrom = getArguments().getInt("ARG_ACTION_FROM");
      courseName = getArguments().getString("ARG_COURSE_NAME", null);
    } else {
      actionFrom = savedInstanceState.getInt("ARG_ACTION_FROM");
      courseName = savedInstanceState.getString("ARG_COURSE_NAME");
      isEmailMode = savedInstanceState.getBoolean("IS_SWITCH_EMAIL");
    }
    // Authentication starts only when the helper can authenticate and already holds stored
    // credentials. A recreated fragment starts it again.
    fingerprintHelper = FingerprintHelper.Factory.create(getActivity());
    if (fingerprintHelper.canAuthenticate() && fingerprintHelper.hasStoredData()) {
      MixpanelUtility.trackAction(getActivity().getApplication(), "Using Fingerprint Login");
      fingerprintHelper.authenticate(fingerprintCallback);
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_login, container, false);
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Writes the same keys that onCreate reads back from the saved bundle.
    outState.putInt("ARG_ACTION_FROM", actionFrom);
    outState.putString("ARG_COURSE_NAME", courseName);
    outState.putBoolean("IS_SWITCH_EMAIL", isEmailMode);
  }

  @Override public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    bindViews(view);
  }

  private void bindViews(View view) {
    ((AppCompatButton) view.findViewById(R.id.buttonSubmit)).setOnClickListener(clickListener);
    switchModeView = view.findViewById(R.id.textViewSwitchMode);
    switchModeView.setOnClickListener(clickListener);
    // 忘記密碼 / 註冊
    TextView forgotPwdButton = view.findViewById(R.id.textViewForgotPassword);
    TextView registerButton = view.findViewById(R.id.buttonRegister);
    forgotPwdButton.setOnClickListener(clickListener);
    registerButton.setOnClickListener(clickListener);
    phoneInput = view.findViewById(R.id.etPhoneNumber);
    passwordInput = view.findViewById(R.id.etPassword);
    // The keyboard's done action on the password field submits the form the same way the submit
    // button does.
    passwordInput.setOnEditorActionListener(
        (TextView v, int actionId, KeyEvent event) -> onEditorAction(v, actionId, event));
    emailInput = view.findViewById(R.id.etEmail);
    phoneLayout = view.findViewById(R.id.llPhone);
    emailLayout = view.findViewById(R.id.tilEmail);
    updateMode(isEmailMode);
    countryCodeSpinner = view.findViewById(R.id.ccSpinnerCountry);
  }

  /**
   * Returns true for every action, so the keyboard's default handling never runs, even for actions
   * other than done.
   */
  private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      WelnenixUtility.hideSoftKeyboard(getActivity(), passwordInput);
      if (validateLoginInput()) {
        performLogin();
      }
    }

    return true;
  }

  /**
   * Checks the account for the current mode first and stops at the first failure, so a password
   * error appears only once the account is valid.
   */
  private boolean validateLoginInput() {
    String account;
    if (isEmailMode) {
      account = emailInput.getText().toString();
    } else {
      account = phoneInput.getText().toString();
    }
    if (isEmailMode) {
      if (!WelnenixUtility.isValidEmail(account)) {
        emailInput.setError(getString(R.string.str_common_error_invalid_email));
        return false;
      } else {
        emailInput.setError(null);
      }
    } else {
      if (!WelnenixUtility.isValidPhoneNumber(account,
          countryCodeSpinner.getSelectedCountryNameCode())) {
        phoneInput.setError(getString(R.string.str_common_error_invalid_phone));
        return false;
      } else {
        phoneInput.setError(null);
      }
    }

    // 密碼欄位驗證
    String password = passwordInput.getText().toString().trim();

    // The password passes if anything other than whitespace remains after trimming. For example, "
    // " fails and " a " passes.
    if (password.isEmpty()) {
      passwordInput.setError(getString(R.string.str_common_error_invalid_password));
      return false;
    }
    return true;
  }

  /**
   * In phone mode the account is converted to a username from the region and the digits. The
   * password is sent exactly as typed, without trimming.
   */
  private void performLogin() {
    String account;
    if (isEmailMode) {
      account = emailInput.getText().toString();
    } else {
      account = WelnenixUtility.getParseUserName(countryCodeSpinner.getSelectedCountryNameCode(),
          phoneInput.getText().toString());
    }
    String password = passwordInput.getText().toString();
    // A manual login stores its credentials again, also after a failed fingerprint login.
    fingerprintLoggedIn = false;
    // 判斷是否顯示loading
    if (!LoadingDialog.isShowing()) {
      LoadingDialog.showLoading(getActivity().getSupportFragmentManager(), getString(R.string.str_login_in_loading));
    }
    WelnenixUtility.hideSoftKeyboard(getActivity());
    ApiService.Companion.create(null)
        .getUserSession(LoginRequests.FACTORY.build(account, password))
        .enqueue(loginCallback);
  }

  /**
   * After the coupon dialog, ends the login activity with RESULT_OK, just as the status 722 path
   * in couponCallback does.
   */
  private void onDialogOk(DialogInterface dialog, int id) {
    LoadingDialog.dismissLoading();
    getActivity().setResult(Activity.RESULT_OK);
    getActivity().finish();
    getActivity().overridePendingTransition(R.anim.anim_fade_in_1s, R.anim.anim_fade_out_1s);
  }

  /**
   * The dialog is shown before its views are filled. It uses the inflated parentView, so filling
   * that view afterwards still updates the visible dialog. layoutDone is hidden in both cases.
   */
  private void showCouponResult(boolean isSuccess, int discount) {
    LayoutInflater inflater = LayoutInflater.from(getActivity());
    int couponDialogView = R.layout.view_coupon_alert_dialog;
    View parentView = inflater.inflate(couponDialogView, null);
    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
    dialog.setTitle(R.string.str_setting_coupon_title);
    dialog.setView(parentView);
    dialog.setCancelable(false);
    dialog.setPositiveButton(R.string.str_common_btn_ok, (d, id) -> onDialogOk(d, id));
    dialog.show();

    TextView textViewMessage = parentView.findViewById(R.id.textViewMessage);
    TextView textViewCoupon = parentView.findViewById(R.id.textViewCoupon);

    if (isSuccess) {
      textViewMessage.setCompoundDrawablesWithIntrinsicBounds(
          ContextCompat.getDrawable(getActivity(), R.drawable.ic_coupon), null, null, null);
      // getLocaleCurrencyFormat turns the integer discount into the text placed into the success
      // format string.
      Object[] args = new Object[]{ WelnenixUtility.getLocaleCurrencyFormat(discount)};
      String message = String.format(getString(R.string.str_setting_coupon_success), args);
      textViewCoupon.setText(message);
    } else {
      textViewMessage.setCompoundDrawablesWithIntrinsicBounds(
          ContextCompat.getDrawable(getActivity(), R.drawable.ic_fail), null, null, null);
      // Failure swaps the icon and replaces both texts, whereas success keeps the layout's own
      // message text.
      textViewMessage.setText(R.string.str_setting_coupon_fail);
      textViewCoupon.setText(R.string.str_setting_coupon_fail_hint);
    }
    parentView.findViewById(R.id.layoutDone).setVisibility(View.GONE);
  }

  /**
   * Shows exactly one of the phone and email layouts and sets the switch text to name the other
   * mode.
   */
  private void updateMode(boolean isEmail) {
    if (isEmail) {
      phoneLayout.setVisibility(View.GONE);
      emailLayout.setVisibility(View.VISIBLE);
      switchModeView.setText(R.string.str_common_switch_phone);
    } else {
      phoneLayout.setVisibility(View.VISIBLE);
      emailLayout.setVisibility(View.GONE);
      switchModeView.setText(R.string.str_common_switch_email);
    }
  }
}
