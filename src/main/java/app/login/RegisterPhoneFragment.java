/*
 * Collects a phone number on the registration screen, registers an account for it, and on success
 * opens the phone verification screen. The Next button first needs the terms checkbox ticked and a
 * number that is valid for the selected country; then registerWithPhone builds the request and
 * sends it asynchronously. A rejected registration switches the screen to an error style through
 * applyStyle(true), which also disables Next, and editing the number or picking another country
 * switches it back. actionFrom and courseName come from newInstance arguments, survive recreation
 * through the saved state, and are passed to analytics and to the next fragment.
 */
package app.login;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.hbb20.CountryCodePicker;

import api.callback.ApiCallback;
import api.request.RegisterRequest;
import app.booking.LoadingDialog;
import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.activity.WelnenixStoreActivity;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.AccountRequest;
import welnenix.com.tw.golfacestore.api.response.RegisterResponse;
import welnenix.com.tw.golfacestore.custom_view.CountryCodeSpinner;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;
import welnenix.com.tw.golfacestore.utility.MixpanelUtility;

import java.util.UUID;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class RegisterPhoneFragment extends Fragment
{
    private static final String TAG = "W4.D";

    /**
     * These keys are used both for the creation arguments and for the saved-state bundle, so
     * onCreate can read either bundle with the same keys.
     */
    private static final String ARG_ACTION_FROM = "ARG_ACTION_FROM";
    private static final String ARG_COURSE_NAME = "ARG_COURSE_NAME";
    /**
     * Not used on this screen beyond being forwarded unchanged to the register analytics events
     * and to the verification fragment.
     */
    private int actionFrom;
    private String courseName;

    private CountryCodeSpinner countryCodeSpinner;

    private TextInputEditText phoneInput;
    /**
     * A field rather than a local because the success callback reads it after registerWithPhone
     * has returned.
     */
    private String parseUserName;

    private ImageButton backButton;
    private AppCompatButton nextButton;

    private FrameLayout warningLayout;
    private TextView errorText;

    private CheckBox termsCheckBox;

    /**
     * One listener serves both buttons and picks the action by view id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.back_button:
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
                case R.id.next_button:
                    // The terms check comes before validation, so with the box unticked only a
                    // toast appears and the input's error state is left untouched.
                    if(!termsCheckBox.isChecked()) {
                        Toast.makeText(getActivity(), R.string.agree_terms_message, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String phone = phoneInput.getText().toString();
                    String countryNameCode = countryCodeSpinner.getSelectedCountryNameCode();
                    // Validity depends on the selected country as well as the digits, so the same
                    // input can pass under one country and fail under another.
                    boolean isValid = WelnenixUtility.isValidPhoneNumber(phone, countryNameCode);

                    if (isValid)
                    {
                        // Clears any earlier error marker before the request is sent.
                        phoneInput.setError(null);
                        registerWithPhone(phone);
                    }
                    else
                    {
                        phoneInput.setError(getString(R.string.invalid_phone_number_error));
                    }
                    break;
            }
        }

    };

    /**
     * Only afterTextChanged does any work; the other two callbacks are required by the interface.
     */
    private final TextWatcher phoneWatcher = new TextWatcher()
    {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Next is disabled only by applyStyle(true), so this check makes the first edit after
            // a rejected registration restore the normal style, and later edits return here at
            // once.
            if (nextButton.isEnabled()) return;

            applyStyle(false);
        }
    };

    /**
     * A change of country can make a rejected number acceptable, so the error style is cleared on
     * every selection after the chosen values are logged.
     */
    private final CountryCodePicker.OnCountryChangeListener countryChangeListener = new CountryCodePicker.OnCountryChangeListener()
    {

        @Override
        public void onCountrySelected()
        {

            String name = countryCodeSpinner.getSelectedCountryName();
            String countryNameCode = countryCodeSpinner.getSelectedCountryNameCode();
            int code = countryCodeSpinner.getSelectedCountryCodeAsInt();
            String plus = countryCodeSpinner.getSelectedCountryCodeWithPlus();

            Log.v(TAG, "name = " + name +
                       " , countryNameCode = " + countryNameCode +
                       " , code = " + code +
                       " , plus = " + plus);

            applyStyle(false);
        }

    };

    /**
     * Derives the account fields from the selected country and the typed number, shows the loading
     * dialog, and posts the register request; the callback then either reports an error or opens
     * the verification step.
     */
    private void registerWithPhone(String phoneNumber)
    {
        try
        {
            String country = countryCodeSpinner.getSelectedCountryNameCode();

            // The username, national number and full country number are all derived from the same
            // country name code and raw input, so they always agree on the region.
            parseUserName = WelnenixUtility.getParseUserName(country, phoneNumber);
            String nationNumber = WelnenixUtility.getNationalNumber(country, phoneNumber);
            String countryPhoneNumber = WelnenixUtility.getCountryPhoneNumber(country, phoneNumber);

            AccountRequest accountRequest = new AccountRequest();
            accountRequest.setUsername(parseUserName);
            accountRequest.setNationalNumber(nationNumber);
            // The region code is lowercased here and again when the request body is built below.
            accountRequest.setRegionCode(country.toLowerCase());
            // The account's first password is random; the user sets their own after the phone check.
            String pwd = WelnenixUtility.getMD5String(UUID.randomUUID().toString());
            accountRequest.setPassword(pwd);

            // Guards against stacking a second loading dialog if Next is tapped again before the
            // previous request returns.
            if (!LoadingDialog.isShowing())
            {
                LoadingDialog.showLoading(getActivity().getSupportFragmentManager());
            }

            WelnenixUtility.hideSoftKeyboard(getActivity());

            RequestBody req = RegisterRequest.Companion.toRequestBody(parseUserName, pwd, nationNumber, country.toLowerCase());
            // The callback runs after the request finishes, possibly after the fragment has left
            // its activity.
            ApiService.Companion.create(null).register(req).enqueue(new ApiCallback()
            {

                @Override
                public void onServerError()
                {
                    // Each callback returns at once when the fragment is no longer added, because
                    // getActivity and the views cannot be relied on then.
                    if (!isAdded()) return;

                    LoadingDialog.dismissLoading();
                    Toast.makeText(getActivity(), R.string.server_unstable_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(Call call, Throwable t)
                {
                    if (!isAdded()) return;

                    LoadingDialog.dismissLoading();
                    Toast.makeText(getActivity(), R.string.server_unstable_error_check_network, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponseSuccess(Call call, Response response)
                {
                    if (!isAdded()) return;

                    LoadingDialog.dismissLoading();
                    final RegisterResponse registerResponse = (RegisterResponse)response.body();
                    // With no body the dialog has already been dismissed and nothing else is
                    // shown.
                    if (registerResponse == null) return;

                    String errorMsg = registerResponse.getErrorMsg();
                    // A server error message takes priority: it is shown as a toast, with no
                    // analytics event and no change of style.
                    if (errorMsg != null)
                    {
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String status = registerResponse.getStatus();
                    // Any status other than exactly SUCCESS counts as a rejection: it is tracked
                    // as false, the error style is applied, and Next stays disabled until the
                    // input or country changes.
                    if (!status.equals("SUCCESS"))
                    {
                        MixpanelUtility.trackRegisterAction(getActivity().getApplication(),
                                                            "Register - Enter Phone Number",
                                                            "false",
                                                            actionFrom,
                                                            courseName,
                                                            null,
                                                            null);
                        String error = registerResponse.getErrorMsg();
                        if (error != null) errorText.setText(error);
                        applyStyle(true);
                        return;
                    }

                    MixpanelUtility.trackRegisterAction(getActivity().getApplication(),
                                                        "Register - Enter Phone Number",
                                                        "true",
                                                        actionFrom,
                                                        courseName,
                                                        null,
                                                        null);

                    Log.v(TAG, "response = " + response.toString());

                    // The verification screen receives the same random hashed password the account
                    // was registered with.
                    String md5Password = pwd;
                    PhoneVerificationFragment2 fragment = PhoneVerificationFragment2.newInstanceWithPassword(parseUserName,
                                                                                           md5Password,
                                                                                           countryPhoneNumber,
                                                                                           actionFrom,
                                                                                           courseName);
                    ((WelnenixStoreActivity)getActivity()).showFragmentAnimated(fragment,
                            R.animator.push_right_in,
                            R.animator.pop_left_out,
                            R.animator.pop_left_in,
                            R.animator.push_right_out,
                            PhoneVerificationFragment2.class.getName());
                }

            });
        }
        catch (Exception e)
        {
            // Any exception while preparing the request is only printed, so the user sees no
            // message.
            e.printStackTrace();
        }
    }

    /**
     * Called from onViewCreated; nextButton must be assigned before the text watcher is attached,
     * because the watcher reads it on every edit.
     */
    private void initViews(View v)
    {
        countryCodeSpinner = (CountryCodeSpinner)v.findViewById(R.id.country_code_spinner);
        countryCodeSpinner.setOnCountryChangeListener(countryChangeListener);

        backButton = (ImageButton)v.findViewById(R.id.back_button);
        backButton.setOnClickListener(clickListener);

        nextButton = (AppCompatButton)v.findViewById(R.id.next_button);
        nextButton.setOnClickListener(clickListener);

        warningLayout = (FrameLayout)v.findViewById(R.id.warning_layout);
        errorText = (TextView)v.findViewById(R.id.error_text);

        phoneInput = (TextInputEditText)v.findViewById(R.id.phone_input);
        phoneInput.addTextChangedListener(phoneWatcher);
        // Focus plus the soft keyboard lets the user start typing the number at once.
        phoneInput.requestFocus();
        WelnenixUtility.showSoftKeyboard(getActivity());

        String termsPrivacyTemplate = getString(R.string.terms_privacy_policy_template);
        String termsPrivacy = getString(R.string.terms_of_use_and_privacy_policy);
        String fullText = String.format(termsPrivacyTemplate, termsPrivacy);

        // The template is filled with the phrase and then searched for it, so the link covers
        // exactly that phrase whatever text surrounds it in the current locale; if the template
        // already contains the phrase before its placeholder, the first occurrence is linked.
        int termsIndex = fullText.indexOf(termsPrivacy);

        Spannable termsSpannable = new SpannableString(fullText);
        ClickableSpan termsLinkSpan = new URLSpan("https://tickets.teestore.example/pages/info/terms");
        termsSpannable.setSpan(termsLinkSpan, termsIndex, termsIndex + termsPrivacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The colour span covers the same range as the link so the clickable phrase stands out
        // from the rest of the label.
        termsSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.chino)), termsIndex, termsIndex + termsPrivacy.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        termsCheckBox = (CheckBox)v.findViewById(R.id.checkbox_agree);
        termsCheckBox.setText(termsSpannable);
        // Without a LinkMovementMethod the URL span would not respond to taps inside the checkbox
        // label.
        termsCheckBox.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
    }

    /**
     * Passes the values through the argument bundle so they are restored if the system recreates
     * the fragment.
     */
    public static RegisterPhoneFragment newInstance(int actionFrom, String courseName)
    {
        RegisterPhoneFragment fragment = new RegisterPhoneFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ACTION_FROM, actionFrom);
        args.putString(ARG_COURSE_NAME, courseName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Switches the whole screen between the error style (true) and the normal style (false), and
     * enables Next only in the normal style; nothing happens before the view exists.
     */
    private void applyStyle(boolean isError)
    {
        final View rootView = getView();
        if (rootView == null) return;

        if (isError)
        {
            rootView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.orange_create_btn_disabled_color));
            backButton.setImageResource(R.drawable.back_btn_selector_orange);
            // A single state spec of 0 matches every state, so the one tint applies whatever the
            // button's state.
            int[][] states = {{0}};
            int[] colors = new int[]{ 0xffffc414 };
            ColorStateList nextButtonColorList = new ColorStateList(states, colors);
            nextButton.setBackgroundTintList(nextButtonColorList);
            nextButton.setEnabled(false);
            nextButton.setTextColor(0x80ffffff);
            warningLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            rootView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.green_create_btn_default_color));
            backButton.setImageResource(R.drawable.back_btn_selector);
            int[][] states = {{0}};
            int[] colors = new int[]{ 0xffabcd47 };
            ColorStateList nextButtonColorList = new ColorStateList(states, colors);
            nextButton.setBackgroundTintList(nextButtonColorList);
            nextButton.setEnabled(true);
            nextButton.setTextColor(0xffffffff);
            warningLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On first creation the values come from the newInstance arguments, and after recreation
        // from the state saved in onSaveInstanceState.
        if (savedInstanceState == null)
        {
            Bundle args = getArguments();
            actionFrom = args.getInt(ARG_ACTION_FROM);
            courseName = args.getString(ARG_COURSE_NAME);
        }
        else
        {
            actionFrom = savedInstanceState.getInt(ARG_ACTION_FROM);
            courseName = savedInstanceState.getString(ARG_COURSE_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_register_phone_view, container, false);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_ACTION_FROM, actionFrom);
        outState.putString(ARG_COURSE_NAME, courseName);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

}
