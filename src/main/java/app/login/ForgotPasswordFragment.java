/*
 * Lets a user ask for a password reset by email or by phone number, then sends them to the next
 * screen. A single click listener drives the flow: the next button runs validateInput and, only
 * when that passes, sendForgotPasswordRequest, which shows the shared LoadingDialog, builds an
 * AccountRequest for the current mode and enqueues it. The isEmailMode flag is the shared state.
 * It picks which input layout is visible, which field is validated and sent, and whether a
 * successful reply opens the reset dialog or pushes PhoneVerificationFragment2 with the parsed
 * phone values.
 */
package app.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;

import app.booking.LoadingDialog;
import api.request.AccountRequests;
import api.callback.ApiCallback;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.activity.WelnenixStoreActivity;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.AccountRequest;
import welnenix.com.tw.golfacestore.api.response.ForgotPasswordResponse;
import welnenix.com.tw.golfacestore.custom_view.CountryCodeSpinner;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import retrofit2.Call;
import retrofit2.Response;

public class ForgotPasswordFragment extends Fragment {
    private final static String LOG_TAG = "ForgotPasswordFragment";
    /**
     * Starts false, so the phone layout shows first. It decides both the visible inputs and the
     * request type.
     */
    private boolean isEmailMode;

    // UI references.
    private CountryCodeSpinner countryCodeSpinner;
    private LinearLayout phoneLayout;
    private TextInputLayout emailLayout;
    private TextInputEditText phoneInput;
    private TextInputEditText emailInput;
    private TextView switchModeView;

    /**
     * One listener serves the back, next and mode-switch views and dispatches on the view id. Ids
     * not listed fall through and do nothing.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.buttonNext:
                    if (validateInput()) {
                        sendForgotPasswordRequest();
                    }
                    break;
                case R.id.buttonBack:
                    // Returns to the previous fragment on the activity's back stack instead of
                    // finishing the activity.
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
                case R.id.textViewSwitchMode:
                    // updateMode gets the new mode before the flag flips, so layout and flag agree
                    // once both lines have run. For example, false leads to updateMode(true),
                    // which shows the email field, and then isEmailMode becomes true.
                    updateMode(!isEmailMode);
                    isEmailMode = !isEmailMode;
                    break;
            }
        }
    };

    /**
     * Only logs the chosen country. The selected code is read again from countryCodeSpinner at
     * validation and request time, so nothing is cached here.
     */
    private final CountryCodePicker.OnCountryChangeListener countryChangeListener =
            new CountryCodePicker.OnCountryChangeListener() {
                @Override
                public void onCountrySelected() {
                    String name = countryCodeSpinner.getSelectedCountryName();
                    String countryNameCode = countryCodeSpinner.getSelectedCountryNameCode();
                    int code = countryCodeSpinner.getSelectedCountryCodeAsInt();
                    String plus = countryCodeSpinner.getSelectedCountryCodeWithPlus();
                    Log.v(LOG_TAG, "name = " + name + " , countryNameCode = " + countryNameCode + " , code = " + code + " , plus = " + plus);
                }
            };

    /**
     * Stores the given string under "ARG" in the argument bundle so the framework keeps it across
     * recreation. LoginFragment passes an empty string.
     */
    public static ForgotPasswordFragment newInstance(String intent_back) {
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        Bundle args = new Bundle();
        args.putString("ARG", intent_back);
        fragment.setArguments(args);
        return fragment;
    }

