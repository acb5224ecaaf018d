/*
 * Drives the screen where a user types a four-digit SMS code, in one of three modes chosen by the
 * factory method that built it: registration, a phone change from settings, or a phone change that
 * also sends a nation number and region code. The mode and its inputs travel in the argument
 * bundle, are copied into fields in onCreate and are written back in onSaveInstanceState, so a
 * recreated fragment keeps them. Submitting validates the code through the API, and on success the
 * mode decides the next step: a password setup fragment, or the change-number call followed by a
 * closing dialog. A shared five-minute CountDownTimer, started in onCreate and by each resend,
 * blocks resending while it runs; its field is null exactly when no countdown is active.
 */
package app.login;

import api.callback.ApiCallback;
import api.request.PhoneCodeRequests;
import api.request.PhoneRegistrationRequests;
import api.request.VerificationRequests;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

import app.booking.LoadingDialog;
import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.activity.WelnenixStoreActivity;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.response.ChangePhoneNumberResponse;
import welnenix.com.tw.golfacestore.api.response.ValidatePhoneVerificationResponse;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;
import welnenix.com.tw.golfacestore.utility.MixpanelUtility;

import retrofit2.Call;
import retrofit2.Response;

public class PhoneVerificationFragment2 extends Fragment {

    private static final String TAG = PhoneVerificationFragment2.class.getName();

    /**
     * Bundle keys shared by the factory arguments and the saved instance state, so onCreate can
     * read either source with the same names.
     */
    private static final String ARG_COURSE_NAME = "ARG_COURSE_NAME";
    private static final String ARG_PHONE_NUMBER = "ARG_PHONE_NUMBER";
    private static final String ARG_MD5_PASSWORD = "ARG_MD5_PASSWORD";
    private static final String ARG_REGISTER_FROM = "ARG_REGISTER_FROM";
    private static final String ARG_USERNAME = "ARG_USERNAME";
    private static final String ARG_ACTION_FROM = "ARG_ACTION_FROM";
    private static final String ARG_NATION_NUMBER = "ARG_NATION_NUMBER";
    private static final String ARG_REGION_CODE = "ARG_REGION_CODE";

    /**
     * Mode values stored under ARG_ACTION_FROM; each factory method sets exactly one, and
     * onCreate, onSaveInstanceState, the button label and the submit result all switch on it.
     */
    public static final int ACTION_FROM_REGISTER = 1;
    public static final int ACTION_FROM_SETTING = 2;
    public static final int ACTION_FROM_SETTING_PARSE = 3;

    /**
     * One listener serves both the submit button and the resend label; onSubmitOrResendClick tells
     * them apart by view id.
     */
    private final View.OnClickListener clickListener = this::onSubmitOrResendClick;
    /**
     * Only afterTextChanged does work, and it reads codeInput directly instead of the Editable it
     * is given; the watcher is attached only to codeInput in initViews, so both hold the same
     * text.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // submit is only enabled for a complete 4-digit code
            if(codeInput.getText().toString().length() == 4){
                submitButton.setEnabled(true);
                submitButton.setTextColor(Color.WHITE);
            }else{
                // Disabled look is white at alpha 0x80, the same colour initViews sets, so the
                // button looks the same before any typing and after a digit is deleted.
                submitButton.setEnabled(false);
                submitButton.setTextColor(0x80FFFFFF);
            }
        }
    };

    /**
     * Assigned in initViews; the watcher and the submit path dereference them, so they can only be
     * used once the view exists.
     */
    private TextInputEditText codeInput;
    private AppCompatButton submitButton;

    /**
     * Filled in onCreate from arguments or saved state, and only the fields of the current mode
     * are set: nationNumber and regionCode stay null outside ACTION_FROM_SETTING_PARSE, and
     * registerFrom reads back as 0 when no value was put.
     */
    private String phoneNumber;
    private String nationNumber;
    private String regionCode;
    private String md5Password;
    private String username;
    private int   registerFrom;
    private String  courseName;
    private int   actionFrom;

    /**
     * resendView shows the countdown; countDownTimer doubles as the running flag that
     * resendVerification checks.
     */
    private TextView resendView;
    private CountDownTimer countDownTimer;

