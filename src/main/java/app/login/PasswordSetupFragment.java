/*
 * Screen where the user types and confirms a new password, then submits it through one of three
 * flows chosen by the ActionType passed to its factory. ACCOUNT logs in with the stored username
 * and md5Password to get a session, sets the password and phone-verified flag with that session,
 * and then opens RegisterPersonalInfoFragment. PHONE_NUMBER resets the password using a phone
 * number and verification code, and UPDATE sets it with the session already stored on the device;
 * both then clear the stored login and show a dialog that leads to LoginFragment. Factories write
 * the arguments, onCreate copies them into fields, and onSaveInstanceState writes the same keys
 * back. submit shows a shared LoadingDialog, and the API callbacks are responsible for dismissing
 * it.
 */
package app.login;

import api.request.LoginRequests;
import api.request.PasswordResetRequest;
import api.request.UserInfoRequests;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import app.booking.LoadingDialog;

import com.google.android.material.textfield.TextInputEditText;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.activity.WelnenixStoreActivity;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.AccountRequest;
import welnenix.com.tw.golfacestore.api.data_class.UserInfo;
import welnenix.com.tw.golfacestore.api.data_class.UserSession;
import welnenix.com.tw.golfacestore.api.response.ResetPasswordResponse;
import welnenix.com.tw.golfacestore.api.response.SetUserInfoResponse;
import welnenix.com.tw.golfacestore.api.response.UserSessionResponse;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import api.callback.ApiCallback;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The host activity must be a WelnenixStoreActivity, because both navigation paths cast
 * getActivity() to it.
 */
public class PasswordSetupFragment extends Fragment {

    // Values stored under ARG_ACTION_FROM
    private interface ActionType {
        /**
         * The values start at 1, so a missing ARG_ACTION_FROM (read as 0) matches no case and
         * every switch below falls to its empty default.
         */
        int ACCOUNT = 1;
        int PHONE_NUMBER = 2;
        int UPDATE = 3;
    }

    /**
     * Only newAccountInstance sets these two keys; the other factories leave registerFrom at 0 and
     * courseName null, but they are still saved for every action.
     */
    private static final String ARG_REGISTER_FROM = "ARG_REGISTER_FROM";
    private static final String ARG_COURSE_NAME = "ARG_COURSE_NAME";

    private static final String ARG_ACTION_FROM = "ARG_ACTION_FROM";

    private static final String ARG_TYPE = "ARG_TYPE";
    private static final String ARG_PHONE_NUMBER = "ARG_PHONE_NUMBER";
    private static final String ARG_VERIFICATION_CODE = "ARG_VERIFICATION_CODE";

    /**
     * Used only by the ACCOUNT flow to request a session.
     */
    private static final String ARG_USERNAME = "ARG_USERNAME";
    private static final String ARG_MD5_PASSWORD = "ARG_MD5_PASSWORD";

    /**
     * Set only when actionFrom is ACCOUNT; null otherwise.
     */
    private String username, md5Password;

    /**
     * Together with verificationCode, set only when actionFrom is PHONE_NUMBER.
     */
    private String verificationType, phoneNumber;
    private String verificationCode;
    private int registerFrom;
    private String courseName;
    /**
     * Bound in bindViews, so they are null until onViewCreated; validation and the callbacks read
     * them and need the view to exist.
     */
    private TextInputEditText passwordField, confirmField;

    /**
     * Decides the button label, the branch taken in submit and which keys are saved.
     */
    private int actionFrom;

    /**
     * The framework recreates fragments through this no-argument constructor; callers should use
     * the factories so that the arguments exist.
     */
    public PasswordSetupFragment() {

    }

