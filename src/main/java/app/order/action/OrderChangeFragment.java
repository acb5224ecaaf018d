/*
 * Lets a user pay for a change to an existing ticket order by credit card, then sends that change
 * to the server. The card details are typed in or filled from a card.io scan and checked locally.
 * After the user confirms, the TapPay SDK turns them into a one-time prime, which is written into
 * the order-change data and posted with Retrofit. A successful reply opens the ticket detail
 * screen and records an analytics event. A shared loading dialog goes up at confirmation and comes
 * down on the later failure and reply paths, and the ticket record, change data and caller tag
 * survive recreation through the saved-state bundle.
 */
package app.order.action;

import ui.adapter.HintSpinnerAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import api.callback.ApiCallback;
import api.request.OrderCreateRequest;
import app.booking.LoadingDialog;
import app.purchase.result.TicketOrderFragment;

import checkout.CardInput;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.activity.WelnenixStoreActivity;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.OrderInfo;
import welnenix.com.tw.golfacestore.api.response.OrderChangeResponse;
import welnenix.com.tw.golfacestore.custom_view.TicketSpecDetailView;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;
import welnenix.com.tw.golfacestore.utility.MixpanelUtility;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tech.cherri.tpdirect.model.TPDCardInfo;
import tech.cherri.tpdirect.model.TPDMerchantReferenceInfo;

import retrofit2.Call;
import retrofit2.Response;

import tech.cherri.tpdirect.api.TPDCard;
import tech.cherri.tpdirect.api.TPDServerType;
import tech.cherri.tpdirect.api.TPDSetup;

/**
 * Create it through newInstance, because onCreate reads all three values from the argument bundle
 * and dereferences the change data at once, so a missing argument fails on creation.
 */
public class OrderChangeFragment extends Fragment {

    /**
     * These same keys name the values in both the argument bundle and the saved-state bundle, so
     * onCreate can read either one the same way.
     */
    private static final String ARG_TICKET_RECORD = "ARG_TICKET_RECORD";
    private static final String ARG_ORDER_CHANGE_DATA = "ARG_ORDER_CHANGE_DATA";
    private static final String ARG_ACTION_FROM = "ARG_ACTION_FROM";
    /**
     * Tags the card.io launch so onActivityResult can tell the scan result apart from other
     * results.
     */
    private static final int CARD_IO_REQUEST_CODE = 2986;
    private static final int TAP_PAY_APP_ID = 0;
    private static final String TAP_PAY_APP_KEY = "YOUR_TAP_PAY_APP_KEY";
    private final String logTag = OrderChangeFragment.class.getName();
    private AppCompatEditText cardNumberInput;
    private AppCompatSpinner expiryMonthSpinner;
    private AppCompatSpinner expiryYearSpinner;
    private AppCompatEditText cvvInput;
    /**
     * The existing order: it supplies the price shown on screen, the content of the detail sheet
     * and the fields for analytics.
     */
    private OrderInfo ticketRecord;
    /**
     * The order-change payload sent to the server; orderPayByPrime writes the pay type and prime
     * into this same object before it is sent.
     */
    private OrderInfo orderChangeData;
    private BottomSheetDialog ticketDetailSheet;
    /**
     * Picks which analytics event is sent after a successful change; other values send none.
     */
    private String actionFrom;
    /**
     * Built once on first use and then reused, so it keeps the message and close behaviour of the
     * first showMessageDialog call.
     */
    private AlertDialog alertDialog;

    /**
     * One listener shared by the confirm button, the scan button and the detail entry, dispatched
     * by view id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {

                case R.id.fragment_order_change_btn_confirm:

                    // Validation runs here before the dialog and again in submitPayment, so a
                    // field edited while the dialog is open is still checked.
                    if (isInputValid()) {
                        showConfirmDialog();
                    }

                    break;

                case R.id.fragment_order_change_btn_scan:

                    MixpanelUtility.trackAction(
                            getActivity().getApplication(),
                            "Click to Scan Credit Card");

                    Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);
                    // Only the expiry is required from the scan; CVV and postal code are left to
                    // manual entry.
                    scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
                    scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
                    scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
                    startActivityForResult(scanIntent, CARD_IO_REQUEST_CODE);
                    break;

                case R.id.action_ticket_order_detail:

                    // The sheet opens first, and then the same ticket record fields feed the
                    // analytics event.
                    showTicketSpecSheet();

                    String golfCourse = ticketRecord.getCourseName();
                    String teeoffDate = ticketRecord.getTeeOffDate();
                    String teeoffTime = ticketRecord.getTeeOffTime();
                    String teeoffWeekday = ticketRecord.getTeeOffWeekday();
                    String orderNumber = ticketRecord.getTicketId();
                    MixpanelUtility.trackTicketsSpecDetailClicked(
                            getActivity().getApplication(),
                            golfCourse,
                            teeoffDate + " " + teeoffTime,
                            teeoffWeekday,
                            orderNumber,
                            2);
                    break;
            }
        }
    };


    /**
     * Swaps the left icon of the card-number and CVV fields between a blue focused version and a
     * grey unfocused one.
     */
    private final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {

            switch (view.getId()) {

                case R.id.fragment_order_change_cet_card_number:

                    Drawable cardDrawable;

                    if (b) {
                        cardDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_credit_card_blue_24dp);
                    } else {
                        cardDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_credit_card_dark_grey_24dp);
                    }
                    cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(
                            cardDrawable, null, null, null);

