/*
 * Runs the order-details step of a ticket purchase: it shows the price breakdown, offers coupons
 * or discount codes when the event allows them, collects contact and invoice data, and requires
 * the terms to be accepted before submitting. The OrderInfo taken from the arguments, or from
 * saved state, is the shared state. applyDiscount rewrites its discount, discount info and order
 * price, and the form values are copied into it before submission. On Next the form is validated
 * and a separately built request body is posted to the order-create endpoint. On success the
 * returned order number is stored and the host activity moves to step 2. applyDiscount writes into
 * the price label, so it can only run after the views are bound.
 */
package app.purchase.result;

import api.callback.ApiCallback;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.booking.LoadingDialog;
import api.request.OrderJsonRequest;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.Addon;
import welnenix.com.tw.golfacestore.api.data_class.ContactInfo;
import welnenix.com.tw.golfacestore.api.data_class.EventInfo;
import welnenix.com.tw.golfacestore.api.data_class.InvoiceInfo;
import welnenix.com.tw.golfacestore.api.data_class.OrderInfo;
import welnenix.com.tw.golfacestore.api.response.OrderCreateResponse;
import welnenix.com.tw.golfacestore.custom_view.DiscountUsageView;
import welnenix.com.tw.golfacestore.custom_view.InvoiceChooseView;
import welnenix.com.tw.golfacestore.custom_view.OrderUserDataView;
import welnenix.com.tw.golfacestore.custom_view.TicketSpecDetailView;
import welnenix.com.tw.golfacestore.ui.purchase_step.TicketConfirmActivity;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;
import welnenix.com.tw.golfacestore.utility.MixpanelUtility;
import welnenix.com.tw.golfacestore.utility.TicketUsageDiscount;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class TicketOrderFragment extends Fragment {
    private static final String TAG = "TicketOrderFragment";

    /**
     * Bundle key used for both the creation argument and the saved-state copy, so either source
     * restores the same order.
     */
    private static final String ARG_TICKET_RECORD = "ARG_TICKET_RECORD";
    private NestedScrollView scrollView;
    private OrderUserDataView userDataView;
    private TicketSpecDetailView ticketSpecView;
    /**
     * Created on the first opening of the price sheet and reused afterwards; its content is
     * replaced on each opening.
     */
    private BottomSheetDialog bottomSheetDialog;
    private DiscountUsageView discountUsageView;
    private InvoiceChooseView invoiceView;
    private CheckBox agreementCheckBox;
    private TextView totalPriceText;
    /**
     * Shared order state: read for display and pricing, changed by applyDiscount and
     * applyFormToOrderInfo, and saved in onSaveInstanceState.
     */
    private OrderInfo orderInfo;

    /**
     * One listener serves the back button, the price label and the Next button, choosing its
     * action by view id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_button:
                    getActivity().onBackPressed();
                    break;
                // The price label opens the price breakdown sheet.
                case R.id.total_price_text:
                    showTicketSpecSheet();
                    String teeOffDate = orderInfo.getTeeOffDate();
                    String teeOffTime = orderInfo.getTeeOffTime();
                    // Date and time are joined with one space into a single tracked value; the
                    // final argument 1 is passed as is.
                    MixpanelUtility.trackTicketsSpecDetailClicked(getActivity().getApplication(), orderInfo.getCourseName(), (teeOffDate + " " + teeOffTime), orderInfo.getTeeOffWeekday(), orderInfo.getTicketId(), 1);
                    break;
                case R.id.next_button: {
                    // Each failed check already shows its own feedback, so the click simply ends
                    // here.
                    if (!validateAndSaveForm()) {
                        return;
                    }

                    // A visible loading dialog means a request is in flight; returning here keeps
                    // a double tap from creating a second order.
                    if (LoadingDialog.isShowing()) {
                        return;
                    }

                    LoadingDialog.showLoading(getActivity().getSupportFragmentManager());
                    // Copies the form into the shared order so the next step and any saved state
                    // carry the entered contact and invoice data.
                    applyFormToOrderInfo();

                    Log.v(TAG, "ready to use api");
                    // The body comes from buildOrderInfo, not from the shared order, so only sale
                    // item, coupon, products, add-ons, contact and invoice data are sent.
                    ApiService.Companion.create(WelnenixUtility.getUserSession(getActivity()))
                        .orderCreate(OrderJsonRequest.Companion.toRequestBody(buildOrderInfo()))
                        .enqueue(new ApiCallback() {
                        @Override
                        public void onServerError() {
                            // The fragment may have been detached while the request ran; in that
                            // case the callback does nothing rather than touch the activity.
                            if (!isAdded())
                                return;

                            LoadingDialog.dismissLoading();
                            Toast.makeText(getActivity(), R.string.tickets_order_failed_msg, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            Log.e(TAG, "onResponseFail = " + t.getMessage());
                            // On a transport failure only the loading dialog is dismissed; no
                            // message is shown.
                            LoadingDialog.dismissLoading();
                        }


                        @Override
                        public void onResponseSuccess(Call call, Response response) {
                            if (!isAdded())
                                return;

                            LoadingDialog.dismissLoading();
                            OrderCreateResponse orderCreateResponse = (OrderCreateResponse) response.body();
                            Log.v(TAG, "orderCreateResponse = " + orderCreateResponse);
                            // A missing body ends the flow silently, leaving the form on screen.
                            if (orderCreateResponse == null)
                                return;

                            String errorMsg = orderCreateResponse.getErrorMsg();
                            // A server error message is shown as is, and the user stays on this
                            // step.
                            if (errorMsg != null) {
                                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // This local orderInfo shadows the field; only its order number is
                            // taken, and the fragment's own order, with prices and form data, goes
                            // to the next step.
                            OrderInfo orderInfo = orderCreateResponse.getResponse();
                            if (orderInfo != null) {
                                String orderNumber = orderInfo.getOrderNumber();
                                TicketOrderFragment.this.orderInfo.setOrderNumber(orderNumber);
                                ((TicketConfirmActivity) getActivity()).changeStep(2, TicketOrderFragment.this.orderInfo);
                                getActivity().setResult(Activity.RESULT_OK);
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Lets the sheet's content close the bottom sheet; does nothing if the sheet was never
     * created.
     */
    private final TicketSpecDetailView.DismissListener ticketSpecDismissListener = new TicketSpecDetailView.DismissListener() {
        @Override
        public void onDismiss() {
            if (bottomSheetDialog != null) {
                bottomSheetDialog.dismiss();
            }
        }
    };

    /**
     * Keeps the checkbox error in step with its checked state.
     */
    private final CheckBox.OnCheckedChangeListener agreementListener =
            (buttonView, isChecked) -> onAgreementChanged(buttonView, isChecked);

    /**
     * Both callbacks recompute the price first, then refresh the inline breakdown so it shows the
     * new discount.
     */
    private final DiscountUsageView.DiscountUsageListener discountUsageListener = new DiscountUsageView.DiscountUsageListener() {
        @Override
        public void onDiscountSelected(TicketUsageDiscount ticketUsageDiscount) {
            applyDiscount(ticketUsageDiscount);
            ticketSpecView.setOrderInfo(orderInfo);
        }


        @Override
        public void onDiscountCleared() {
            applyDiscount(null);
            ticketSpecView.setOrderInfo(orderInfo);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start reads the order from arguments; after recreation the saved copy is used,
        // which keeps the discounts and form data applied before saving.
        if (savedInstanceState == null) {
            orderInfo = (OrderInfo) getArguments().getSerializable(ARG_TICKET_RECORD);
        } else {
            orderInfo = (OrderInfo) savedInstanceState.getSerializable(ARG_TICKET_RECORD);
        }

        MixpanelUtility.trackTicketsOrderInfoPageViewed(getActivity().getApplication(), orderInfo);
    }

    /**
     * Stores the order in the arguments so the system can recreate the fragment with it.
     */
    public static TicketOrderFragment newInstance(OrderInfo orderInfo) {
        TicketOrderFragment fragment = new TicketOrderFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TICKET_RECORD, orderInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tickets_order, container, false);

        scrollView = view.findViewById(R.id.scroll_view);
        ticketSpecView = view.findViewById(R.id.ticket_spec_view);
        ticketSpecView.setOrderInfo(orderInfo);

        discountUsageView = view.findViewById(R.id.discount_usage_view);
        // Purchase info must be non-null here; the event info may be null.
        EventInfo eventInfo = orderInfo.getPurchaseInfo().getEventInfo();
        Log.v(TAG, "eventInfo = " + eventInfo);
        // Coupons are hidden only when an event exists and forbids other discounts; with no event,
        // or one that allows them, the view gets the sale item, guest count and listener.
        if (eventInfo != null && !eventInfo.getOtherDiscount()) {
            discountUsageView.setVisibility(View.GONE);
            view.findViewById(R.id.tv_available).setVisibility(View.GONE);
        } else {
            discountUsageView.setSaleItemId(orderInfo.getTicketId());
            discountUsageView.setGuestNumber(orderInfo.getPurchaseInfo().getGuestNumber());
            discountUsageView.setDiscountUsageListener(discountUsageListener);
        }

        userDataView = view.findViewById(R.id.user_data_view);
        invoiceView = view.findViewById(R.id.invoice_choose_view);

        int colorPrimary = ContextCompat.getColor(getActivity(), R.color.colorPrimary);

        String service = getString(R.string.tickets_service);
        String refund = getString(R.string.tickets_refund);
        final String agreeText = String.format(getString(R.string.tickets_agree_msg), service, refund);
        // Both terms must occur in the formatted text; otherwise indexOf gives -1 and setSpan
        // throws IndexOutOfBoundsException.
        int serviceStart = agreeText.indexOf(service);
        int refundStart = agreeText.indexOf(refund);

        SpannableString spannableString = new SpannableString(agreeText);
        // Each term gets a link span and a color span over the same range; a term starting at 10
        // with length 4 is covered from 10 to 14.
        spannableString.setSpan(
                new URLSpan("https://tickets.shop.example/pages/info/service"),
                serviceStart,
                serviceStart + service.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new ForegroundColorSpan(colorPrimary),
                serviceStart,
                serviceStart + service.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(
                new URLSpan("https://tickets.shop.example/pages/info/refund"),
                refundStart,
                refundStart + refund.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new ForegroundColorSpan(colorPrimary),
                refundStart,
                refundStart + refund.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        agreementCheckBox = view.findViewById(R.id.agreement_check_box);
        agreementCheckBox.setOnCheckedChangeListener(agreementListener);
        agreementCheckBox.setText(spannableString);
        // LinkMovementMethod is what makes the link spans respond to taps inside the checkbox
        // text.
        agreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the order with every change made so far; onCreate reads it back on recreation.
        outState.putSerializable(ARG_TICKET_RECORD, orderInfo);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView backButton = view.findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(clickListener);

        totalPriceText = view.findViewById(R.id.total_price_text);
        totalPriceText.setOnClickListener(clickListener);

        AppCompatButton nextButton = view.findViewById(R.id.next_button);
        nextButton.setText(R.string.tickets_order_btn);
        nextButton.setOnClickListener(clickListener);

        // Must come after the price label is found, since applyDiscount writes into it; null means
        // no coupon, so only the event discount applies.
        applyDiscount(null);
        ((TicketConfirmActivity) getActivity()).setStep(1);
    }

    // Validates the form and remembers the e-mail and the address for the chosen invoice type.
    private boolean validateAndSaveForm() {
        // E-mail and address are read before the checks but are used only once every check passes.
        String userName = userDataView.getEmail();
        if (!userDataView.isValid()) {
            return false;
        }

        String orderAddress = invoiceView.getAddress();
        if (!invoiceView.validateInput()) {
            return false;
        }

        // An unchecked agreement sets the box error, shows a toast and scrolls the form to its
        // bottom.
        if (!agreementCheckBox.isChecked()) {
            agreementCheckBox.setError(getString(R.string.tickets_agree_error));
            Toast.makeText(getActivity(), R.string.tickets_agree_error, Toast.LENGTH_SHORT).show();
            scrollView.fullScroll(View.FOCUS_DOWN);
            return false;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The e-mail is stored under a fixed preference key each time the form passes.
        sharedPreferences.edit().putString("Parse_Email", userName).apply();

        Log.w(TAG, "orderAddress = " + orderAddress);
        // A blank address is not stored; invoice type "two" and "three" each map to their own key,
        // and any other type leaves the key empty so nothing is written.
        if (!orderAddress.trim().isEmpty()) {
            String keySelectAddress = "";
            switch (invoiceView.getInvoiceType()) {
            case "two":
                keySelectAddress = "Parse_Address";
                break;
            case "three":
                keySelectAddress = "Parse_Company_Address";
                break;
            }

            if (!keySelectAddress.isEmpty()) {
                sharedPreferences.edit().putString(keySelectAddress, orderAddress).apply();
            }
        }

        return true;
    }

    /**
     * Writes form values into the shared order for the later steps; it has no effect on what
     * buildOrderInfo sends.
     */
    private void applyFormToOrderInfo() {
        orderInfo.setOrderContactName(userDataView.getName());
        orderInfo.setOrderContactPhone(userDataView.getPhone());
        orderInfo.setOrderContactEmail(userDataView.getEmail());
        orderInfo.setOrderContactAddress(invoiceView.getAddress());
        orderInfo.setInvoiceType(invoiceView.getInvoiceType());
        orderInfo.setCompanyName(invoiceView.getCompanyName());
        orderInfo.setDeviceCode(invoiceView.getDeviceCode());
        orderInfo.setInvoiceType(invoiceView.getInvoiceType());
        orderInfo.setDeviceType(invoiceView.getDeviceType());
        orderInfo.setDonateCode(invoiceView.getDonateCode());
        orderInfo.setVatNumber(invoiceView.getVatNumber());
    }

    /**
     * Builds a new order holding only request fields: coupon id and discount code from the
     * discount view, products and add-ons from purchase info, and contact and invoice values read
     * again from the form views.
     */
    private OrderInfo buildOrderInfo() {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setSaleItemId(this.orderInfo.getTicketId());
        orderInfo.setCouponId(discountUsageView.getCouponId());
        orderInfo.setDiscountCode(discountUsageView.getDiscountCode());
        orderInfo.setProductList(this.orderInfo.getPurchaseInfo().getProductList());
        orderInfo.setAddonList(this.orderInfo.getPurchaseInfo().getAddonList());

        ContactInfo contactInfo = new ContactInfo();
        contactInfo.setName(userDataView.getName());
        contactInfo.setPhone(userDataView.getPhone());
        contactInfo.setEmail(userDataView.getEmail());
        contactInfo.setAddress(invoiceView.getAddress());
        orderInfo.setContactInfo(contactInfo);

        InvoiceInfo invoiceInfo = new InvoiceInfo();
        invoiceInfo.setCompanyName(invoiceView.getCompanyName());
        invoiceInfo.setDeviceCode(invoiceView.getDeviceCode());
        invoiceInfo.setInvoiceType(invoiceView.getInvoiceType());
        invoiceInfo.setDeviceType(invoiceView.getDeviceType());
        invoiceInfo.setDonateCode(invoiceView.getDonateCode());
        invoiceInfo.setVatNumber(invoiceView.getVatNumber());
        orderInfo.setInvoiceInfo(invoiceInfo);

        return orderInfo;
    }

    /**
     * The error shows while the box is unchecked and is cleared once it is checked.
     */
    private void onAgreementChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            buttonView.setError(null);
        } else {
            buttonView.setError(getString(R.string.tickets_agree_error));
        }
    }

    private void showTicketSpecSheet() {
        if (bottomSheetDialog == null) {
            bottomSheetDialog = new BottomSheetDialog(getActivity());
        }

        // A new detail view is built on every opening, so the sheet shows the current order and
        // discount.
        TicketSpecDetailView ticketSpecDetailView = new TicketSpecDetailView(getActivity(), 1, ticketSpecDismissListener);
        ticketSpecDetailView.setOrderInfo(orderInfo);
        NestedScrollView scrollView = new NestedScrollView(getActivity());
        scrollView.setBackgroundColor(Color.WHITE);
        scrollView.addView(ticketSpecDetailView);
        bottomSheetDialog.setContentView(scrollView);
        bottomSheetDialog.show();
    }

    // Combines the event discount with the selected coupon and shows the resulting order price.
    private void applyDiscount(TicketUsageDiscount ticketUsageDiscount) {
        // The pre-discount total is the package price plus each add-on's price times quantity;
        // 1800 plus two add-ons of 100 gives 2000, and a null add-on list counts as 0.
        int salePackagePrice = orderInfo.getPurchaseInfo().getSalePackagePrice();

        ArrayList<Addon> addonList = orderInfo.getPurchaseInfo().getAddonList();
        int totalAddonPrice = addonList == null ? 0 : addonList.stream().
                mapToInt(addon -> addon.getPrice() * addon.getQuantity()).
                sum();

        int totalPrice = salePackagePrice + totalAddonPrice;
        Log.v(TAG, "totalPrice = " + totalPrice);

        int offerPrice = 0;
        EventInfo eventInfo = orderInfo.getPurchaseInfo().getEventInfo();
        // The event discount becomes an amount: percent "90" on 2000 gives 2000 -
        // round(90*2000/100f) = 200; per-person "50" with 4 guests gives 200; price "300" gives
        // 300.
        if (eventInfo != null) {
            String eventType = eventInfo.getEventType();
            Log.v(TAG, "eventType = " + eventType);

            // Any exception here, such as a null or non-numeric discount or a null event type
            // reaching the switch, is printed and leaves offerPrice at 0; an unknown type also
            // leaves 0.
            try {
                String nowDiscount = eventInfo.getNowDiscount().trim();
                Log.v(TAG, "nowDiscount = " + nowDiscount);

                switch (eventType) {
                    case "PERCENT_DISCOUNT":
                        offerPrice = Integer.parseInt(nowDiscount);
                        offerPrice = totalPrice - Math.round(offerPrice * totalPrice / 100f);
                        break;
                    case "PERSON_DISCOUNT":
                        offerPrice = Integer.parseInt(nowDiscount) * orderInfo.getPurchaseInfo().getGuestNumber();
                        break;
                    case "PRICE_DISCOUNT":
                        offerPrice = Integer.parseInt(nowDiscount);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        int secondDiscount = 0;
        if (ticketUsageDiscount != null) {
            Log.v(TAG, "ticketUsageDiscount.isWithEvent() = " + ticketUsageDiscount.isWithEvent());
            // A coupon combined with the event applies to the total after the event discount: 2000
            // with event 300 becomes 1700, then a percent coupon of 90 gives 1700 - 1530 = 170.
            if (ticketUsageDiscount.isWithEvent()) {
                totalPrice = totalPrice - offerPrice;
            }

            // Coupon percent values use the same formula as the event; a price coupon is a fixed
            // amount, and any other or null type leaves 0.
            String discountType = ticketUsageDiscount.getType();
            if (discountType != null) {
                switch (discountType) {
                    case "PERCENT_DISCOUNT":
                        secondDiscount = ticketUsageDiscount.getDiscount();
                        secondDiscount = totalPrice - Math.round(secondDiscount * totalPrice / 100f);
                        break;
                    case "PRICE_DISCOUNT":
                        secondDiscount = ticketUsageDiscount.getDiscount();
                        break;
                }
            }
        } else {
            // Without a coupon the event discount alone is taken off the total.
            totalPrice = totalPrice - offerPrice;
        }

        // With a positive coupon amount, the coupon is recorded as discount info; the order
        // discount is event plus coupon when combined (300 + 170 = 470), otherwise only the coupon
        // (a 500 coupon on 2000 gives 500).
        if (secondDiscount > 0) {
            EventInfo discountInfo = new EventInfo();
            discountInfo.setName(ticketUsageDiscount.getName());
            discountInfo.setDiscount(secondDiscount);
            discountInfo.setOtherDiscount(ticketUsageDiscount.isWithEvent());
            orderInfo.getPurchaseInfo().setDiscountInfo(discountInfo);

            if (ticketUsageDiscount.isWithEvent()) {
                orderInfo.setDiscount(offerPrice + secondDiscount);
            } else {
                orderInfo.setDiscount(secondDiscount);
            }
        } else {
            // Without a coupon amount the discount info is cleared and the order discount is the
            // event amount alone.
            orderInfo.getPurchaseInfo().setDiscountInfo(null);
            orderInfo.setDiscount(offerPrice);
        }

        Log.v(TAG, "couponDiscount = " + secondDiscount);
        // Final price: 1700 - 170 = 1530 in the combined example, or 2000 - 500 = 1500 for a
        // standalone price coupon.
        totalPrice = totalPrice - secondDiscount;
        orderInfo.setOrderPrice(String.valueOf(totalPrice));
        // The label shows the final price in the locale's currency format, placed into the
        // discount string resource.
        String discount = String.format(getString(R.string.tickets_discount), WelnenixUtility.getLocaleCurrencyFormat(totalPrice));
        totalPriceText.setText(discount);
    }

}