    /**
     * Binds the layout: greets the user by name, hides the delete view, sets up the disabled
     * submit button with its mode-dependent label, wires the resend label and focuses the code
     * field with the soft keyboard raised.
     */
    private void initViews(View layout) {
        TextView greetingTextView = (TextView) layout.findViewById(R.id.tv_name);
        greetingTextView.setText(String.format(getString(R.string.welnenix_string_hello_n), username));

        View delete = layout.findViewById(R.id.vgV_delete);
        delete.setVisibility(View.GONE);

        submitButton = (AppCompatButton) layout.findViewById(R.id.tvSubmit);
        submitButton.setEnabled(false);
        submitButton.setTextColor(0x80FFFFFF);
        submitButton.setOnClickListener(clickListener);
        // Only ACTION_FROM_SETTING_PARSE, which ends in a number change, gets the change-number
        // label; the other two modes use the set-now label.
        if (actionFrom == ACTION_FROM_SETTING_PARSE){
            submitButton.setText(R.string.vertification_change_phone_number_button);
        } else {
            submitButton.setText(R.string.set_now);
        }

        final TextView resendTextView = layout.findViewById(R.id.tv_resend_code);
        resendTextView.setOnClickListener(clickListener);

        codeInput = layout.findViewById(R.id.input_code);
        codeInput.addTextChangedListener(textWatcher);
        codeInput.requestFocus();
        WelnenixUtility.showSoftKeyboard(getActivity());

        resendView = resendTextView;
    }

    private void onSubmitOrResendClick(final View clickView) {
        switch (clickView.getId()) {
            case R.id.tvSubmit:
                submitVerificationCode();
                break;
            case R.id.tv_resend_code:
                resendVerification();
                break;
        }
    }

