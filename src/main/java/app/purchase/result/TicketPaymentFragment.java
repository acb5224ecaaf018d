/*
 * Collects a card number, expiry and CVV, either typed or filled in from a card.io scan, and runs
 * the pay chain from one tap: validate, get a prime, send the order-pay request, then check the
 * order. One shared loading dialog is opened on the pay tap and closed on the exit paths of that
 * asynchronous chain. Failures end either in showMessageDialog, which may close the host activity,
 * or in a hand-back to the host with an error message. Views are bound in onViewCreated, and
 * orderInfo is set in onCreate, so the listeners and callbacks depend on both having run.
 */
package app.purchase.result;

import api.request.OrderNumberRequest;
import api.request.OrderPaymentRequest;
import app.booking.LoadingDialog;
import api.callback.ApiCallback;
import com.google.android.gms.wallet.PaymentData;
import ui.adapter.HintSpinnerAdapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.OrderInfo;
import welnenix.com.tw.golfacestore.api.response.OrderInfoResponse;
import welnenix.com.tw.golfacestore.api.response.OrderPayInternal;
import welnenix.com.tw.golfacestore.api.response.OrderPayResponse;
import welnenix.com.tw.golfacestore.custom_view.TicketSpecDetailView;
import welnenix.com.tw.golfacestore.ui.purchase_step.TicketConfirmActivity;
import welnenix.com.tw.golfacestore.utility.ApiErrorCode;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;
import welnenix.com.tw.golfacestore.utility.MixpanelUtility;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import tech.cherri.tpdirect.api.TPDCard;
import tech.cherri.tpdirect.api.TPDServerType;
import tech.cherri.tpdirect.api.TPDSetup;

/**
 * Payment step for one ticket order. It reads the card fields, sends them to TPDCard for a prime, pays
 * with that prime, then fetches the order again and treats it as paid only when the order's status
 * is "ACTIVATE". It casts getActivity() to TicketConfirmActivity in several places, so it must be hosted by
 * that activity.
 */
public class TicketPaymentFragment extends Fragment {

    /**
     * Log tag for every Log call in this fragment, including the logging of primes and pay
     * responses.
     */
    private static final String TAG = "TicketPaymentFragment";

    /**
     * The order being paid, set in onCreate and saved in onSaveInstanceState. The pay request
     * carries only its order number, copied into a fresh OrderInfo by payByPrime.
     */
    private OrderInfo orderInfo;
    /**
     * Input views, bound in onViewCreated and read by validateInputs, requestTappayPrime and the
     * scan result handler.
     */
    private AppCompatEditText cardNumberEdit;
    private AppCompatSpinner monthSpinner, yearSpinner;
    private AppCompatEditText cvvEdit;
    private CheckBox saveCardCheckBox;
    /**
     * Created on the first detail tap and reused afterwards; showTicketDetail replaces its content
     * each time it opens.
     */
    private com.google.android.material.bottomsheet.BottomSheetDialog detailSheetDialog;