                    break;

                case R.id.fragment_order_change_cet_cvv:

                    Drawable cvvDrawable;

                    if (b) {
                        cvvDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_cvv_blue_24dp);
                    } else {
                        cvvDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_cvv_grey_24dp);
                    }
                    cvvInput.setCompoundDrawablesWithIntrinsicBounds(
                            cvvDrawable, null, null, null);

                    break;
            }
        }
    };

    /**
     * Each value is stored under its key so that onCreate can restore it after the framework
     * recreates the fragment.
     */
    public static OrderChangeFragment newInstance(Serializable ticketRecord, Serializable changeData, String actionFrom) {

        OrderChangeFragment fragment = new OrderChangeFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TICKET_RECORD, ticketRecord);
        args.putSerializable(ARG_ORDER_CHANGE_DATA, changeData);
        args.putString(ARG_ACTION_FROM, actionFrom);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the values come from the arguments; after recreation they come from
        // the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            ticketRecord = (OrderInfo) getArguments().getSerializable(ARG_TICKET_RECORD);
            orderChangeData = (OrderInfo) getArguments().getSerializable(ARG_ORDER_CHANGE_DATA);
            actionFrom = getArguments().getString(ARG_ACTION_FROM);
        } else {
            ticketRecord = (OrderInfo) savedInstanceState.getSerializable(ARG_TICKET_RECORD);
            orderChangeData = (OrderInfo) savedInstanceState.getSerializable(ARG_ORDER_CHANGE_DATA);
            actionFrom = savedInstanceState.getString(ARG_ACTION_FROM);
        }

        Log.v(logTag, "orderNumber = " + orderChangeData.getOrderNumber());

        // The SDK is set up here because requestPrime later builds a TPDCard that relies on this
        // setup.
        TPDSetup.initInstance(
                getActivity(),
                TAP_PAY_APP_ID,
                TAP_PAY_APP_KEY,
                TPDServerType.Production);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_order_change, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_back, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The back menu item closes the whole activity with an exit animation instead of popping a
        // fragment.
        if (id == R.id.action_back) {

            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.not_move_right, R.anim.slide_right_to_left);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(ARG_TICKET_RECORD, ticketRecord);
        outState.putSerializable(ARG_ORDER_CHANGE_DATA, orderChangeData);
        outState.putString(ARG_ACTION_FROM, actionFrom);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbar(view);
        setupViews(view);
    }

    private void setupToolbar(@NonNull View view) {

        // Set the toolbar
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The options menu, and with it the back item, is only turned on when the layout has a
        // toolbar.
        if (toolbar != null) {

            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {

                actionBar.setDisplayHomeAsUpEnabled(false);
            }
            toolbar.setTitle(R.string.order_change_toolbar);
            setHasOptionsMenu(true);
        }
    }

    private void setupViews(@NonNull View view) {

        TextView normalizedPrice = view.findViewById(R.id.fragment_order_change_tv_normalized_price);
        cardNumberInput = view.findViewById(R.id.fragment_order_change_cet_card_number);
        expiryMonthSpinner = view.findViewById(R.id.fragment_order_change_spinner_month);
        expiryYearSpinner = view.findViewById(R.id.fragment_order_change_spinner_year);
        cvvInput = view.findViewById(R.id.fragment_order_change_cet_cvv);

        // The total price of the existing order is formatted in the locale currency and placed
        // into the localized template.
        int fee = ticketRecord.getPurchaseInfo().getTotalPrice();
        String formatPrice = String.format(getString(R.string.order_change_normalized_price),
                WelnenixUtility.getLocaleCurrencyFormat(fee));
        normalizedPrice.setText(formatPrice);

        // Card number and CVV focus listeners
        cardNumberInput.setOnFocusChangeListener(focusChangeListener);
        cvvInput.setOnFocusChangeListener(focusChangeListener);

        // Confirm button
        View confirmButton = view.findViewById(R.id.fragment_order_change_btn_confirm);
        confirmButton.setOnClickListener(clickListener);

        // Card scan
        View scanCardButton = view.findViewById(R.id.fragment_order_change_btn_scan);
        scanCardButton.setOnClickListener(clickListener);

        ImageView scanIcon = view.findViewById(R.id.fragment_order_change_iv_scan);
        int fab1Color = ContextCompat.getColor(getActivity(), R.color.pink);
        WelnenixUtility.setImageColorFilter(scanIcon, fab1Color);

        // Ticket detail
        view.findViewById(R.id.action_ticket_order_detail).setOnClickListener(clickListener);

        // Spinners
        // Month spinner
        String[] monthList = getActivity().getResources().getStringArray(R.array.content_array_month);
        // The month list is wrapped in a hint adapter showing "MM"; isInputValid treats position 0
        // as no choice, so real months start at position 1.
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(
                getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                monthList);
        HintSpinnerAdapter txtAdapter = new HintSpinnerAdapter(
                monthAdapter,
                R.layout.view_hint_spinner,
                "MM",
                getActivity());
        expiryMonthSpinner.setAdapter(txtAdapter);

        // Year spinner
        List<String> yearList = new ArrayList<>();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);

        // Eight consecutive years starting with the current one; substring(2) keeps the last two
        // digits of each four-digit year, so the list holds two-digit year strings.
        for (int i = 0; i < 8; i++) {

            String thisYarStr = String.valueOf(thisYear).substring(2);
            yearList.add(thisYarStr);
            thisYear++;
        }

        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(
                getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                yearList);
        HintSpinnerAdapter yearHintAdapter = new HintSpinnerAdapter(
                yearAdapter,
                R.layout.view_hint_spinner,
                "YY",
                getActivity());
        expiryYearSpinner.setAdapter(yearHintAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String resultDisplayStr;
        // Only scan results are handled; the string built below is only written to the log.
        if (requestCode == CARD_IO_REQUEST_CODE) {

            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

                // Never log a raw card number. Avoid displaying it, but if necessary use getFormattedCardNumber()
                resultDisplayStr = "Card Number: " + scanResult.getRedactedCardNumber() + "\n";

                // The formatted number may contain spaces; requestPrime strips them before
                // tokenizing.
                cardNumberInput.setText(scanResult.getFormattedCardNumber());

                if (scanResult.isExpiryValid()) {
                    resultDisplayStr += "Expiration Date: " + scanResult.expiryMonth + "/" + scanResult.expiryYear + "\n";
                    // The month number, 1 to 12, is used directly as the spinner position,
                    // matching the list that starts at position 1.
                    expiryMonthSpinner.setSelection(scanResult.expiryMonth);

                    int simpleYear = scanResult.expiryYear;
                    Log.v(logTag, "simpleYear = " + simpleYear);

                    int year = Calendar.getInstance().get(Calendar.YEAR);
                    Log.v(logTag, "year = " + year);
                    // Walks forward from the current year: at i = 1 the year checked is the
                    // current year, which is position 1 in the year spinner. Each step adds one
                    // year, and the loop stops at the first match.
                    for (int i = 1; i < 8; i++) {
                        if (simpleYear == year) {
                            Log.v(logTag,"simpleYear == year");
                            expiryYearSpinner.setSelection(i);
                            break;
                        }

                        year += 1;
                    }
                }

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

            // do something with resultDisplayStr, maybe display it in a text View
            Log.v(logTag, "resultDisplayStr = " + resultDisplayStr);
        }
    }

    /**
     * Shows the shared loading dialog only if it is not already up, so repeated calls do not stack
     * it.
     */
    public void onTapPayPrime(CardInput result) {

        Log.v(logTag,"getPrimeFromTapPay");

        if (!LoadingDialog.isShowing()) {
            LoadingDialog.showLoading(getActivity().getSupportFragmentManager());
        }
    }

    private boolean isInputValid() {

        // length() counts every character in the field, spaces included, so a scanned number
        // formatted with spaces counts those too.
        if (cardNumberInput.length() < 16) {

            cardNumberInput.setError(getString(R.string.order_change_credit_card_invalid_error));
            return false;

        } else if (expiryMonthSpinner.getSelectedItemPosition() == 0) {

            Toast.makeText(getActivity(), R.string.order_change_expiry_month_invalid_error, Toast.LENGTH_SHORT).show();
            return false;

        } else if (expiryYearSpinner.getSelectedItemPosition() == 0) {

            Toast.makeText(getActivity(), R.string.order_change_expiry_year_invalid_error, Toast.LENGTH_SHORT).show();
            return false;

        } else if (cvvInput.length() < 3) {

            cvvInput.setError(getString(R.string.order_change_cvv_invalid_error));
            return false;

        } else {

            return true;
        }
    }

    /**
     * Cancel does nothing. OK raises the loading dialog and starts payment only if no loading
     * dialog is already showing, which blocks a second submission while one is in progress.
     */
    private void showConfirmDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_title_notice);
        builder.setMessage(R.string.order_change_confirm_dialog_msg);
        builder.setNegativeButton(R.string.dialog_btn_cancel, null);
        builder.setPositiveButton(R.string.dialog_btn_ok, (di, i) -> {

            if (!LoadingDialog.isShowing()) {

                LoadingDialog.showLoading(getActivity().getSupportFragmentManager());
                submitPayment();
            }
        });
        builder.show();
    }

    private void submitPayment() {

        // If the recheck fails, the loading dialog raised by the confirm dialog has to come down
        // here, since no SDK callback will follow.
        if (isInputValid()) {
            requestPrime();
        } else {
            LoadingDialog.dismissLoading();
        }
    }

    private void requestPrime() {

        // The TapPay SDK takes StringBuffer arguments. Spaces are removed from the card number,
        // and month and year are read as the strings at the chosen spinner positions.
        StringBuffer cardNumber = new StringBuffer(cardNumberInput.getText().toString().replace(" ", ""));
        StringBuffer cardMonth = new StringBuffer((String) expiryMonthSpinner.getAdapter().
                getItem(expiryMonthSpinner.getSelectedItemPosition()));
        StringBuffer cardYear = new StringBuffer((String) expiryYearSpinner.getAdapter().
                getItem(expiryYearSpinner.getSelectedItemPosition()));
        StringBuffer cvv = new StringBuffer(cvvInput.getText().toString());

        TPDCard getTPDPrime = new TPDCard(
                getActivity(),
                cardNumber,
                cardMonth,
                cardYear,
                cvv);

        getTPDPrime.onSuccessCallback((prime, cardIdentifier, merchantReferenceInfo, deviceInfo) ->
                onPrimeSuccess(
                        prime,
                        cardIdentifier,
                        merchantReferenceInfo,
                        deviceInfo));
        getTPDPrime.onFailureCallback((status, reportMsg) -> onPrimeFailure(status, reportMsg));
        // Token creation runs asynchronously; the result arrives in onPrimeSuccess or
        // onPrimeFailure.
        getTPDPrime.createToken("UNKNOWN");
    }

    private void onPrimeSuccess(String prime, TPDCardInfo cardIdentifier,
                                String merchantReferenceInfo, TPDMerchantReferenceInfo deviceInfo) {

        Log.v(logTag, "getTPDPrime onSuccess");

        // Nothing happens when isAdded() is false. On success the loading dialog stays up until the
        // order-change request answers.
        if (!isAdded()) {
            return;
        }

        orderPayByPrime("payByPrime", prime);
    }

    private void onPrimeFailure(int status, String reportMsg) {

        Log.v(logTag, "getTPDPrime onFailure: status = " + status + " , reportMsg = " + reportMsg);

        if (!isAdded()) {
            return;
        }

        // 請參考 status 及 msg 來了解發生甚麼事情
        LoadingDialog.dismissLoading();

        // Passing false keeps the user on this screen so the card details can be corrected and
        // retried.
        showMessageDialog(getString(R.string.order_change_message_can_not_get_prime), false);
    }

    private void orderPayByPrime(String payType, String prime) {

        Log.v(logTag, "orderPayByPrime: payType = " + payType);

        // The local variable points to the field's object, so the pay type, prime and save-card
        // flag stay on it and are also written out by onSaveInstanceState.
        OrderInfo orderChangeData = this.orderChangeData;

        orderChangeData.setPayType(payType);
        orderChangeData.setPrime(prime);
        orderChangeData.setSaveCard(false);

        sendOrderChange(orderChangeData);
    }

    /**
     * Builds a service with the current user session for each request and converts the order data
     * to a request body. The call is enqueued asynchronously and answered through
     * orderChangeCallback.
     */
    private void sendOrderChange(OrderInfo orderChangeData) {

        // Network request
        ApiService service = ApiService.Companion.create(WelnenixUtility.getUserSession(getActivity()));
        Call<OrderChangeResponse> call = service.orderChange(OrderCreateRequest.Companion.toRequestBody(orderChangeData));
        call.enqueue(orderChangeCallback);
    }

    /**
     * Every callback returns early when isAdded() is false. Otherwise it dismisses the loading dialog
     * before anything else, so no path leaves it showing.
     */
    private final ApiCallback orderChangeCallback = new ApiCallback<OrderChangeResponse>() {

        @Override
        public void onServerError() {

            if (!isAdded()) {
                return;
            }

            LoadingDialog.dismissLoading();

            // A server error is reported to the user with the no-network message.
            Toast.makeText(getActivity(), R.string.dialog_message_no_network, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(@NonNull Call<OrderChangeResponse> call, @NonNull Throwable t) {

            if (!isAdded()) {
                return;
            }

            LoadingDialog.dismissLoading();
        }

        @Override
        public void onResponseSuccess(@NonNull Call<OrderChangeResponse> call, @NonNull Response<OrderChangeResponse> response) {

            if (!isAdded()) {
                return;
            }

            LoadingDialog.dismissLoading();

            OrderChangeResponse responseBody = response.body();
            // An empty body ends the flow after the loading dialog is gone, without any message.
            if (responseBody == null) {
                return;
            }

            String errorMsg = responseBody.getErrorMsg();
            // A server error message takes precedence: it is shown as a toast and the user stays
            // on this screen.
            if (errorMsg != null) {

                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();

            } else {

                OrderInfo orderInfo = responseBody.getResponse();
                // On success the returned order opens in the detail screen, pushed with slide
                // animations under the TicketOrderFragment class name as tag.
                TicketDetailFragment fragment =
                        TicketDetailFragment.newInstance(true, orderInfo);

                ((WelnenixStoreActivity) getActivity()).showFragmentAnimated(
                        fragment,
                        R.animator.push_right_in,
                        R.animator.pop_left_out,
                        R.animator.pop_left_in,
                        R.animator.push_right_out,
                        TicketOrderFragment.class.getName());

                // actionFrom chooses the analytics event. A player change records the new guest
                // number from the returned order; a date change records both the old and the new
                // order.
                switch (actionFrom) {

                    case "ACTION_FROM_CHANGE_PLAYER": {

                        MixpanelUtility.trackChangeGuestNumberAction(
                                getActivity().getApplication(),
                                "Successfully Change Guest Number",
                                ticketRecord,
                                String.valueOf(orderInfo.getPurchaseInfo().getGuestNumber()));
                    }
                    break;

                    case "ACTION_FROM_CHANGE_DATE": {

                        MixpanelUtility.trackChangeDateAction(
                                getActivity().getApplication(),
                                "Successfully Change Date",
                                ticketRecord,
                                orderInfo);
                    }
                    break;
                }
            }
        }
    };

    /**
     * When close is true, OK sets RESULT_OK and finishes the activity, and the dialog cannot be
     * cancelled. If a dialog is already showing, the call does nothing.
     */
    private void showMessageDialog(String msg, final boolean close) {

        Log.v(logTag, "msg = " + msg);

        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_title_message);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.dialog_btn_ok, (dialogInterface, i) -> {

            if (close) {

                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.not_move_right, R.anim.slide_right_to_left);
            }
        });

        // Disable user to cancel message dialog
        if (close) {
            builder.setCancelable(false);
        }

        // Only the first builder is turned into a dialog; later calls show that same instance
        // again.
        if (alertDialog == null) {
            alertDialog = builder.create();
        }

        alertDialog.show();
    }

    /**
     * The sheet object is reused, but a fresh scrollable detail view is built each time from the
     * current ticket record.
     */
    private void showTicketSpecSheet() {

        if (ticketDetailSheet == null) {
            ticketDetailSheet = new BottomSheetDialog(getActivity());
        }

        TicketSpecDetailView specDetailView = new TicketSpecDetailView(
                getActivity(),
                1,
                sheetDismissListener);
        specDetailView.setOrderInfo(ticketRecord);

        NestedScrollView sheetContentView = new NestedScrollView(getActivity());
        sheetContentView.setBackgroundColor(Color.WHITE);
        sheetContentView.addView(specDetailView);

        ticketDetailSheet.setContentView(sheetContentView);
        ticketDetailSheet.show();
    }

    /**
     * Lets the detail view close the sheet that holds it.
     */
    private final TicketSpecDetailView.DismissListener sheetDismissListener = new TicketSpecDetailView.DismissListener() {

        @Override
        public void onDismiss() {

            if (ticketDetailSheet != null) {
                ticketDetailSheet.dismiss();
            }
        }
    };
}