    /**
     * Positive button of the success dialog closes the hosting activity; overridePendingTransition
     * follows finish so the fade animations apply to that exit.
     */
    private void onFinishDialogConfirm(final DialogInterface dialog, final int which) {
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Settings mode needs only username and phone number, because an accepted code goes straight
     * to the phone password setup screen with the code typed.
     */
    public static PhoneVerificationFragment2 newInstanceWithPhone(@NonNull final String username, @NonNull final String phoneNumber) {
        PhoneVerificationFragment2 fragment = new PhoneVerificationFragment2();
        Bundle args = new Bundle();
        args.putInt(ARG_ACTION_FROM, ACTION_FROM_SETTING);
        args.putString(ARG_USERNAME, username);
        args.putString(ARG_PHONE_NUMBER, phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registration mode also keeps the password value, origin and course name, which the
     * accepted-code branch passes to the new-account screen and to the register tracking calls.
     */
    public static PhoneVerificationFragment2 newInstanceWithPassword(@NonNull final String username, @NonNull final String md5Password,
                                                                     @NonNull final String phoneNumber, final int fromApp, @NonNull final String courseName) {
        PhoneVerificationFragment2 fragment = new PhoneVerificationFragment2();
        Bundle args = new Bundle();
        args.putInt(ARG_ACTION_FROM, ACTION_FROM_REGISTER);
        args.putString(ARG_USERNAME, username);
        args.putString(ARG_MD5_PASSWORD, md5Password);
        args.putString(ARG_PHONE_NUMBER, phoneNumber);
        args.putInt(ARG_REGISTER_FROM, fromApp);
        args.putString(ARG_COURSE_NAME, courseName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Nation mode keeps nation number and region code, which changePhoneNumber2 sends with the
     * phone number after the code is accepted.
     */
    public static PhoneVerificationFragment2 newInstanceWithNation(@NonNull final String username,
                                                                     @NonNull final String phoneNumber, @NonNull final String nationNumber, @NonNull final String regionCode) {
        PhoneVerificationFragment2 fragment = new PhoneVerificationFragment2();
        Bundle args = new Bundle();
        args.putInt(ARG_ACTION_FROM, ACTION_FROM_SETTING_PARSE);
        args.putString(ARG_USERNAME, username);
        args.putString(ARG_PHONE_NUMBER, phoneNumber);
        args.putString(ARG_NATION_NUMBER, nationNumber);
        args.putString(ARG_REGION_CODE, regionCode);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Requests a fresh SMS code. It does nothing while a countdown runs, and needs a non-empty
     * username and phone number; in ACTION_FROM_SETTING_PARSE the username comes from the
     * preference key Parse_User_Name with an empty default, so a missing key fails the check and
     * shows the busy toast.
     */
    private void resendVerification() {

        // count not null means is counting down
        if (countDownTimer != null) {
            return;
        }

        String usernameToSend = username;
        if (actionFrom == ACTION_FROM_SETTING_PARSE){
            usernameToSend = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("Parse_User_Name","");
        }

        // check data
        if (TextUtils.isEmpty(usernameToSend) || TextUtils.isEmpty(phoneNumber)) {
            Log.e(TAG, "Cannot resend phone verification without username or phone number.");
            Toast.makeText(getActivity(), R.string.welnenix_string_opss_service_is_busy, Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The countdown starts before the request is sent; a rejected send stops it again.
            startCountDown();
            LoadingDialog.showLoading(getActivity().getSupportFragmentManager());
        }

        // The API client is created with a null session here, unlike changePhoneNumber2, which
        // passes the stored session token.
        ApiService.Companion.create(null).sendPhoneVerification(PhoneCodeRequests.FACTORY.build(usernameToSend, phoneNumber))
                .enqueue(new ApiCallback() {
                    @Override
                    public void onServerError() {

                        // fragment no longer attached to activity
                        if (!isAdded()) {
                            return;
                        }

                        // A server error stops the countdown and resets the label to its plain
                        // text, so the user can tap resend again at once.
                        LoadingDialog.dismissLoading();
                        cancelCountDown();
                        resendView.setText(getString(R.string.welnenix_string_start_automatically));
                        Toast.makeText(getActivity(), R.string.welnenix_string_opss_service_is_busy, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onFailure(final Call call, final Throwable t) {

                        // fragment no longer attached to activity
                        if (!isAdded()) {
                            return;
                        }

                        // A network failure only dismisses the loading dialog; the countdown
                        // started above keeps running, so resending stays blocked until it ends.
                        LoadingDialog.dismissLoading();
                    }

                    @Override
                    public void onResponseSuccess(final Call call, final Response response) {

                        // fragment no longer attached to activity
                        if (!isAdded()) {
                            return;
                        }

                        // The raw response is only logged.
                        Log.v(TAG, "response = " + response.toString());
                        LoadingDialog.dismissLoading();
                    }
                });


    }

    /**
     * Sends the typed code for validation and, when the response carries no error message, moves
     * on according to the mode.
     */
    private void submitVerificationCode() {

        // Shows loading only when it is not already up, so a repeated tap before the reply does
        // not call showLoading a second time.
        if (!LoadingDialog.isShowing()) {
            LoadingDialog.showLoading(getActivity().getSupportFragmentManager());
        }
        WelnenixUtility.hideSoftKeyboard(getActivity());

        // Same username choice as resendVerification: the preference value in
        // ACTION_FROM_SETTING_PARSE, otherwise the field.
        String userToVerify = username;
        if (actionFrom == ACTION_FROM_SETTING_PARSE) {
            userToVerify = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("Parse_User_Name", "");
        }

        ApiService.Companion.create(null).validatePhoneVerification(VerificationRequests.FACTORY.build(userToVerify, codeInput.getText().toString()))
                .enqueue(new ApiCallback() {
                    @Override
                    public void onServerError() {

                        // fragment no longer attached to activity
                        if (!isAdded()) {
                            return;
                        }

                        LoadingDialog.dismissLoading();
                        Toast.makeText(getActivity(), R.string.welnenix_string_send_sms_successfully, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(final Call call, final Throwable t) {

                        // fragment no longer attached to activity
                        if (!isAdded()) {
                            return;
                        }

                        LoadingDialog.dismissLoading();
                        Toast.makeText(getActivity(), R.string.welnenix_string_opss_service_is_busy, Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onResponseSuccess(final Call call, final Response response) {

                        // fragment no longer attached to activity
                        if (!isAdded()) {
                            return;
                        }

                        LoadingDialog.dismissLoading();
                        Log.v(TAG, "response = " + response);


                        // A missing body ends the flow after the loading dialog is gone, leaving
                        // the screen as it is.
                        final ValidatePhoneVerificationResponse verifyResponse =
                                (ValidatePhoneVerificationResponse) response.body();

                        if (verifyResponse == null) {
                            return;
                        }

                        // A non-null error message means the code was rejected: it is shown as a
                        // toast and, in registration mode, tracked with the result false; nothing
                        // navigates.
                        final String errMsg = verifyResponse.getErrorMsg();
                        if (errMsg != null) {
                            Log.e(TAG, "errorMsg = " + errMsg);
                            Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
                            if (PhoneVerificationFragment2.this.getActionFrom() == ACTION_FROM_REGISTER) {
                                MixpanelUtility.trackRegisterAction(getActivity().getApplication(), "Register - Enter Validation Code", "false", registerFrom, courseName, null, null);
                            }

                            return;
                        }


                        // Accepted code: registration opens the new-account password screen and
                        // tracks true, settings opens the phone password screen with the code, and
                        // the nation mode calls changePhoneNumber2. The first two use the same
                        // zoom animations and pass the PasswordSetupFragment class name to
                        // showFragmentAnimated.
                        String phoneCode;
                        switch (PhoneVerificationFragment2.this.getActionFrom()) {
                            case ACTION_FROM_REGISTER:

                                Fragment fragment = PasswordSetupFragment.newAccountInstance(username, md5Password, registerFrom, courseName);
                                ((WelnenixStoreActivity) getActivity()).showFragmentAnimated(fragment,
                                        R.animator.fragment_zoom_enter,
                                        R.animator.fragment_zoom_exit,
                                        R.animator.fragment_zoom_pop_enter,
                                        R.animator.fragment_zoom_pop_exit,
                                        PasswordSetupFragment.class.getName());

                                MixpanelUtility.trackRegisterAction(getActivity().getApplication(), "Register - Enter Validation Code", "true", registerFrom, courseName, null, null);

                                break;
                            case ACTION_FROM_SETTING:
                                // The code is read from the field again at the moment the response
                                // arrives, not from the value that was sent.
                                phoneCode = codeInput.getText().toString();
                                fragment = PasswordSetupFragment.newPhoneInstance("Phone", phoneNumber, phoneCode);
                                ((WelnenixStoreActivity) getActivity()).showFragmentAnimated(fragment,
                                        R.animator.fragment_zoom_enter,
                                        R.animator.fragment_zoom_exit,
                                        R.animator.fragment_zoom_pop_enter,
                                        R.animator.fragment_zoom_pop_exit,
                                        PasswordSetupFragment.class.getName());
                                break;
                            case ACTION_FROM_SETTING_PARSE:
                                PhoneVerificationFragment2.this.changePhoneNumber2();
                                break;
                        }
                    }
                });
    }

    /**
     * Second request of the nation mode, run only after the code is accepted: sends username,
     * phone, nation number and region code with the stored session token, and on a reply without
     * an error message updates the stored account through changeParseAccount before showing the
     * finish dialog.
     */
    private void changePhoneNumber2() {
        final String sessionToken = WelnenixUtility.getUserSession(getActivity());
        ApiService.Companion.create(sessionToken).changePhoneNumber(PhoneRegistrationRequests.FACTORY.build(username, phoneNumber, nationNumber, regionCode))
                .enqueue(new ApiCallback() {
                    @Override
                    public void onServerError() {

                        // fragment no longer attached to activity
                        if (!isAdded()) {
                            return;
                        }

                        LoadingDialog.dismissLoading();
                        Toast.makeText(getActivity(), R.string.welnenix_string_send_sms_successfully, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(final Call call, final Throwable t) {

                        // fragment no longer attached to activity
                        if (!isAdded()) {
                            return;
                        }

                        LoadingDialog.dismissLoading();
                        Toast.makeText(getActivity(), R.string.welnenix_string_opss_service_is_busy, Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onResponseSuccess(final Call call, final Response response) {

                        // fragment no longer attached to activity
                        if (!isAdded()) {
                            return;
                        }

                        LoadingDialog.dismissLoading();

                        final ChangePhoneNumberResponse numberResponse =
                                (ChangePhoneNumberResponse) response.body();

                        if (numberResponse == null) {
                            return;
                        }

                        // An error message is only shown; the user stays on this screen and can
                        // submit again.
                        final String errorMsg = numberResponse.getErrorMsg();
                        if (errorMsg != null) {
                            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                        } else {
                            Log.v(TAG, "response = " + response.toString());
                            WelnenixUtility.changeParseAccount(getActivity(), username, phoneNumber);

                            PhoneVerificationFragment2.this.showFinishDialog();
                        }
                    }
                });
    }

    /**
     * Read by the response callbacks to branch on the mode.
     */
    public int getActionFrom() {
        return actionFrom;
    }

    /**
     * Restarts the resend lock; any running timer is cancelled first, so only one ticks on the
     * label. The total is 5 * 60 * 1000 = 300000 ms with a tick every 1000 ms, so the label counts
     * seconds down from about 300.
     */
    private void startCountDown() {
        cancelCountDown();

        final long totalTimeMillis = 5 * 60 * 1000;
        countDownTimer = new CountDownTimer(totalTimeMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the milliseconds, so 125400 ms left shows (125).
                resendView.setText(getString(R.string.welnenix_string_start_automatically) + "(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                resendView.setText(getString(R.string.welnenix_string_start_automatically));
                // Clearing the field on finish is what lets resendVerification send again.
                countDownTimer = null;
            }
        }.start();
    }

    /**
     * Works when no timer exists; the field is nulled either way, so a later resend is not blocked
     * by a stale reference.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }

    /**
     * Success message for the nation mode with the new number formatted in. It cannot be
     * cancelled, so the only way out is the positive button, which finishes the activity.
     */
    private void showFinishDialog() {
        String message = String.format(getString(R.string.welnenix_message_phone_number_change_successfully), phoneNumber);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.welnenix_string_hint);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.resign, this::onFinishDialogConfirm);

        builder.show();
    }
    
    /**
     * Reads the mode and its inputs from the saved state when the fragment is recreated, otherwise
     * from the factory arguments; both use the same keys, so the two branches fill the same
     * fields. The countdown starts here, so resending is locked for five minutes after every
     * creation.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            registerFrom = getArguments().getInt(ARG_REGISTER_FROM);
            courseName = getArguments().getString(ARG_COURSE_NAME);
            username = getArguments().getString(ARG_USERNAME);
            actionFrom = getArguments().getInt(ARG_ACTION_FROM);
            switch (actionFrom) {
                case ACTION_FROM_REGISTER:
                    md5Password = getArguments().getString(ARG_MD5_PASSWORD);
                    phoneNumber = getArguments().getString(ARG_PHONE_NUMBER);
                    break;
                case ACTION_FROM_SETTING:
                    phoneNumber = getArguments().getString(ARG_PHONE_NUMBER);
                    break;
                case ACTION_FROM_SETTING_PARSE:
                    phoneNumber = getArguments().getString(ARG_PHONE_NUMBER);
                    nationNumber = getArguments().getString(ARG_NATION_NUMBER);
                    regionCode = getArguments().getString(ARG_REGION_CODE);
                    break;
            }
        } else {
            registerFrom = savedInstanceState.getInt(ARG_REGISTER_FROM);
            courseName = savedInstanceState.getString(ARG_COURSE_NAME);
            username = savedInstanceState.getString(ARG_USERNAME);
            actionFrom = savedInstanceState.getInt(ARG_ACTION_FROM);
            switch (actionFrom) {
                case ACTION_FROM_REGISTER:
                    md5Password = savedInstanceState.getString(ARG_MD5_PASSWORD);
                    phoneNumber = savedInstanceState.getString(ARG_PHONE_NUMBER);
                    break;
                case ACTION_FROM_SETTING:
                    phoneNumber = savedInstanceState.getString(ARG_PHONE_NUMBER);
                    break;
                case ACTION_FROM_SETTING_PARSE:
                    phoneNumber = savedInstanceState.getString(ARG_PHONE_NUMBER);
                    nationNumber = savedInstanceState.getString(ARG_NATION_NUMBER);
                    regionCode = savedInstanceState.getString(ARG_REGION_CODE);
                    break;
            }
        }
        startCountDown();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_phone_verification2, container, false);
    }

    /**
     * The timer is cancelled so it stops updating resendView once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // stop timer
        cancelCountDown();
    }

    /**
     * Writes back only the keys the mode uses, mirroring the switch in onCreate; registerFrom,
     * courseName, username and the mode are written in every mode.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_REGISTER_FROM, registerFrom);
        outState.putString(ARG_COURSE_NAME, courseName);
        outState.putString(ARG_USERNAME, username);
        outState.putInt(ARG_ACTION_FROM, actionFrom);
        switch (actionFrom){
            case ACTION_FROM_REGISTER:
                outState.putString(ARG_MD5_PASSWORD, md5Password);
                outState.putString(ARG_PHONE_NUMBER, phoneNumber);
                break;
            case ACTION_FROM_SETTING:
                outState.putString(ARG_PHONE_NUMBER, phoneNumber);
                break;
            case ACTION_FROM_SETTING_PARSE:
                outState.putString(ARG_PHONE_NUMBER, phoneNumber);
                outState.putString(ARG_NATION_NUMBER, nationNumber);
                outState.putString(ARG_REGION_CODE, regionCode);
                break;
        }
    }

    /**
     * Views are bound here, after onCreateView has returned the inflated layout.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

    }
}