    /**
     * One listener serves the detail, scan and pay buttons and dispatches on the clicked view's
     * id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.book_detail_btn: {
                    showTicketDetail();
                    String date = orderInfo.getTeeOffDate();
                    String time = orderInfo.getTeeOffTime();
                    // Date and time are joined with a single space into one string for the
                    // tracking call.
                    String dateTime = date + " " + time;
                    MixpanelUtility.trackTicketsSpecDetailClicked(getActivity().getApplication(),
                            orderInfo.getCourseName(), dateTime, orderInfo.getTeeOffWeekday(),
                            orderInfo.getTicketId(), 2);
                    break;
                }
                case R.id.ticket_payment_scan_button:
                    MixpanelUtility.trackAction(getActivity().getApplication(), "Click to Scan Credit Card");
                    Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);
                    // Asks card.io to require the expiry date but not the CVV or postal code, so
                    // the user still types the CVV by hand.
                    scanIntent.putExtra("io.card.payment.requireExpiry", true);
                    scanIntent.putExtra("io.card.payment.requireCVV", false);
                    scanIntent.putExtra("io.card.payment.requirePostalCode", false);
                    // 2986: card scan request
                    startActivityForResult(scanIntent, 2986);
                    break;
                case R.id.ticket_payment_pay_button: {
                    // Checking first keeps a repeated tap from stacking a second loading dialog.
                    // It is closed in onPayClicked when input is invalid, or else by the card or
                    // API callbacks.
                    if (!LoadingDialog.isShowing()) {
                        LoadingDialog.showLoading(getActivity().getSupportFragmentManager());
                    }
                    // mixpanel
                    MixpanelUtility.trackPaymentAction(getActivity().getApplication(), "Pay Button Clicked", orderInfo,
                            "CREDIT_CARD", getNewCardType(), getSaveCardFlag(), null);
                    onPayClicked();
                    break;
                }
            }
        }
    };

    /**
     * Swaps the left icon of the card number and CVV fields between the focused and unfocused
     * drawables as focus moves.
     */
    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            int id = view.getId();
            switch (id) {
                case R.id.ticket_payment_card_number_edit: {
                    Drawable drawable = b ? ContextCompat.getDrawable(getActivity(), R.drawable.green_visa)
                            : ContextCompat.getDrawable(getActivity(), R.drawable.visa);
                    cardNumberEdit.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    break;
                }
                case R.id.ticket_payment_card_security_code_edit: {
                    Drawable drawable = b ? ContextCompat.getDrawable(getActivity(), R.drawable.security_code_icon_double)
                            : ContextCompat.getDrawable(getActivity(), R.drawable.security_code_icon);
                    cvvEdit.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    break;
                }
            }
        }
    };

    /**
     * Passed to each TicketSpecDetailView so that view can close the sheet hosting it. The null
     * check covers a dismiss before any sheet exists.
     */
    private final TicketSpecDetailView.DismissListener ticketDetailListener = new TicketSpecDetailView.DismissListener() {
        @Override
        public void onDismiss() {
            if (detailSheetDialog != null)
                detailSheetDialog.dismiss();
        }
    };

    /**
     * Checks run in order and stop at the first failure, so only one error shows at a time. For
     * example, a 15-character card number gets an error on that field before the spinners are
     * looked at. Only minimum lengths are tested. Spinner position 0 counts as no selection.
     */
    private boolean validateInputs() {
        if (cardNumberEdit.length() < 16) {
            cardNumberEdit.setError(getString(R.string.Please_input_card_number));
            return false;
        } else if (monthSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(getActivity(), R.string.Please_select_expired_month, Toast.LENGTH_SHORT).show();
            return false;
        } else if (yearSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(getActivity(), R.string.Please_select_expired_year, Toast.LENGTH_SHORT).show();
            return false;
        } else if (cvvEdit.length() < 3) {
            cvvEdit.setError(getString(R.string.Please_input_cvv));
            return false;
        }
        return true;
    }

    /**
     * Builds an ApiService from the stored user session on each call and posts the request
     * asynchronously. The outcome arrives in payCallback.
     */
    private void sendOrderPay(final OrderInfo orderInfo) {
        ApiService apiService = ApiService.Companion.create(WelnenixUtility.getUserSession(getActivity()));
        Call<OrderPayResponse> payCall = apiService.orderPay(OrderPaymentRequest.Companion.toRequestBody(orderInfo));
        payCall.enqueue(payCallback);
    }

    /**
     * Handles the order-pay reply. After a zero purchase status, the loading dialog stays open
     * until the nested order-info callback closes it.
     */
    private final ApiCallback payCallback = new ApiCallback() {
        @Override
        public void onServerError() {
            // Each callback returns before touching getActivity() or views once the fragment is
            // detached.
            if (!isAdded()) return;
            LoadingDialog.dismissLoading();
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            if (!isAdded()) return;
            LoadingDialog.dismissLoading();
            Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponseSuccess(Call call, Response response) {
            if (!isAdded()) return;
            OrderPayResponse orderPayResponse = (OrderPayResponse) response.body();
            Log.v(TAG, "orderPayResponse = " + orderPayResponse);
            if (orderPayResponse == null) return;

            // A non-null status code is checked before the response body. Code "913" gets its own
            // message, and pressing OK closes the activity. Any other code shows the server's
            // message and leaves the user on this page.
            String statusCode = orderPayResponse.getStatusCode();
            if (statusCode != null) {
                LoadingDialog.dismissLoading();
                String msg;
                if (statusCode.equals("913")) {
                    msg = ApiErrorCode.getErrorMsg(getActivity(), "913_FOR_ORDER_PAY");
                    Log.v(TAG, "1. msg = " + msg);
                    showMessageDialog(msg, true);
                } else {
                    msg = orderPayResponse.getErrorMsg();
                    Log.v(TAG, "2. msg = " + msg);
                    showMessageDialog(msg, false);
                }
                return;
            }

            OrderPayInternal orderPayInternal = orderPayResponse.getResponse();
            if (orderPayInternal == null)
                return;
            // Zero leads to a second request for the order, and only that order's status decides
            // success. Any other value goes to the failure branch below.
            int purchaseStatus = orderPayInternal.getStatus();
            Log.v(TAG, "purchaseStatus = " + purchaseStatus);
            if (purchaseStatus == 0) {
                final ApiService apiService = ApiService.Companion.create(WelnenixUtility.getUserSession(getActivity()));
                // Here orderInfo is the fragment field, since this anonymous callback has no
                // parameter of that name.
                String orderNumber = orderInfo.getOrderNumber();
                if (orderNumber == null) return;
                apiService.getOrderInfo(OrderNumberRequest.Companion.toRequestBody(orderNumber)).enqueue(new ApiCallback() {
                    @Override
                    public void onServerError() {
                        if (!isAdded()) return;
                        LoadingDialog.dismissLoading();
                        String msg = getString(R.string.paybackpurchase_failed);
                        showMessageDialog(msg, true);
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        if (!isAdded()) return;
                        Log.e(TAG, "onResponseFail: " + t.getLocalizedMessage());
                        LoadingDialog.dismissLoading();
                        String msg = getString(R.string.paybackpurchase_failed);
                        showMessageDialog(msg, true);
                    }

                    @Override
                    public void onResponseSuccess(Call call, Response response) {
                        if (!isAdded()) return;
                        LoadingDialog.dismissLoading();
                        OrderInfoResponse orderInfoResponse = (OrderInfoResponse) response.body();
                        if (orderInfoResponse == null) return;
                        // This local shadows the field, which is why the tracking and
                        // showOrderConfirm calls below name TicketPaymentFragment.this.orderInfo
                        // explicitly.
                        OrderInfo orderInfo = orderInfoResponse.getResponse();
                        if (orderInfo == null) return;
                        String status = orderInfo.getStatus();
                        if (status == null) return;
                        // Only the exact status "ACTIVATE" counts as paid. Any other non-null
                        // status shows a failure dialog that closes the activity on OK.
                        if (status.equals("ACTIVATE")) {
                            // mixpanel
                            MixpanelUtility.trackPaymentAction(getActivity().getApplication(), "Successfully Paid by Credit Card",
                                    TicketPaymentFragment.this.orderInfo, "CREDIT_CARD", getNewCardType(),
                                    getSaveCardFlag(), null);
                            Toast.makeText(getActivity(), R.string.payment_success, Toast.LENGTH_SHORT).show();
                            ((TicketConfirmActivity) getActivity()).showOrderConfirm(TicketPaymentFragment.this.orderInfo);
                        } else {
                            String msg = getString(R.string.paybackpurchase_failed);
                            showMessageDialog(msg, true);
                        }
                    }
                });
            } else {
                // On a non-zero status, the status is tracked as a string and mapped to a message
                // key. For example, 10003 uses key "10003", and a code not listed uses
                // "putchase_other". Control then returns to the host's purchase step with that
                // message.
                LoadingDialog.dismissLoading();
                // mixpanel
                MixpanelUtility.trackPaymentAction(getActivity().getApplication(), "Failed Paid by Credit Card", orderInfo,
                        "CREDIT_CARD", getNewCardType(), getSaveCardFlag(), String.valueOf(purchaseStatus));
                String msg;
                // Appending "" turns the int into its decimal text so it can be matched against
                // the string cases.
                switch (purchaseStatus + "") {
                    case "10023":
                        msg = ApiErrorCode.getErrorMsg(getActivity(), "10023");
                        break;
                    case "10003":
                        msg = ApiErrorCode.getErrorMsg(getActivity(), "10003");
                        break;
                    default:
                        msg = ApiErrorCode.getErrorMsg(getActivity(), "putchase_other");
                        break;
                }
                ((TicketConfirmActivity) getActivity()).showPurchaseStep(orderInfo, msg);
            }
        }
    };

    /**
     * Invalid input closes the loading dialog that the pay click opened. Valid input keeps it open
     * while the prime is requested.
     */
    private void onPayClicked() {
        if (validateInputs()) {
            requestTappayPrime();
        } else {
            LoadingDialog.dismissLoading();
        }
    }

    /**
     * Fixed value passed to the tracking calls.
     */
    private String getNewCardType() {
        return "NEW_CARD";
    }

    /**
     * Fixed "false" passed to tracking. The pay request itself reads saveCardCheckBox in
     * payByPrime.
     */
    private String getSaveCardFlag() {
        return String.valueOf(false);
    }

    /**
     * Reads the four inputs into StringBuffers for the TPDCard constructor. Month and year are the
     * adapter items at the selected positions. createToken then runs asynchronously: success pays
     * with the prime, and failure closes the loading dialog and shows an invalid-card dialog that
     * keeps the page open.
     */
    private void requestTappayPrime() {
        StringBuffer number = new StringBuffer(cardNumberEdit.getText().toString());
        StringBuffer dueMonth = new StringBuffer((String) monthSpinner.getAdapter().getItem(monthSpinner.getSelectedItemPosition()));
        StringBuffer dueYear = new StringBuffer((String) yearSpinner.getAdapter().getItem(yearSpinner.getSelectedItemPosition()));
        StringBuffer ccv = new StringBuffer(cvvEdit.getText().toString());
        Log.v(TAG, "dueMonth = " + dueMonth + " , dueYear = " + dueYear);

        TPDCard tpdCard = new TPDCard(getActivity(), number, dueMonth, dueYear, ccv);
        tpdCard.onSuccessCallback((prime, cardInfo, reportMsg, detail) -> {
            Log.v(TAG, "getTPDPrime onSuccess: prime = " + prime);
            // Each card and API callback returns early when isAdded() is false, before it touches getActivity()
            // or any view.
            if (!isAdded()) return;
            // "payByPrime" is sent as the pay type in the order-pay request.
            payByPrime("payByPrime", prime);
        });
        tpdCard.onFailureCallback((status, reportMsg) -> {
            Log.v(TAG, "getTPDPrime onFailure: status = " + status + " , reportMsg = " + reportMsg);
            if (!isAdded()) return;
            LoadingDialog.dismissLoading();
            String msg = getString(R.string.invalid_card);
            // Passing false keeps the user on the page to correct the card after pressing OK.
            showMessageDialog(msg, false);
        });
        tpdCard.createToken("UNKNOWN");
    }

    /**
     * Builds a new detail view and a white NestedScrollView around it on every tap, then shows the
     * reused bottom sheet with that content.
     */
    private void showTicketDetail() {
        if (detailSheetDialog == null)
            detailSheetDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(getActivity());
        TicketSpecDetailView specDetailView = new TicketSpecDetailView(getActivity(), 1, ticketDetailListener);
        specDetailView.setOrderInfo(orderInfo);

        NestedScrollView scrollView = new NestedScrollView(getActivity());
        scrollView.setBackgroundColor(Color.WHITE);
        scrollView.addView(specDetailView);

        detailSheetDialog.setContentView(scrollView);
        detailSheetDialog.show();
    }

    /**
     * Factory that puts the order into the arguments bundle so onCreate can read it back.
     */
    public static TicketPaymentFragment newInstance(OrderInfo orderInfo) {
        TicketPaymentFragment fragment = new TicketPaymentFragment();
        Bundle args = new Bundle();
        // The order travels as a Serializable argument under ARG_TICKET_RECORD, the key that onCreate
        // and onSaveInstanceState also use.
        args.putSerializable(ARG_TICKET_RECORD, orderInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the order comes from the arguments; after recreation it comes from
        // what onSaveInstanceState saved. If neither holds it, orderInfo stays null, yet the tracking call and
        // later code dereference it.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            Serializable serializable = bundle.getSerializable(ARG_TICKET_RECORD);
            if (serializable != null) {
                orderInfo = (OrderInfo) serializable;
            }
        } else {
            Serializable serializable = savedInstanceState.getSerializable(ARG_TICKET_RECORD);
            if (serializable != null) {
                orderInfo = (OrderInfo) serializable;
            }
        }
        // mixpanel
        MixpanelUtility.trackTicketsOrderPaymentPageViewed(getActivity().getApplication(), orderInfo);

        // TapPay app id and app key
        TPDServerType env = TPDServerType.Production;
        // Runs in onCreate with the Production server type, so setup is done before any pay tap
        // can reach createToken.
        TPDSetup.initInstance(getActivity().getApplicationContext(), 0,
                "YOUR_TAPPAY_APP_KEY", env);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_ticket_payment, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key onCreate reads, so the order survives recreation.
        outState.putSerializable(ARG_TICKET_RECORD, orderInfo);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView priceText = view.findViewById(R.id.ticket_payment_price_text);
        cardNumberEdit = view.findViewById(R.id.ticket_payment_card_number_edit);
        monthSpinner = view.findViewById(R.id.ticket_payment_expiration_month_spinner);
        yearSpinner = view.findViewById(R.id.ticket_payment_expiration_year_spinner);
        cvvEdit = view.findViewById(R.id.ticket_payment_card_security_code_edit);
        saveCardCheckBox = view.findViewById(R.id.ticket_payment_save_card_checkbox);

        // An order price that is null, non-numeric or fractional falls back to 0 for display. For
        // example, " 1200 " trims and parses to 1200, while "12.5" throws and shows 0.
        int orderPrice;
        try {
            orderPrice = Integer.parseInt(orderInfo.getOrderPrice().trim());
        } catch (Exception e) {
            e.printStackTrace();
            orderPrice = 0;
        }
        // The parsed amount is formatted as local currency and put into the total-amount string.
        String price = String.format(getString(R.string.ticket_payment_total_amount_format),
                WelnenixUtility.getLocaleCurrencyFormat(orderPrice));
        priceText.setText(price);

        cardNumberEdit.setOnFocusChangeListener(focusListener);
        cvvEdit.setOnFocusChangeListener(focusListener);

        view.findViewById(R.id.ticket_payment_pay_button).setOnClickListener(clickListener);
        view.findViewById(R.id.ticket_payment_scan_button).setOnClickListener(clickListener);

        ImageView visaIcon = view.findViewById(R.id.ticket_payment_visa_icon);
        // Tints the card icon with the booking gray color.
        WelnenixUtility.setImageColorFilter(visaIcon, ContextCompat.getColor(getActivity(), R.color.colorBookingGray));

        view.findViewById(R.id.book_detail_btn).setOnClickListener(clickListener);

        // spinner
        String[] months = getActivity().getResources().getStringArray(R.array.card_expiration_month);
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, months);
        HintSpinnerAdapter hintMonthAdapter = new HintSpinnerAdapter(monthAdapter,
                R.layout.spinner_text, "MM", getActivity());
        monthSpinner.setAdapter(hintMonthAdapter);

        // Eight two-digit labels, starting from the current year. substring(2) keeps the last two
        // digits of the four-digit year, and the year is then incremented.
        List<String> yearLabels = new ArrayList<>();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int index = 0; index < 8; index++) {
            String simpleYear = String.valueOf(currentYear).substring(2);
            yearLabels.add(simpleYear);
            currentYear++;
        }
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, yearLabels);
        HintSpinnerAdapter hintYearAdapter = new HintSpinnerAdapter(yearAdapter, R.layout.spinner_text,
                "YY", getActivity());
        yearSpinner.setAdapter(hintYearAdapter);

        ((TicketConfirmActivity) getActivity()).setStep(2);
    }

    /**
     * Only shows the loading dialog if it is not already showing; the PaymentData argument is only
     * logged by name here.
     */
    public void onPrimeReceived(PaymentData paymentData) {
        Log.v(TAG, "getPrimeFromTapPay");

        if (!LoadingDialog.isShowing()) {
            LoadingDialog.showLoading(getActivity().getSupportFragmentManager());
        }
    }

    // Handles the card scan result (2986) and the payment data result (2987)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String resultDisplayStr;
        Log.v(TAG, "onActivityResult: requestCode = " + requestCode + " , resultCode = " + resultCode +
                " , data = " + data);
        // Scan result: fills the card number, month and year. resultDisplayStr is only logged. A
        // missing result counts as cancelled and changes no field.
        if (requestCode == 2986) {
            if (data != null && data.hasExtra("io.card.payment.scanResult")) {
                CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");

                // Never log a raw card number. Avoid displaying it, but if necessary use getFormattedCardNumber()
                resultDisplayStr = "Card Number: " + scanResult.getRedactedCardNumber() + "\n";
                String cardNumber = scanResult.getFormattedCardNumber();
                if (cardNumber != null && cardNumber.length() > 0) {
                    // Spaces are stripped so the field holds digits only. For example, "1234 5678"
                    // becomes "12345678", which counts toward the 16-character check.
                    String trimString = cardNumber.replaceAll(" ", "");
                    cardNumberEdit.setText(trimString);
                }

                if (scanResult.isExpiryValid()) {
                    resultDisplayStr += "Expiration Date: " + scanResult.expiryMonth + "/" + scanResult.expiryYear + "\n";
                    // expiryMonth is used directly as the spinner position, so month 1 lands at
                    // position 1, past position 0, which validateInputs treats as unselected.
                    monthSpinner.setSelection(scanResult.expiryMonth);
                    int simpleYear = scanResult.expiryYear;
                    Log.v(TAG, "simpleYear = " + simpleYear);
                    int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                    Log.v(TAG, "year = " + currentYear);
                    // Pairs index 1 with the current four-digit year and steps both together. For
                    // example, an expiry two years ahead selects index 3. A year not matched
                    // within the seven tries leaves the year spinner unchanged.
                    for (int index = 1; index < 8; index++) {
                        if (simpleYear == currentYear) {
                            Log.v(TAG, "simpleYear == year");
                            yearSpinner.setSelection(index);
                            break;
                        }
                        currentYear++;
                    }
                }

                // Only the CVV's length goes into the logged text.
                if (scanResult.cvv != null) {
                    // Never log or display a CVV
                    resultDisplayStr += "CVV has " + scanResult.cvv.length() + " digits.\n";
                }

                if (scanResult.postalCode != null) {
                    resultDisplayStr += "Postal Code: " + scanResult.postalCode + "\n";
                }
            } else {
                resultDisplayStr = "Scan was canceled.";
            }
            Log.v(TAG, "resultDisplayStr = " + resultDisplayStr);
        } else if (requestCode == 2987) {
            PaymentData paymentData = PaymentData.getFromIntent(data);
            Log.v(TAG, "paymentData = " + paymentData);
            if (paymentData != null) {
                Log.v(TAG, "paymentData = " + paymentData.getPaymentMethodToken().getToken());
                if (!LoadingDialog.isShowing()) {
                    LoadingDialog.showLoading(getActivity().getSupportFragmentManager());
                }
                onPrimeReceived(paymentData);
            }
        }
    }

    /**
     * Builds a new OrderInfo holding only the order number, pay type, prime and the checkbox's
     * save-card choice. This trimmed object is what sendOrderPay turns into the request body.
     */
    private void payByPrime(String payType, String prime) {
        Log.v(TAG, "orderPayByPrime: payType = " + payType + " , prime = " + prime);

        OrderInfo info = new OrderInfo();
        info.setOrderNumber(orderInfo.getOrderNumber());
        info.setPayType(payType);
        info.setPrime(prime);
        info.setSaveCard(saveCardCheckBox.isChecked());
        sendOrderPay(info);
    }

    /**
     * Kept so that showMessageDialog can tell whether a dialog is already on screen.
     */
    private AlertDialog messageDialog;

    /**
     * When finish is true, reports RESULT_OK to the caller, closes the host activity and plays the
     * slide-out animation. When it is false, the dialog closes and the page stays.
     */
    private void onMessageDialogConfirm(boolean finish, DialogInterface dialog, int which) {
        if (finish) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_go_right);
        }
    }

    /**
     * A message arriving while another dialog is showing is dropped, not queued. The title is
     * always the server-error string. Dialogs that finish cannot be cancelled, so the user must
     * press OK, which closes the activity.
     */
    private void showMessageDialog(String msg, boolean finish) {
        Log.v(TAG, "msg = " + msg);
        if (messageDialog != null && messageDialog.isShowing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.server_error);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.action_ok, (dialog, which) -> onMessageDialogConfirm(finish, dialog, which));
        if (finish) {
            builder.setCancelable(false);
        }
        messageDialog = builder.create();
        messageDialog.show();
    }

    /**
     * Bundle key shared by newInstance, onCreate and onSaveInstanceState for the order.
     */
    private static final String ARG_TICKET_RECORD = "ARG_TICKET_RECORD";

}
