/*
 * Shows the refund details for one order and submits a refund request with the reasons the user
 * chose. onCreate reads the order number and starts an asynchronous order-info request. When it
 * succeeds, fillSpecDetails computes the refundable amount from the package price, add-ons,
 * discounts and refund fee. bindViews treats every child of the reason container except the last
 * as a CheckBox and the last as the free-text reason. The submit button stays disabled until a box
 * is checked or text is typed. Confirming the dialog shows a LoadingDialog and sends the cancel
 * request, then moves to ResultFragment with a success flag, or only shows a toast.
 */
package app.order.action;

import api.callback.ApiCallback;

import api.request.OrderCancelRequest;
import api.request.OrderNumberRequest;

import app.booking.LoadingDialog;
import app.booking.TextLoadingIndicator;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.wang.avi.AVLoadingIndicatorView;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.activity.WelnenixStoreActivity;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.Addon;
import welnenix.com.tw.golfacestore.api.data_class.EventInfo;
import welnenix.com.tw.golfacestore.api.data_class.OrderInfo;
import welnenix.com.tw.golfacestore.api.response.OrderInfoResponse;
import welnenix.com.tw.golfacestore.api.response.OrderRefundResponse;
import welnenix.com.tw.golfacestore.custom_view.TicketSpecDetailView;
import welnenix.com.tw.golfacestore.ui.purchase_record.TicketActionActivity;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;
import welnenix.com.tw.golfacestore.utility.MixpanelUtility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class RefundSpecFragment extends Fragment {

    private static final String TAG = "g5.A";
    /**
     * Made visible, with loadingIndicator hidden, by each order-info callback once the request
     * ends.
     */
    private NestedScrollView scrollView;
    private AVLoadingIndicatorView loadingIndicator;
    private LinearLayout reasonContainer;
    private CheckBox otherCheckBox;
    private AppCompatEditText otherReasonInput;
    private AppCompatButton submitButton;

    private String orderNumber;
    /**
     * Built in submitRefund and reused by the tracking calls inside the refund callbacks.
     */
    private String reasonText;
    /**
     * Stays null until the order-info response arrives, and is passed to every refund tracking
     * call.
     */
    private OrderInfo orderInfo;

    public RefundSpecFragment() {

    }

    private final View.OnClickListener submitClickListener = v -> {

        onSubmitClicked(v);
    };

    /**
     * Reacts only to the submit button. The negative button has no listener, so it just closes the
     * dialog, and the positive button leads to onRefundConfirmed.
     */
    private void onSubmitClicked(View view) {
        switch (view.getId()) {
            case R.id.submit_button:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.dialog_title);
                builder.setMessage(R.string.refund_message);
                builder.setNegativeButton(R.string.dialog_no, null);
                builder.setPositiveButton(R.string.dialog_yes, (dialog, which) -> {
                            onRefundConfirmed(dialog, which);
                        }
                );
                builder.show();
        }
    }

    private void onRefundConfirmed(DialogInterface dialog, int which) {
        // While a loading dialog is up, a request is in flight, so a second confirmation does not
        // send a duplicate refund.
        if(LoadingDialog.isShowing()){
            return;
        }

        LoadingDialog.showLoading(getActivity().getSupportFragmentManager());
        submitRefund();
    }

    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = (buttonView, isChecked) -> {

        onReasonChecked(buttonView, isChecked);
    };

    /**
     * Checking any box enables submit at once. Unchecking cannot simply disable it, because
     * another box may still be checked, so updateSubmitState rescans.
     */
    private void onReasonChecked(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            setSubmitButtonEnabled(true);
        }
        else{
            updateSubmitState();
        }
    }

    /**
     * Scans the children in order and enables submit at the first checked box, otherwise disables
     * it. The last child is skipped and never cast, so the typed reason does not count here. For
     * example, with four children, only indices 0 to 2 are examined.
     */
    private void updateSubmitState() {
        int count = reasonContainer.getChildCount();
        for(int i=0;i<count;i++){
            View view = reasonContainer.getChildAt(i);
            if(i >= count-1){
                continue;
            }
            CheckBox checkBox = (CheckBox) view;
            if(checkBox.isChecked()){
                setSubmitButtonEnabled(true);
                return;
            }
        }
        setSubmitButtonEnabled(false);
    }

    private final TextWatcher otherReasonWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Typing "a" (length 1) checks the other box and enables submit. Clearing the field
            // unchecks it and lets the remaining boxes decide.
            if(s.length() > 0){
                otherCheckBox.setChecked(true);
                setSubmitButtonEnabled(true);
            }
            else{
                otherCheckBox.setChecked(false);
                updateSubmitState();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Collects the reasons in child order. A checked box at index i adds
     * MixpanelUtility.getRefundReason(i), and the last child adds the typed text when it is
     * non-empty, whatever the state of otherCheckBox. With boxes 0 and 2 checked and "late" typed,
     * the text is getRefundReason(0), getRefundReason(2) and "late", joined by commas.
     */
    private void submitRefund(){
        List<String> reasonList = new ArrayList<>();
        LinearLayout container = reasonContainer;
        int count = container.getChildCount();
        for(int i=0;i<count;i++){
            View child = container.getChildAt(i);
            if(i == count-1){
                if(otherReasonInput.length() > 0){
                    reasonList.add(otherReasonInput.getText().toString());
                }
            }
            else if(((CheckBox) child).isChecked()){
                reasonList.add(MixpanelUtility.getRefundReason(i));
            }
        }
        reasonText = TextUtils.join(",", reasonList);
        Log.v(TAG, "mOrderNumber = " + orderNumber);
        Log.v(TAG, "reason = " + reasonText);
        if(orderNumber == null || reasonText == null){
            Log.e(TAG, "mOrderNumber or mReason = null");
            return;
        }
        MixpanelUtility.trackClickRefundAction(getActivity().getApplication(), "Click to Proceed Refund", orderInfo, reasonText);
        String session = WelnenixUtility.getUserSession(getActivity());
        // A new ApiService is built with the user's session, the body carries the order number and
        // the joined reasons, and enqueue runs the call asynchronously.
        Call<OrderRefundResponse> call = ApiService.Companion.create(session).userOrderRefund(OrderCancelRequest.Companion.toRequestBody(orderNumber,reasonText));
        call.enqueue(new ApiCallback<OrderRefundResponse>() {
            @Override
            public void onServerError() {
                // A reply may arrive after the fragment is detached, when getActivity() would no
                // longer return the host.
                if(!isAdded()){
                    return;
                }
                // Every callback path that returns past the isAdded() check dismisses the loading
                // dialog. A new exit path must do the same, or the guard in onRefundConfirmed
                // blocks any retry.
                LoadingDialog.dismissLoading();
                Toast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<OrderRefundResponse> call, Throwable t) {
                if(!isAdded()){
                    return;
                }
                Log.e(TAG, "onResponseFail: " + t.getMessage());
                LoadingDialog.dismissLoading();
                Toast.makeText(getActivity(), R.string.refund_failed, Toast.LENGTH_SHORT).show();
                MixpanelUtility.trackClickRefundAction(getActivity().getApplication(), "Failed to Refund", orderInfo, reasonText);
                // On failure the user still moves to ResultFragment, built with false, and this
                // transaction goes onto "back_stack".
                ResultFragment newFragment = ResultFragment.newInstance(false);
                ((WelnenixStoreActivity) getActivity()).showFragmentWithAnimation(newFragment
                        , R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right
                        , ResultFragment.class.getName(), "back_stack");
            }

            @Override
            public void onResponseSuccess(Call<OrderRefundResponse> call, Response<OrderRefundResponse> response) {
                if(!isAdded()){
                    return;
                }
                LoadingDialog.dismissLoading();
                OrderRefundResponse resp = response.body();
                // A missing body ends the flow with the dialog dismissed and no message.
                if(resp == null){
                    return;
                }
                String msg = resp.getErrorMsg();
                // A non-null error message counts as a refusal: it is shown and the user stays on
                // this page. Only a null message leads to the success result.
                if(msg != null){
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                MixpanelUtility.trackClickRefundAction(getActivity().getApplication(), "Successfully Refund", orderInfo, reasonText);
                //取消訂單成功
                ResultFragment newFragment = ResultFragment.newInstance(true);
                ((WelnenixStoreActivity) getActivity()).showFragmentAnimated(newFragment
                        , R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right
                        , ResultFragment.class.getName());
            }
        });
    }

    /**
     * Enabling restores white text and a tinted background. Disabling is delegated to
     * WelnenixUtility.setButtonDisable, so the two states are styled in different places.
     */
    private void setSubmitButtonEnabled(boolean enabled) {
        if(enabled){
            submitButton.setEnabled(true);
            submitButton.setTextColor(Color.WHITE);
            // The tint multiplies the button's existing background with the filter color instead
            // of replacing it.
            submitButton.getBackground().setColorFilter(getResources().getColor(R.color.findTeeFilterButtonColor), PorterDuff.Mode.MULTIPLY );
        }
        else{
            WelnenixUtility.setButtonDisable(getActivity(), submitButton);
        }
    }

    /**
     * Same setup as the change-spec page with the refund title. Without a toolbar in the layout,
     * the options menu is never enabled.
     */
    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if(toolbar != null){
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar supportActionBar =
                    ((AppCompatActivity) getActivity()).getSupportActionBar();
            if(supportActionBar != null){
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            }
            toolbar.setTitle(R.string.refund);
            setHasOptionsMenu(true);
        }
    }

    private void bindViews(View view) {
        scrollView = view.findViewById(R.id.root);
        loadingIndicator = view.findViewById(R.id.loading_indicator);
        // The indicator gets a TextLoadingIndicator as its animation.
        loadingIndicator.setIndicator(new TextLoadingIndicator(getActivity()));
        reasonContainer = view.findViewById(R.id.reason_container);
        int count = reasonContainer.getChildCount();
        // All children except the last share one listener and must be CheckBoxes, or the cast
        // fails. The last child gets no listener here.
        for(int i=0;i<count;i++){
            View child = reasonContainer.getChildAt(i);
            if(i < count-1){
                CheckBox checkBox = (CheckBox) child;
                checkBox.setOnCheckedChangeListener(checkedChangeListener);
            }
        }
        otherCheckBox = view.findViewById(R.id.other_check_box);
        otherReasonInput = view.findViewById(R.id.other_reason_input);
        otherReasonInput.addTextChangedListener(otherReasonWatcher);
        submitButton = view.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(submitClickListener);
        // Submit starts disabled, so no request can go out until some reason is given.
        setSubmitButtonEnabled(false);
    }

    public static RefundSpecFragment newInstance(String orderNumber){
        RefundSpecFragment f = new RefundSpecFragment();
        Bundle args = new Bundle();
        args.putString("ARG_ORDER_NUMBER", orderNumber);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // This is saved under the same key as the fragment argument, so onCreate reads one key whichever
        // source it restores from.
        outState.putString("ARG_ORDER_NUMBER",orderNumber);
    }

    /**
     * Returns early unless both the view and the order info exist.
     */
    private void fillSpecDetails(){
        View view = getView();
        if(view == null || orderInfo == null){
            return;
        }

        /** 扣除手續費文字 **/
        TextView tvDeductService = view.findViewById(R.id.tv_deduct_service);
        // Fills the fee text with the step time for the order's current step and the formatted
        // refund fee.
        tvDeductService.setText(String.format(getString(R.string.service_fee_deduct),orderInfo.getStepTime().get(orderInfo.getNowStep()),WelnenixUtility.getLocaleCurrencyFormat(orderInfo.getRefundFee())));

        /** 規格詳情 **/
        TicketSpecDetailView specDetailView = view.findViewById(R.id.v_order_info);
        specDetailView.setOrderInfo(orderInfo);

        // The gross total is the package price plus price times quantity for each add-on. For
        // example, 3000 plus add-ons 200×2 and 150×1 gives 3550.
        int salePackPrice = orderInfo.getPurchaseInfo().getSalePackagePrice();
        int addOnPrice = 0;
        ArrayList<Addon> addons = orderInfo.getPurchaseInfo().getAddonList();

        if(addons != null){
            for (int i=0; i<addons.size(); i++) {
                Addon addon = addons.get(i);
                int addonTotal = addon.getPrice() * addon.getQuantity();
                addOnPrice = addOnPrice + addonTotal;
            }
        }
        int total = salePackPrice + addOnPrice;
        int eventDiscount = 0;
        EventInfo eventInfo = orderInfo.getPurchaseInfo().getEventInfo();
        if(eventInfo != null) {
            String eventType = eventInfo.getEventType();
            Log.v(TAG, "eventType = " + eventType);
            // Without an event type, the event's fixed discount is used directly.
            if(eventType == null){
                eventDiscount += eventInfo.getDiscount();
            }
            else{
                // Any exception, such as an unparsable or missing nowDiscount, is caught before
                // eventDiscount changes, so it stays 0. An unknown type also leaves it 0.
                try{
                    String nowDiscount = eventInfo.getNowDiscount().trim();
                    Log.v(TAG, "nowDiscount = " + nowDiscount);
                    switch (eventType){
                        case "PERSON_DISCOUNT":
                            // nowDiscount is taken per guest: "100" with 4 guests gives 400.
                            eventDiscount += Integer.parseInt(nowDiscount) * orderInfo.getPurchaseInfo().getGuestNumber();
                            break;
                        case "PERCENT_DISCOUNT":
                            // nowDiscount is the percentage to pay, and the discount is the
                            // remainder. For example, "80" on 3550 rounds 2840.0 to 2840, giving a
                            // discount of 710.
                            eventDiscount = total - Math.round(total * Integer.parseInt(nowDiscount) / 100.0f);
                            break;
                        case "PRICE_DISCOUNT":
                            eventDiscount += Integer.parseInt(nowDiscount);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        EventInfo discountInfo = orderInfo.getPurchaseInfo().getDiscountInfo();
        if(discountInfo != null){
            // When discountInfo exists, the event discount is taken off only if getOtherDiscount()
            // is true, and its own discount is always taken off. For example, 3550 with
            // otherDiscount false and discount 200 gives 3350.
            total -= discountInfo.getOtherDiscount() ? eventDiscount : 0;
            total -= discountInfo.getDiscount();
        }
        else{
            // Without discountInfo, only the event discount applies.
            total -= eventDiscount;
        }
        TextView tvPrice = view.findViewById(R.id.tv_refund_price);
        // This price is shown before the refund fee is applied.
        tvPrice.setText(WelnenixUtility.getLocaleCurrencyFormat(total));

        /** 手續分 和 服務費 **/
        int refundFee = orderInfo.getRefundFee();

        TextView refundText = view.findViewById(R.id.service_text);
        refundText.setText(R.string.refund_service);
        TextView refundFeeText = view.findViewById(R.id.service_fee_content);
        Log.v(TAG, "WelnenixUtility.getLocaleCurrencyFormat(refundFee) = " + WelnenixUtility.getLocaleCurrencyFormat(refundFee));
        refundFeeText.setText(new StringBuffer("-").append(WelnenixUtility.getLocaleCurrencyFormat(refundFee)));

        // On a first refund, the stamp-fee row shows the same fee with "+" and the total keeps it.
        // Otherwise the row is hidden and the fee is deducted, so 3350 with a fee of 100 shows
        // 3250.
        if(orderInfo.isFirstRefund()){
            TextView tvStampFee = view.findViewById(R.id.tl_stamp_fee_content);
            tvStampFee.setText(new StringBuffer("+").append(WelnenixUtility.getLocaleCurrencyFormat(refundFee)));
        }
        else{
            View stampFeeLine = view.findViewById(R.id.rl_stamp_fee);
            stampFeeLine.setVisibility(View.GONE);
            total -= refundFee;

        }

        TextView totalTextView = view.findViewById(R.id.tl_last_amount_content);
        totalTextView.setText(WelnenixUtility.getLocaleCurrencyFormat(total));

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cancel_spec, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState == null){
            orderNumber = getArguments().getString("ARG_ORDER_NUMBER");
        }
        else{
            orderNumber = savedInstanceState.getString("ARG_ORDER_NUMBER");
        }
        // The tracking event and the order-info request run on every onCreate, including
        // recreation. The callbacks rely on scrollView and loadingIndicator having been set by
        // bindViews.
        MixpanelUtility.trackAction(getActivity().getApplication(), "Open Spec Detail Page in Refund Process");
        String session = WelnenixUtility.getUserSession(getActivity());
        ApiService service = ApiService.Companion.create(session);
        Log.v(TAG, "mOrderNumber = " + orderNumber);
        Call<OrderInfoResponse> call = service.getOrderInfo(OrderNumberRequest.Companion.toRequestBody(orderNumber));
        call.enqueue(new ApiCallback<OrderInfoResponse>(){

            @Override
            public void onServerError() {
                if(!isAdded()){
                    return;
                }
                // Each outcome reveals the content and hides the indicator, even when no details
                // can be filled.
                scrollView.setVisibility(View.VISIBLE);
                loadingIndicator.setVisibility(View.GONE);
                Toast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<OrderInfoResponse> call, Throwable t) {
                if(!isAdded()){
                    return;
                }
                scrollView.setVisibility(View.VISIBLE);
                loadingIndicator.setVisibility(View.GONE);
                // Unlike the server-error path, a transport failure is only logged and shows no
                // toast.
                Log.e(TAG, "onResponseFail " + t.getLocalizedMessage());
            }

            @Override
            public void onResponseSuccess(Call<OrderInfoResponse> call, Response<OrderInfoResponse> response) {
                if(!isAdded()){
                    return;
                }
                scrollView.setVisibility(View.VISIBLE);
                loadingIndicator.setVisibility(View.GONE);
                OrderInfoResponse resp = response.body();
                // With no body, the content is shown but its detail fields stay unfilled.
                if(resp == null){
                    return;
                }
                // orderInfo is set only here. fillSpecDetails then returns early when it or
                // getView() is null.
                orderInfo = resp.getResponse();
                fillSpecDetails();
            }
        });

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar is set first, then the views, whose fields the order-info callbacks use.
        setupToolbar(view);
        bindViews(view);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_spec, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.contact_support:
                ((TicketActionActivity) getActivity()).showMessageDialog(getString(R.string.refund));
                return true;
            case android.R.id.home:
                // The up arrow pops the host's fragment back stack.
                getActivity().getSupportFragmentManager().popBackStack();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