    /**
     * For a logged-in user; only the action key is stored, and the session is read from stored
     * login data at submit time.
     */
    public static PasswordSetupFragment newPasswordSetInstance() {
        PasswordSetupFragment passwordSetupFragment = new PasswordSetupFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ACTION_FROM, ActionType.UPDATE);
        passwordSetupFragment.setArguments(args);
        return passwordSetupFragment;
    }

    /**
     * md5Password is passed as is to the login request that yields the session used to set the new
     * password.
     */
    public static PasswordSetupFragment newAccountInstance(String username, String md5Password, int whereRegisterFrom, String courseName) {
        PasswordSetupFragment passwordSetupFragment = new PasswordSetupFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ACTION_FROM, ActionType.ACCOUNT);
        args.putString(ARG_USERNAME, username);
        args.putString(ARG_MD5_PASSWORD, md5Password);
        args.putInt(ARG_REGISTER_FROM, whereRegisterFrom);
        args.putString(ARG_COURSE_NAME, courseName);
        passwordSetupFragment.setArguments(args);
        return passwordSetupFragment;
    }

    /**
     * The phone number and code go into the reset request; type is kept in the arguments and saved
     * state.
     */
    public static PasswordSetupFragment newPhoneInstance(String type, String phoneNumber, String verificationCode) {
        PasswordSetupFragment passwordSetupFragment = new PasswordSetupFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ACTION_FROM, ActionType.PHONE_NUMBER);
        args.putString(ARG_TYPE, type);
        args.putString(ARG_PHONE_NUMBER, phoneNumber);
        args.putString(ARG_VERIFICATION_CODE, verificationCode);
        passwordSetupFragment.setArguments(args);
        return passwordSetupFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys mirror the factories so that onCreate's restore branch reads the same set;
        // UPDATE saves only the common keys.
        outState.putInt(ARG_REGISTER_FROM, registerFrom);
        outState.putString(ARG_COURSE_NAME, courseName);
        outState.putInt(ARG_ACTION_FROM, actionFrom);
        switch (actionFrom) {
            case ActionType.ACCOUNT:
                outState.putString(ARG_USERNAME, username);
                outState.putString(ARG_MD5_PASSWORD, md5Password);
                break;
            case ActionType.PHONE_NUMBER:
                outState.putString(ARG_TYPE, verificationType);
                outState.putString(ARG_PHONE_NUMBER, phoneNumber);
                outState.putString(ARG_VERIFICATION_CODE, verificationCode);
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both branches read the same key set, the first from getArguments() and the second from the saved
        // state. Keep them in step with onSaveInstanceState and the factories.
        if (savedInstanceState == null) {
            // getArguments() is used without a null check, so an instance built without a factory
            // fails here on first creation.
            registerFrom = getArguments().getInt(ARG_REGISTER_FROM);
            courseName = getArguments().getString(ARG_COURSE_NAME);
            actionFrom = getArguments().getInt(ARG_ACTION_FROM);
            switch (actionFrom) {
                case ActionType.ACCOUNT:
                    username = getArguments().getString(ARG_USERNAME);
                    md5Password = getArguments().getString(ARG_MD5_PASSWORD);
                    break;
                case ActionType.PHONE_NUMBER:
                    verificationType = getArguments().getString(ARG_TYPE);
                    phoneNumber = getArguments().getString(ARG_PHONE_NUMBER);
                    verificationCode = getArguments().getString(ARG_VERIFICATION_CODE);
                    break;
                default:
                    break;
            }

        } else {
            // After recreation the saved state, not the arguments, is the source of these fields.
            registerFrom = savedInstanceState.getInt(ARG_REGISTER_FROM);
            courseName = savedInstanceState.getString(ARG_COURSE_NAME);
            actionFrom = savedInstanceState.getInt(ARG_ACTION_FROM);
            switch (actionFrom) {
                case ActionType.ACCOUNT:
                    username = savedInstanceState.getString(ARG_USERNAME);
                    md5Password = savedInstanceState.getString(ARG_MD5_PASSWORD);
                    break;
                case ActionType.PHONE_NUMBER:
                    verificationType = savedInstanceState.getString(ARG_TYPE);
                    phoneNumber = savedInstanceState.getString(ARG_PHONE_NUMBER);
                    verificationCode = savedInstanceState.getString(ARG_VERIFICATION_CODE);
                    break;
                default:
                    break;
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_password_setup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        passwordField = (TextInputEditText) view.findViewById(R.id.password);
        // Focus and the soft keyboard go to the first field as soon as the view is bound.
        passwordField.requestFocus();
        WelnenixUtility.showSoftKeyboard(getActivity());
        confirmField = (TextInputEditText) view.findViewById(R.id.confirmPassword);

        // the forgot-password link is hidden on this screen
        view.findViewById(R.id.forgetPwd).setVisibility(View.GONE);

        AppCompatButton submitButton = (AppCompatButton) view.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(submitClickListener);

        // The label is register for ACCOUNT and enter for the other two flows.
        switch (actionFrom) {
            case ActionType.ACCOUNT:
                submitButton.setText(R.string.register);
                break;
            case ActionType.PHONE_NUMBER:
            case ActionType.UPDATE:
                submitButton.setText(R.string.action_enter);
                break;
            default:
                break;
        }


        //title
        ((TextView) view.findViewById(R.id.loginTitle)).setText(R.string.enter_new_password);
    }


    /**
     * Built once per instance and shared by the button; the method reference keeps a reference to
     * this fragment.
     */
    private final View.OnClickListener submitClickListener = this::onSubmitClick;

    private void onSubmitClick(View view) {
        if(view.getId() == R.id.submitButton)
        {
            if(validateInputs())
            {
                submit();
            }
        }
    }

    private boolean validateInputs() {
        // length() counts characters, with 4 as the minimum. Example: "abc" fails here, and the
        // method returns before the other fields are checked, so only one error shows at a time.
        if(passwordField.length() < 4)
        {
            passwordField.setError(getString(R.string.password_invalid));
            return false;
        }

        if(confirmField.length() < 4)
        {
            confirmField.setError(getString(R.string.password_invalid));
            return false;
        }

        // Exact, case-sensitive match, checked only after both lengths pass.
        if(!passwordField.getText().toString().equals(confirmField.getText().toString()))
        {
            confirmField.setError(getString(R.string.password_not_equal));
            return false;
        }
        return true;
    }

    private void submit() {
        // Avoids stacking a second loading dialog over one already shown.
        if (!LoadingDialog.isShowing()) {
            LoadingDialog.showLoading(getActivity().getSupportFragmentManager());
        }

        WelnenixUtility.hideSoftKeyboard(getActivity());

        switch (actionFrom)
        {
            case ActionType.PHONE_NUMBER:
                AccountRequest accountRequest = new AccountRequest();
                accountRequest.setType("Phone");
                accountRequest.setPhoneNumber(phoneNumber);
                accountRequest.setVerificationCode(verificationCode);
                accountRequest.setPassword(passwordField.getText().toString());

                // No session is passed because the user is not logged in; the body carries the
                // literal type "Phone", the phone number, the code and the typed password.
                ApiService.Companion.create(null).resetPassword(PasswordResetRequest.Companion.toRequestBody("Phone", phoneNumber, verificationCode, passwordField.getText().toString()) ).enqueue(new ApiCallback() {
                    @Override
                    public void onResponseSuccess(Call call, Response response) {
                        // Each callback that does work returns at once when isAdded() is false, before
                        // touching getActivity() or any view.
                        if (!isAdded()) return;
                        LoadingDialog.dismissLoading();
                        ResetPasswordResponse resetPasswordResponse = (ResetPasswordResponse) response.body();
                        // The dialog is already dismissed, so an empty body leaves the screen as
                        // it was with no message.
                        if (resetPasswordResponse == null) return;
                        String errorMsg = resetPasswordResponse.getErrorMsg();
                        // A non-null errorMsg means the server refused; its text is shown and the
                        // user stays here.
                        if (errorMsg != null) {
                            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The password changed, so the stored login is wiped and the user must
                        // sign in again.
                        clearLoginAndPrompt();
                    }

                    @Override
                    public void onServerError() {
                        if (!isAdded()) return;
                        LoadingDialog.dismissLoading();
                        Toast.makeText(getActivity(), R.string.api_failed_msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {

                        LoadingDialog.dismissLoading();
                    }
                });
                break;
            case ActionType.ACCOUNT:
                // First of two chained calls: sessionCallback gets a session, then enqueues
                // setUserInfo with setInfoCallback.
                ApiService.Companion.create(null).getUserSession(LoginRequests.FACTORY.build(username, md5Password)).enqueue(sessionCallback);
                break;
            case ActionType.UPDATE:
                // The stored session authorizes the update; the request carries only the new
                // password.
                String session = WelnenixUtility.getUserSession(getActivity());
                UserInfo userInfo = new UserInfo();
                userInfo.setPassword(passwordField.getText().toString());
                ApiService.Companion.create(session).setUserInfo(UserInfoRequests.FACTORY.build(userInfo)).enqueue(new ApiCallback() {
                    @Override
                    public void onResponseSuccess(Call call, Response response) {
                        if (!isAdded()) return;
                        LoadingDialog.dismissLoading();
                        SetUserInfoResponse setUserInfoResponse = (SetUserInfoResponse) response.body();
                        if (setUserInfoResponse == null) return;
                        String errorMsg = setUserInfoResponse.getErrorMsg();
                        if (errorMsg != null) {
                            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        clearLoginAndPrompt();
                    }

                    @Override
                    public void onServerError() {
                        if (!isAdded()) return;
                        LoadingDialog.dismissLoading();
                        Toast.makeText(getActivity(), R.string.api_failed_msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {

                        LoadingDialog.dismissLoading();
                    }
                });
                break;
            default:
                break;
        }


    }

    /**
     * Dismisses loading, wipes stored login, then shows the dialog whose confirm button is the
     * only way on to LoginFragment.
     */
    private void clearLoginAndPrompt() {
        LoadingDialog.dismissLoading();
        WelnenixUtility.clearLoginInfo(getActivity());
        showLoginExpiredDialog();
    }

    private void showLoginExpiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.session_time_out_title);
        builder.setMessage(R.string.session_time_out_description);
        // Not cancelable, so the back key cannot skip the move to LoginFragment.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ctv_confirm, this::onDialogConfirm);
        builder.show();
    }

    /**
     * Ignores dialog and which; always opens LoginFragment with 0 and null.
     */
    private void onDialogConfirm(final DialogInterface dialog, final int which) {
        LoginFragment confirmFragment = LoginFragment.newInstance(0, null);
        ((WelnenixStoreActivity) getActivity()).showFragmentAnimated(confirmFragment,
                R.anim.slide_in_up, R.anim.push_left_in, R.anim.push_right_out, R.anim.slide_out_down, LoginFragment.class.getName());
    }


    /**
     * Leaves the loading dialog open on success, so it stays up across both calls of the ACCOUNT
     * chain until setInfoCallback dismisses it.
     */
    private final ApiCallback sessionCallback = new ApiCallback() {
        @Override
        public void onResponseSuccess(Call call, Response response) {
            if (!isAdded()) return;
            UserSessionResponse userSessionResponse = (UserSessionResponse) response.body();
            // An empty body or a missing session goes through onServerError, which dismisses
            // loading and shows the failure toast.
            if (userSessionResponse == null) { onServerError(); return; }
            UserSession userSession = userSessionResponse.getResponse();
            if (userSession == null) { onServerError(); return; }
            String session = userSession.getSession();
            UserInfo info = new UserInfo();
            info.setPassword(passwordField.getText().toString());
            // Besides the password, the account is flagged phone-verified, using the session
            // returned by the login call.
            info.setPhoneVerified(true);
            ApiService.Companion.create(session).setUserInfo(UserInfoRequests.FACTORY.build(info)).enqueue(setInfoCallback);
        }

        @Override
        public void onServerError() {
            if (!isAdded()) return;
            LoadingDialog.dismissLoading();
            Toast.makeText(getActivity(), R.string.api_failed_msg, Toast.LENGTH_SHORT).show();
        }


        @Override
        public void onFailure(Call call, Throwable t) {
            if (!isAdded()) return;
            LoadingDialog.dismissLoading();
            // Transport failures show api_error_msg for a long toast, while server errors show
            // api_failed_msg briefly.
            Toast.makeText(getActivity(), R.string.api_error_msg, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Second step of the ACCOUNT chain and the point where its loading dialog is dismissed.
     */
    private final ApiCallback setInfoCallback = new ApiCallback() {
        @Override
        public void onResponseSuccess(Call call, Response response) {
            if (!isAdded()) return;
            LoadingDialog.dismissLoading();
            SetUserInfoResponse setUserInfoResponse = (SetUserInfoResponse) response.body();
            // The dialog is already dismissed, so an empty body just leaves the user on this
            // screen.
            if (setUserInfoResponse == null) return;
            // On success, RegisterPersonalInfoFragment receives username, the new password as typed,
            // registerFrom and courseName.
            String errorMsg = setUserInfoResponse.getErrorMsg();
            if (errorMsg != null) {
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                return;
            }
            ((WelnenixStoreActivity) getActivity()).showFragmentAnimated(
                    RegisterPersonalInfoFragment.newInstance(username, passwordField.getText().toString(), registerFrom, courseName),
                    R.anim.slide_in_up, R.anim.push_left_in, R.anim.push_right_out, R.anim.slide_out_down, RegisterPersonalInfoFragment.class.getName()
            );
        }

        @Override
        public void onServerError() {
            if (!isAdded()) return;
            LoadingDialog.dismissLoading();
            Toast.makeText(getActivity(), R.string.api_failed_msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            if (!isAdded()) return;
            LoadingDialog.dismissLoading();
            Toast.makeText(getActivity(), R.string.api_error_msg, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Returns the ActionType value, which stays 0 until onCreate has run.
     */
    public int getActionFrom()
    {
        return actionFrom;
    }

}