    public ForgotPasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * Checks only the field for the current mode and returns false at the first invalid value,
     * setting an error and focusing the field. A phone number's validity depends on the country
     * chosen in countryCodeSpinner, so the same digits can pass for one region and fail for
     * another.
     */
    private boolean validateInput() {
        if (isEmailMode) {
            if (!WelnenixUtility.isValidEmail(emailInput.getText().toString())) {
                emailInput.setError(getString(R.string.str_common_error_invalid_email));
                emailInput.requestFocus();
                return false;
            }
        } else {
            if (WelnenixUtility.isValidPhoneNumber(phoneInput.getText().toString(), countryCodeSpinner.getSelectedCountryNameCode())) {
                // A valid number clears any error left from an earlier attempt before the request
                // is sent.
                phoneInput.setError(null);
                phoneInput.clearFocus();
            } else {
                phoneInput.setError(getString(R.string.str_common_error_invalid_phone));
                phoneInput.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Every callback path that passes the isAdded check dismisses the loading dialog shown here.
     */
    private void sendForgotPasswordRequest() {
        // 判斷是否顯示loading
        if (!LoadingDialog.isShowing()) {
            LoadingDialog.showLoading(getActivity().getSupportFragmentManager());
        }

        AccountRequest request = new AccountRequest();
        if (isEmailMode) {
            // Email mode sends only the type and the address. Phone mode sends a username and a
            // phone number, both derived by WelnenixUtility from the selected region code and the
            // typed digits.
            request.setType("Email");
            request.setEmail(emailInput.getText().toString());
        } else {
            request.setType("Phone");
            request.setUsername(WelnenixUtility.getParseUserName(countryCodeSpinner.getSelectedCountryNameCode(), phoneInput.getText().toString()));
            request.setPhoneNumber(WelnenixUtility.getCountryPhoneNumber(countryCodeSpinner.getSelectedCountryNameCode(), phoneInput.getText().toString()));
        }
        WelnenixUtility.hideSoftKeyboard(getActivity());
        // Built with a null argument, as the login flow also does before a session exists. The
        // call runs asynchronously and its result arrives in the ApiCallback methods below.
        ApiService.Companion.create(null).forgotPassword(AccountRequests.FACTORY.build(request))
                .enqueue(new ApiCallback() {
                    @Override
                    public void onServerError() {
                        // Each callback returns at once when isAdded() is false, before touching the
                        // loading dialog or any view. Keep this check first.
                        if (!isAdded()) return;
                        LoadingDialog.dismissLoading();
                        // Server errors and transport failures use different messages, so the user
                        // can tell them apart.
                        Toast.makeText(getActivity(), R.string.str_common_error_404_string, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        if (!isAdded()) return;
                        LoadingDialog.dismissLoading();
                        Toast.makeText(getActivity(), R.string.str_common_message_connect_api_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponseSuccess(Call call, Response response) {
                        if (!isAdded()) return;
                        LoadingDialog.dismissLoading();
                        Log.v(LOG_TAG, "response = " + response.toString());
                        ForgotPasswordResponse r = (ForgotPasswordResponse) response.body();
                        // A null body ends the flow without a message, after the loading dialog
                        // has already been dismissed.
                        if (r == null) return;
                        String errorMsg = r.getErrorMsg();
                        // A non-null error message from the server is shown as it is, and the user
                        // stays on this screen to try again.
                        if (errorMsg != null) {
                            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                        } else {
                            if (isEmailMode) {
                                showResetDialog();
                            } else {
                                // The phone values are recomputed from the current inputs with the
                                // same helpers used for the request. They match what was sent as
                                // long as the inputs were not changed while the call was in
                                // flight.
                                PhoneVerificationFragment2 phoneVerificationFragment2 = PhoneVerificationFragment2.newInstanceWithPhone(
                                        WelnenixUtility.getParseUserName(countryCodeSpinner.getSelectedCountryNameCode(), phoneInput.getText().toString()),
                                        WelnenixUtility.getCountryPhoneNumber(countryCodeSpinner.getSelectedCountryNameCode(), phoneInput.getText().toString()));
                                ((WelnenixStoreActivity) getActivity()).showFragmentAnimated(phoneVerificationFragment2, R.animator.slide_in_left_a, R.animator.slide_out_right_a,
                                        R.animator.slide_in_right, R.animator.slide_out_left, PhoneVerificationFragment2.class.getName());
                            }
                        }
                    }
                });
    }

    /**
     * Must run before any click handling or updateMode call, because every view field is assigned
     * here. The last line syncs the layout with isEmailMode.
     */
    private void bindViews(View view) {
        view.findViewById(R.id.buttonBack).setOnClickListener(clickListener);
        countryCodeSpinner = view.findViewById(R.id.ccSpinnerCountry);
        countryCodeSpinner.setOnCountryChangeListener(countryChangeListener);
        TextView t = view.findViewById(R.id.textViewHeader);
        t.setText(R.string.str_s_title_forgot_password);
        AppCompatButton buttonSubmit = view.findViewById(R.id.buttonNext);
        buttonSubmit.setOnClickListener(clickListener);
        switchModeView = view.findViewById(R.id.textViewSwitchMode);
        switchModeView.setOnClickListener(clickListener);
        phoneLayout = view.findViewById(R.id.llPhone);
        emailLayout = view.findViewById(R.id.tilEmail);
        phoneInput = view.findViewById(R.id.etPhoneNumber);
        emailInput = view.findViewById(R.id.etEmail);
        updateMode(isEmailMode);
    }

    /**
     * Puts the entered email address into the reset message's format string. The dialog cannot be
     * cancelled, so its OK button, which opens LoginFragment, is the only way out.
     */
    private void showResetDialog() {
        Object[] args = new Object[]{emailInput.getText().toString()};
        String message = String.format(getString(R.string.str_s_msg_reset_password2), args);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.str_common_alert_title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.str_common_btn_ok, (dialog, id) -> {
            navigateToLogin(dialog, id);
        });
        builder.show();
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

    private void navigateToLogin(DialogInterface dialog, int id) {
        // Opens a fresh LoginFragment with action code 0 and no course name instead of popping the
        // back stack.
        LoginFragment loginFragment = LoginFragment.newInstance(0, null);
        ((WelnenixStoreActivity) getActivity()).showFragmentAnimated(loginFragment, R.animator.slide_in_left_a, R.animator.slide_out_right_a,
                R.animator.slide_in_right, R.animator.slide_out_left, LoginFragment.class.getName());
    }
}
