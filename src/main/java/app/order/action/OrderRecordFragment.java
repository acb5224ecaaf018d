/*
 * Shows one order's record as a detail screen and starts the follow-up actions on it: editing
 * players, paying, changing date or guest count, refunding and giving the ticket away.
 * onActivityCreated takes a record or an order number from saved state or arguments and sets it on
 * the TicketViewModel. A ticket id set there triggers an API fetch, and a record set there
 * triggers showOrder, which runs the bind methods over the view and then hides the loading
 * overlay. The listeners read the current record from the view model and start activities or
 * dialogs, whose results either pop this fragment or rebind the player names.
 */
package app.order.action;

import api.callback.ApiCallback;
import api.request.OrderNumberRequest;

import app.booking.TextLoadingIndicator;
import app.booking.RefundDialogFragment;
import app.booking.TicketTransferDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.wang.avi.AVLoadingIndicatorView;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.Addon;
import welnenix.com.tw.golfacestore.api.data_class.EventInfo;
import welnenix.com.tw.golfacestore.api.data_class.OrderInfo;
import welnenix.com.tw.golfacestore.api.data_class.Product;
import welnenix.com.tw.golfacestore.api.data_class.PurchaseInfo;
import welnenix.com.tw.golfacestore.api.response.OrderInfoResponse;
import welnenix.com.tw.golfacestore.custom_view.CurrentOrderProgramView;
import welnenix.com.tw.golfacestore.custom_view.GiftDetailsView;
import welnenix.com.tw.golfacestore.custom_view.OrderDetailView;
import welnenix.com.tw.golfacestore.custom_view.TicketSpecDetailView;
import welnenix.com.tw.golfacestore.ui.player_list.EditPlayerListActivity;
import welnenix.com.tw.golfacestore.ui.purchase_record.TicketActionActivity;
import welnenix.com.tw.golfacestore.ui.purchase_step.TicketConfirmActivity;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;
import welnenix.com.tw.golfacestore.utility.MixpanelUtility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class OrderRecordFragment extends Fragment {
    /**
     * Tag for every Log.v call in this class.
     */
    private static final String TAG = "g5.M";

    /**
     * Holds the ticket id and the record as observable values. It is created in onCreate, so it is
     * non-null from then on, and each listener below reads the current record from it at click
     * time rather than keeping its own copy.
     */
    private TicketViewModel viewModel;
    /**
     * The loading overlay and the scrolling content are toggled together by showLoading; these
     * three fields are set in onViewCreated.
     */
    private FrameLayout loadingContainer;
    private NestedScrollView contentScrollView;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * Four fixed player rows, found in onViewCreated. bindPlayerList and clearPlayerNames write
     * them, bindContactHints sets their hints and visibility, and the edit button sends their
     * current texts to EditPlayerListActivity.
     */
    private TextView player1NameView;
    private TextView player2NameView;
    private TextView player3NameView;
    private TextView player4NameView;

    /**
     * Handles the player-list edit button and the re-pay button. Both start activities for a
     * result; a paid order (1103) leaves this screen like a finished ticket action (34523).
     */
    private final View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Used only by the re-pay branch; the edit branch reads the record again on its own.
            OrderInfo orderInfo = viewModel.getTicketRecord().getValue();
            switch (v.getId()) {
                // The edit-player button; bindOrderCard attaches this listener to it only for
                // ACTIVATE orders.
                case R.id.action_button:
                    Log.v(TAG, "editPlayerListButton onclick!");

                    Intent i = new Intent(getActivity(), EditPlayerListActivity.class);
                    OrderInfo ticketRecord = viewModel.getTicketRecord().getValue();
                    // The view model's ticket id wins. When the fragment was started from a
                    // record, no id is set, so the record's own number is used instead; with
                    // neither, the extra is put as null.
                    String orderNumber = viewModel.getTicketId().getValue();
                    if(orderNumber == null && ticketRecord != null) {
                        orderNumber = ticketRecord.getOrderNumber();
                    }

                    // Always exactly four entries, one per row, even when the guest count hides
                    // some rows; hidden rows send whatever text they currently hold.
                    ArrayList<String> playerNames = new ArrayList<>();
                    playerNames.add(player1NameView.getText().toString());
                    playerNames.add(player2NameView.getText().toString());
                    playerNames.add(player3NameView.getText().toString());
                    playerNames.add(player4NameView.getText().toString());

                    // Tells the edit screen it was opened from the purchase record and hands it
                    // the four current names and the resolved order number.
                    i.putExtra("ARG_ACTION_FROM", "Purchase Record");
                    i.putExtra("ARG_PLAYER_LIST", playerNames);
                    i.putExtra("ARG_ORDER_NUMBER", orderNumber);
                    if(ticketRecord != null) {
                        // The guest count is sent only when a record is loaded, and then
                        // getPurchaseInfo() must be non-null.
                        i.putExtra("ARG_PLAYER_COUNT", ticketRecord.getPurchaseInfo().getGuestNumber());
                    }

                    // Request code 34524 is matched in onActivityResult, which reads the edited
                    // names back from ARG_PLAYER_LIST and rebinds the rows.
                    startActivityForResult(i, 34524);
                    // Called right after startActivityForResult so the custom enter and exit
                    // animations apply to this launch; getActivity() must still be attached.
                    getActivity().overridePendingTransition(R.anim.fade_in_long, R.anim.push_out_right_slight);
                    break;

                // Attached to repay_button only for CONFIRM orders, so a record is loaded whenever
                // this runs.
                case R.id.repay_button: // order confirm 完成付款
                    MixpanelUtility.trackTicketOrderRecordAction(getActivity().getApplication(), "Order Record Re-Pay Button Clicked", orderInfo);

                    Intent intent = new Intent(getActivity(), TicketConfirmActivity.class);
                    // Opens TicketConfirmActivity at step 2 and passes it the whole record under
                    // ARG_TICKET_RECORD.
                    intent.putExtra("ARG_CURRENT_STEP", 2);
                    intent.putExtra("ARG_TICKET_RECORD", orderInfo);
                    // A RESULT_OK for 1103 makes onActivityResult pop this fragment off the back
                    // stack.
                    startActivityForResult(intent, 1103);

                    getActivity().overridePendingTransition(R.anim.fade_in_long, R.anim.push_out_right_slight);
                    break;
            }
        }
    };

    /**
     * Receives the button callbacks of the CurrentOrderProgramView, which bindOrderCard wires up
     * only for ACTIVATE orders. Each callback logs a Mixpanel event and then opens either
     * TicketActionActivity through startTicketActivity or a dialog built from the current record.
     */
    private final CurrentOrderProgramView.OrderActionListener programActionListener =
            new CurrentOrderProgramView.OrderActionListener() {
                @Override
                public void onSecondaryAction() { // changeDate
                    OrderInfo orderInfo = viewModel.getTicketRecord().getValue();

                    MixpanelUtility.trackTicketOrderAction(getActivity().getApplication(), "Clicked to Change Date", orderInfo);

                    // startTicketActivity returns without starting anything if the record is null,
                    // though the tracking call above has already run.
                    startTicketActivity("changeTimeConfirm");
                }

                @Override
                public void onEditAction() { // changePlayer

                    OrderInfo orderInfo = viewModel.getTicketRecord().getValue();
                    MixpanelUtility.trackTicketOrderAction(getActivity().getApplication(), "Click to Change Guest Number", orderInfo);

                    // Same path as change-date, only the action string differs;
                    // TicketActionActivity decides what to show from it.
                    startTicketActivity("changePlayerConfirm");
                }

                @Override
                public void onCloseAction() {
                    // The only callback that tracks without the record; it then shows the
                    // refund-rule dialog built from the current record.
                    MixpanelUtility.trackAction(getActivity().getApplication(), "Click to Check Refund Rule Detail");
                    OrderInfo orderInfo = viewModel.getTicketRecord().getValue();
                    RefundDialogFragment newFragment = RefundDialogFragment.newInstance(orderInfo);
                    // The dialog goes through the activity's fragment manager, not this fragment's
                    // child manager, under the tag dialog.
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    newFragment.show(transaction, "dialog");
                }

                @Override
                public void onConfirmAction() { // refund
                    OrderInfo orderInfo = viewModel.getTicketRecord().getValue();
                    MixpanelUtility.trackTicketOrderAction(getActivity().getApplication(), "Click to Refund", orderInfo);

                    // Refund uses the same request code 34523 as the other ticket actions, so a
                    // finished refund also pops this screen.
                    startTicketActivity("refundConfirm");
                }

                @Override
                public void onCheckoutAction() {
                    OrderInfo orderInfo = viewModel.getTicketRecord().getValue();
                    MixpanelUtility.trackTicketOrderAction(getActivity().getApplication(), "Click to Give Away Ticket", orderInfo);

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // No null check here, unlike startTicketActivity: the record must be loaded,
                    // which holds when this view is shown, because the listener is attached only
                    // while binding a record.
                    TicketTransferDialog newFragment = TicketTransferDialog.newInstance(orderInfo.getOrderNumber());
                    // Registering giftOrderListener lets a completed transfer close this screen.
                    newFragment.setTransferListener(giftOrderListener);
                    newFragment.show(transaction, "dialog");
                }
            };


    /**
     * Runs when the transfer dialog reports completion and pops the back stack, the same step that
     * onActivityResult takes for request codes 1103 and 34523.
     */
    private final TicketTransferDialog.TransferDoneListener giftOrderListener = () -> {
        Log.v(TAG, "giftOrderListener");
        getActivity().getSupportFragmentManager().popBackStack();
    };

    /**
     * Rebuilds the price-detail list from the record's purchase info, in order: spec name,
     * products, add-ons, then the event and discount names in red. Each row is a fresh
     * item_total_price view. The layout is emptied first, so a second bind for a new record does
     * not append duplicate rows. A null layout returns early; the purchase info itself must be
     * non-null.
     */
    private void fillPurchaseDetails(LinearLayout layout, OrderInfo ticketRecord) {
        if(layout == null) {
            return;
        }
        if(layout.getChildCount() > 0) {
            layout.removeAllViews();
        }

        PurchaseInfo ticketInfo = ticketRecord.getPurchaseInfo();
        View detailInfoItem;
        // One text size shared by every row this method adds.
        float textSize = 16f;

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        String packageName = ticketInfo.getSpecName();
        if (packageName != null) {
            // Inflated without a parent, so layout attributes on the item's root are not applied
            // and addView gives the row default layout params.
            detailInfoItem = inflater.inflate(R.layout.item_total_price, null);
            TextView purchaseInfoContentView = detailInfoItem.findViewById(R.id.content);
            purchaseInfoContentView.setText(packageName);
            purchaseInfoContentView.setTextSize(textSize);
            layout.addView(detailInfoItem);
        }

        ArrayList<Product> productList = ticketInfo.getProductList();
        if (productList != null) {
            for (int i = 1; i < productList.size() - 1; i++) {
                detailInfoItem = inflater.inflate(R.layout.item_total_price, null);

                Product product = productList.get(i);

                // A product named Green Fee with quantity 2 becomes the row text Green Fee x2.
                StringBuffer name = new StringBuffer(product.getName());
                name.append(" x").append(product.getQuantity());

                TextView purchaseInfoContentView = detailInfoItem.findViewById(R.id.content);
                purchaseInfoContentView.setText(name);
                purchaseInfoContentView.setTextSize(textSize);
                layout.addView(detailInfoItem);
            }
        }

        ArrayList<Addon> addonList = ticketInfo.getAddonList();
        if(addonList != null) {
            for (Addon addon: addonList) {
                detailInfoItem = inflater.inflate(R.layout.item_total_price, null);
                TextView addonInfoView = detailInfoItem.findViewById(R.id.content);
                // The quantity is formatted into the date_info_addon_delimiter string and appended
                // to the add-on name, so the separator and wording come from that resource.
                String name = new StringBuilder()
                        .append(addon.getName()).append(
                                String.format(getString(R.string.date_info_addon_delimiter), Integer.toString(addon.getQuantity()))).toString();
                addonInfoView.setText(name);

                addonInfoView.setTextSize(textSize);
                // Add-on rows tint both the text and the icon charcoal, which sets them apart from
                // spec and product rows.
                int color = ContextCompat.getColor(getActivity(), R.color.charcoal);
                addonInfoView.setTextColor(color);

                WelnenixUtility.setImageColorFilter(detailInfoItem.findViewById(R.id.icon), color);
                layout.addView(detailInfoItem);
            }
        }

        EventInfo promotionInfo = ticketInfo.getEventInfo();
        if (promotionInfo != null) {
            detailInfoItem = inflater.inflate(R.layout.item_total_price, null);
            TextView purchaseInfoContentView = detailInfoItem.findViewById(R.id.content);
            purchaseInfoContentView.setText(promotionInfo.getName());
            purchaseInfoContentView.setTextSize(textSize);

            // Promotion and discount rows tint text and icon with highlightRed; each row appears
            // only when its EventInfo is non-null.
            int color = ContextCompat.getColor(getActivity(), R.color.highlightRed);
            purchaseInfoContentView.setTextColor(color);
            WelnenixUtility.setImageColorFilter(detailInfoItem.findViewById(R.id.icon), color);
            layout.addView(detailInfoItem);
        }

        EventInfo discountInfo = ticketInfo.getDiscountInfo();
        if (discountInfo != null) {
            detailInfoItem = inflater.inflate(R.layout.item_total_price, null);
            TextView purchaseInfoContentView = detailInfoItem.findViewById(R.id.content);
            purchaseInfoContentView.setText(discountInfo.getName());
            purchaseInfoContentView.setTextSize(textSize);

            int color = ContextCompat.getColor(getActivity(), R.color.highlightRed);
            purchaseInfoContentView.setTextColor(color);
            WelnenixUtility.setImageColorFilter(detailInfoItem.findViewById(R.id.icon), color);
            layout.addView(detailInfoItem);
        }
    }

    /**
     * Puts the full record in the arguments; onActivityCreated then sets it on the view model
     * directly, so no API fetch runs.
     */
    public static OrderRecordFragment newInstanceFromRecord(OrderInfo ticketRecord) {
        OrderRecordFragment result = new OrderRecordFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARG_TICKET_RECORD", ticketRecord);
        result.setArguments(args);

        return result;
    }

    /**
     * Puts only an order number in the arguments. onActivityCreated then sets the ticket id, and the record is
     * fetched from the API.
     */
    public static OrderRecordFragment newInstanceFromOrderNumber(String orderNumber) {
        OrderRecordFragment result = new OrderRecordFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARG_ORDER_NUMBER", orderNumber);
        result.setArguments(args);

        return result;
    }

    /**
     * Precedence: the view model's ticket id, then the given record's number, then the number in
     * the Bundle from getArguments(). Returns null if none has one.
     */
    private String resolveOrderNumber(OrderInfo ticketRecord) {
        // viewModel is null only before onCreate has run.
        if (viewModel != null) {
            String orderNumber = viewModel.getTicketId().getValue();
            if (orderNumber != null) return orderNumber;
        }

        // A given record returns its number even when that number is null; the arguments are
        // consulted only when no record is passed.
        if (ticketRecord != null) {
            return ticketRecord.getOrderNumber();
        }

        Bundle args = getArguments();
        if (args == null) return null;

        return args.getString("ARG_ORDER_NUMBER");
    }

    /**
     * Precedence: the view model's record, then the record in the Bundle from getArguments(). Returns null if
     * neither has one.
     */
    private OrderInfo resolveOrderInfo() {
        if(viewModel != null) {
           OrderInfo orderInfoNotNull = viewModel.getTicketRecord().getValue();
           if(orderInfoNotNull != null) {
               return orderInfoNotNull;
           }
        }

        Bundle args = getArguments();
        if(args == null) return null;

        // Cast from the stored Serializable; with no stored record this returns null.
        return (OrderInfo) args.getSerializable("ARG_TICKET_RECORD");
    }

    /**
     * Posts the order number to the order-info API with the user's session. A missing number or
     * session returns without a request and without any message, so the loading overlay stays up.
     */
    private void fetchOrderInfo(String orderNumber) {
        if(orderNumber == null) return;


        String userSession = WelnenixUtility.getUserSession(getActivity());
        if(userSession == null) return;

        ApiService.Companion.create(userSession).getOrderInfo(OrderNumberRequest.Companion.toRequestBody(orderNumber)).enqueue(new ApiCallback<OrderInfoResponse>() {
            @Override public void onResponseSuccess(Call<OrderInfoResponse> call, Response<OrderInfoResponse> response) {
                // The callback can arrive after the fragment has been detached; then the response
                // is dropped before anything reads getActivity() or the view.
                if (!isAdded()) return;

                OrderInfoResponse apiResponse = response.body();
                // An empty body or an empty inner response leaves the record unset, and the
                // loading overlay stays visible.
                if (apiResponse == null) return;

                OrderInfo orderInfo = apiResponse.getResponse();
                if (orderInfo != null) {
                    // A successful fetch only sets the record. Showing it is left to the record
                    // observer registered in onActivityCreated.
                    viewModel.setTicketRecord(orderInfo);
                }
            }

            @Override public void onFailure(Call<OrderInfoResponse> call, Throwable t) {
            }

            @Override public void onServerError() {
                // Only server errors show a toast, and the toast needs an attached activity, hence
                // the isAdded check.
                if (!isAdded()) return;

                Toast errMessageToast = Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT);
                errMessageToast.show();
            }
        });
    }

    /**
     * Passes the previous and next holders of a transferred ticket to the gift view; called for
     * every status.
     */
    private void bindGiftDetails(View orderRecordRootView, OrderInfo ticketRecord) {
        GiftDetailsView giftDetailsView = orderRecordRootView.findViewById(R.id.layout_gift_details);
        giftDetailsView.setTransfers(ticketRecord.getTmpLastUser(), ticketRecord.getTmpNextUser());
    }

    /**
     * Hints the contact name in the first row and the other-player hint, formatted with the same
     * name, in rows two to four. Row 2 shows for more than one guest, row 3 for more than two, row
     * 4 for more than three; e.g. guestCount 3 shows rows 1 to 3. Rows are only made visible here,
     * never hidden.
     */
    private void bindContactHints(OrderInfo ticketRecord) {
        PurchaseInfo purchaseInfo = ticketRecord.getPurchaseInfo();
        int guestCount = purchaseInfo.getGuestNumber();

        String orderContactName = ticketRecord.getOrderContactName();
        player1NameView.setHint(orderContactName);
        String playerNameHint = String.format(getString(R.string.date_info_player_other_hint), orderContactName);

        if(guestCount > 1) {
            player2NameView.setVisibility(View.VISIBLE);
            player2NameView.setHint(playerNameHint);
        }

        if(guestCount > 2) {
            player3NameView.setVisibility(View.VISIBLE);
            player3NameView.setHint(playerNameHint);
        }

        if(guestCount > 3) {
            player4NameView.setVisibility(View.VISIBLE);
            player4NameView.setHint(playerNameHint);
        }
    }

    /**
     * Fills the refund block only when the status is REFUND; every other status leaves it as the
     * layout defines it.
     */
    private void bindRefundInfo(View orderRecordRootView, OrderInfo ticketRecord) {
        LinearLayout refundInfoLayout;
        OrderDetailView refundDetailView;
        TextView refundPriceView;
        TextView refundFeeMsg;
        TextView totalPriceView;

        /* if refunded, show how much is refunded */
        if (ticketRecord.getStatus().equals("REFUND")) {
            refundInfoLayout = orderRecordRootView.findViewById(R.id.refund_info);
            refundInfoLayout.setVisibility(View.VISIBLE);

            refundDetailView = orderRecordRootView.findViewById(R.id.refund_order_detail);
            refundDetailView.setOrderData(0, ticketRecord, null, null);
            // The refund detail reuses OrderDetailView for this record but hides its player rows.
            refundDetailView.findViewById(R.id.player_info).setVisibility(View.GONE);

            refundFeeMsg = refundInfoLayout.findViewById(R.id.return_info);

            int refundFee = ticketRecord.getRefundFee();
            refundPriceView = refundInfoLayout.findViewById(R.id.refund_price);
            refundPriceView.setText(WelnenixUtility.getLocaleCurrencyFormat(refundFee));
            // With getUseFirstRefund the fee amount is hidden and the extra info text shown;
            // otherwise the return_info message is hidden and the fee stays visible.
            if (ticketRecord.getUseFirstRefund()) {
                refundPriceView.setVisibility(View.GONE);
                TextView extraInfoView = refundInfoLayout.findViewById(R.id.refund_info_extra);
                extraInfoView.setVisibility(View.VISIBLE);
            } else {
                refundFeeMsg.setVisibility(View.GONE);
            }

            totalPriceView = refundInfoLayout.findViewById(R.id.refund_total_price);
            // Defaults to 0 when the price is null, a dash, or not parseable, and the exception is
            // only printed. E.g. price "2500" and fee 300 show 2200; price "-" with fee 300 shows
            // -300.
            int originalPurchasePrice = 0;
            try {
                String orderPriceText = ticketRecord.getOrderPrice();
                if(orderPriceText != null && !orderPriceText.equals("-")) {
                    originalPurchasePrice = Integer.parseInt(orderPriceText.trim());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            totalPriceView.setText(WelnenixUtility.getLocaleCurrencyFormat(originalPurchasePrice - refundFee));
        }
    }

    /**
     * Hides the whole invoice section for orders that are not the user's own. For own orders it
     * fills the invoice details, an optional HTML late-refund note, the refund message and a
     * one-line invoice description chosen by invoice type.
     */
    private void bindInvoiceInfo(View orderRecordRootView, OrderInfo ticketRecord) {
        LinearLayout invoiceSectionView;
        String specialNote;
        TextView additionalNoteView;
        TicketSpecDetailView invoiceDetailView;
        TextView invoiceNoteView;

        boolean isMyOrder = ticketRecord.getMyOrder();

        if(!isMyOrder) {
            invoiceSectionView = orderRecordRootView.findViewById(R.id.invoice_section);
            invoiceSectionView.setVisibility(View.GONE);

            return;
        }

        String status = ticketRecord.getStatus();
        invoiceDetailView = orderRecordRootView.findViewById(R.id.invoice_details);

        // Refunded orders hide the detail view but still hand it the record.
        if(status.equals("REFUND")) {
            invoiceDetailView.setVisibility(View.GONE);
        }
        invoiceDetailView.setOrderInfo(ticketRecord);

        // special refund note
        specialNote = ticketRecord.getCourseLateBirdRefundRule();
        if(specialNote != null) {
            View additionalNoteLayout;
            additionalNoteLayout = orderRecordRootView.findViewById(R.id.additional_infos_layout);
            additionalNoteLayout.setVisibility(View.VISIBLE);
            additionalNoteView = orderRecordRootView.findViewById(R.id.additional_info);
            // The rule text is rendered as HTML with legacy paragraph spacing.
            additionalNoteView.setText(HtmlCompat.fromHtml(specialNote, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }

        invoiceNoteView = orderRecordRootView.findViewById(R.id.invoice_note_view);
        invoiceNoteView.setText(ticketRecord.getWelnenixRefundMessage());

        String payType = ticketRecord.getPayType();
        // Only the tappay pay type changes the invoice heading; any other pay type keeps the
        // layout's text.
        if(payType != null && payType.equals("tappay")) {
            TextView invoiceText = orderRecordRootView.findViewById(R.id.invoice_text);
            invoiceText.setText(R.string.payment_tappay_invoice);
        }

        String invoiceType = ticketRecord.getInvoiceType();
        if(invoiceType != null ) {
            TextView invoiceInfo = orderRecordRootView.findViewById(R.id.invoice_info);
            StringBuffer invoiceName = new StringBuffer();
            // E.g. type two with device phone builds the two-lines label, a dash, the phone label
            // and the device code. An unknown type leaves the buffer empty, so invoice_info is set
            // to empty text.
            switch (invoiceType) {
                case "two" :
                    invoiceName.append(getString(R.string.payment_two_lains_invoice))
                            .append(" - ");

                    String deviceType = ticketRecord.getDeviceType();
                    if(deviceType != null) {
                        // An unknown device type leaves just the label and the dash; a null one
                        // skips this switch with the same result.
                        switch (deviceType) {
                            case "green":
                                invoiceName.append(ticketRecord.getOrderContactEmail());
                                break;
                            case "phone":
                                invoiceName.append(getString(R.string.invoice_device_type_label_phone))
                                        .append(ticketRecord.getDeviceCode());
                                break;
                            case "paper":
                                invoiceName.append(getString(R.string.payment_two_lains_invoice_address))
                                        .append("\uff1a")
                                        .append(WelnenixUtility.getShownAddress(ticketRecord.getOrderContactAddress()));
                                break;
                            case "ident":
                                invoiceName.append(getString(R.string.invoice_device_type_label_ident))
                                        .append(ticketRecord.getDeviceCode());
                                break;
                        }
                    }
                    break;

                case "donate" :
                    invoiceName.append(getString(R.string.payment_invoice_donate))
                            .append(" - ")
                            .append(ticketRecord.getDonateCode());
                    break;

                // Joins company name, VAT number and address with slashes, each preceded by its
                // own label.
                case "three":
                    invoiceName.append(getString(R.string.payment_third_lain_invoice))
                            .append(" - ")
                            .append(getString(R.string.payment_third_lain_invoice_company_name))
                            .append("\uff1a").append(ticketRecord.getCompanyName())
                            .append("/")
                            .append(getString(R.string.payment_third_lain_invoice_vat_id))
                            .append("\uff1a").append(ticketRecord.getVatNumber())
                            .append("/")
                            .append(getString(R.string.payment_third_lain_invoice_address))
                            .append("\uff1a").append(WelnenixUtility.getShownAddress(ticketRecord.getOrderContactAddress()));
                    break;
            }
            invoiceInfo.setText(invoiceName);
        }
    }

    /**
     * Only runs when the layout has a toolbar. getActivity() must then be an AppCompatActivity, or the cast
     * throws. The title repeats the order number with the same format as the card.
     */
    private void bindToolbar(View orderRecordRootView, OrderInfo ticketRecord) {
        Toolbar toolbar = orderRecordRootView.findViewById(R.id.toolbar);
        if(toolbar != null) {
            AppCompatActivity parentActivity = (AppCompatActivity) getActivity();
            parentActivity.setSupportActionBar(toolbar);
            ActionBar ab = parentActivity.getSupportActionBar();
            if(ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
            }

            toolbar.setTitle(String.format(getString(R.string.ticket_detail_order_number), ticketRecord.getOrderNumber()));
            // Needed so onOptionsItemSelected receives the up-button press, which pops the back
            // stack.
            setHasOptionsMenu(true);
        }
    }

    /**
     * Binds the top card: course image, tee-off time, status line, status-specific controls,
     * names, purchase date and price, order number, QR code, price details and player rows. The
     * switch on status decides which of the status text, edit button, program view and repay
     * section are shown.
     */
    private void bindOrderCard(View orderRecordRootView, OrderInfo ticketRecord) {
        String courseUrl;

        ImageView courseImageView;
        TextView ticketNameView;
        ImageView qrcodeView;
        String qrcodeLink;
        TextView dateInfoView;
        TextView courseNameOnCard;
        TextView statusView;
        View separateLine;
        TextView actionButton;
        CurrentOrderProgramView programViewContainer;
        LinearLayout repaySectionView;

        String status;

        courseImageView = orderRecordRootView.findViewById(R.id.photo);
        courseUrl = ticketRecord.getCourseImage();

        Log.v(TAG, "courseUrl = " + courseUrl);
        // A missing or invalid URL falls back to the bundled card image instead of asking Glide to
        // load it.
        if (courseUrl != null && WelnenixUtility.isValidWebUrl(courseUrl)) {
            Glide.with(getActivity())
                    .load(courseUrl).into(courseImageView);
        } else {
            courseImageView.setImageResource(R.drawable.card_image);
        }

        dateInfoView = orderRecordRootView.findViewById(R.id.course_date_info);
        // The formatted tee-off text is also read back from this view for the ACTIVATE hint
        // messages below.
        String timeInfo = WelnenixUtility.timeFormat(ticketRecord.getTeeOffDate(), ticketRecord.getTeeOffWeekday(), ticketRecord.getTeeOffTime());
        dateInfoView.setText(timeInfo);

        separateLine = orderRecordRootView.findViewById(R.id.separate_line);
        actionButton = orderRecordRootView.findViewById(R.id.action_button);

        statusView = orderRecordRootView.findViewById(R.id.purchase_status);
        status = ticketRecord.getStatus();

        // The status must be non-null; switching on a null String throws NullPointerException.
        switch (status) {
            // CHANGED, TRANSFERED, OVERDUE, REFUND, OVERDUE_TEEOFF and any unlisted value each
            // show their own text with the cancel icon, the separator line and no edit button;
            // CHECKIN does the same with the plain line icon.
            case "CHANGED": // show status as text message
                statusView.setText(R.string.purchase_record_status_changed);
                int iconRes = R.drawable.small_line_icon_cancel;
                statusView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), iconRes), null, null, null);
                separateLine.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                break;

            case "TRANSFERED":
                statusView.setText(R.string.purchase_record_status_give_away);
                iconRes = R.drawable.small_line_icon_cancel;
                statusView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), iconRes), null, null, null);
                separateLine.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                break;

            case "OVERDUE":
                statusView.setText(R.string.purchase_record_status_over);
                iconRes = R.drawable.small_line_icon_cancel;
                statusView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), iconRes), null, null, null);
                separateLine.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                break;


            case "REFUND":
                statusView.setText(R.string.purchase_record_status_refund);
                iconRes = R.drawable.small_line_icon_cancel;
                statusView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), iconRes), null, null, null);
                separateLine.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                break;

            case "OVERDUE_TEEOFF":
                statusView.setText(R.string.purchase_record_status_over_tee);
                statusView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(),
                        R.drawable.small_line_icon_cancel), null, null, null);
                separateLine.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                break;

            case "CHECKIN":
                statusView.setText(R.string.purchase_record_status_check_in);
                statusView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(),
                        R.drawable.small_line_icon), null, null, null);
                separateLine.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                break;

            // Only ACTIVATE shows the program view with its listener and the edit-player button.
            // Non-refundable or transferred orders get lockPartialControls instead of a hint
            // message.
            case "ACTIVATE":
                separateLine.setVisibility(View.GONE);
                programViewContainer = orderRecordRootView.findViewById(R.id.layout_program_hint);
                programViewContainer.setVisibility(View.VISIBLE);
                programViewContainer.setOrderClickAction(programActionListener);
                boolean refundable = ticketRecord.isRefundable();

                if(refundable) {
                    boolean isTransfer = ticketRecord.isTransfer();
                    if(isTransfer) {
                        programViewContainer.lockPartialControls();
                    } else {
                        boolean isChanged = ticketRecord.isChanged();
                        boolean isPlayerAvailableToChange = ticketRecord.isPlayerChangeable();
                        Log.v(TAG, "" +
                                "isChanged = " + isChanged
                                + " , isPlayerChangeable = " + isPlayerAvailableToChange);
                        // The change status is pushed when the order has been changed or its
                        // players can't change; otherwise the view's own defaults already fit.
                        if(isChanged || !isPlayerAvailableToChange) {
                            programViewContainer.updateButtonStates(isChanged, isPlayerAvailableToChange);
                        }
                        TextView hintMessage = orderRecordRootView.findViewById(R.id.refund_text);
                        String text;
                        // Three cases: not changed and players changeable picks changes_allow;
                        // changed and changeable picks changes_not_allow; players not changeable
                        // picks no_player_change. Each is formatted with the tee-off text and the
                        // refund fee.
                        if (!isChanged && isPlayerAvailableToChange) {
                            text = String.format(getString(R.string.purchase_record_hint_message_changes_allow), dateInfoView.getText().toString(),
                                    WelnenixUtility.getLocaleCurrencyFormat(ticketRecord.getRefundFee()));
                        } else if (isChanged && isPlayerAvailableToChange) {
                            text = String.format(getString(R.string.purchase_record_hint_message_changes_not_allow), dateInfoView.getText().toString(),
                                    WelnenixUtility.getLocaleCurrencyFormat(ticketRecord.getRefundFee()));
                        } else {
                            text = String.format(getString(R.string.purchase_record_hint_message_changes_no_player_change), dateInfoView.getText().toString(),
                                    WelnenixUtility.getLocaleCurrencyFormat(ticketRecord.getRefundFee()));
                        }

                        Log.v(TAG, "text = " + text);
                        hintMessage.setText(text);
                    }
                } else {
                    programViewContainer.lockPartialControls();
                }
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(actionClickListener);
                break;

            // CONFIRM orders show the repay section, whose button shares actionClickListener, and
            // the QR code is hidden further down.
            case "CONFIRM":
                separateLine.setVisibility(View.GONE);
                repaySectionView = orderRecordRootView.findViewById(R.id.repay_section);
                repaySectionView.setVisibility(View.VISIBLE);
                View payNowButton = orderRecordRootView.findViewById(R.id.repay_button);
                payNowButton.setOnClickListener(actionClickListener);
                actionButton.setVisibility(View.GONE);
                break;

            // show status as text message
            default:
                statusView.setText(R.string.purchase_record_status_complete);
                statusView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.small_line_icon_cancel), null, null, null);
                separateLine.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                break;
        }

        courseNameOnCard = orderRecordRootView.findViewById(R.id.course_name);
        courseNameOnCard.setText(ticketRecord.getCourseName());
        ticketNameView = orderRecordRootView.findViewById(R.id.offer_name_textview);
        ticketNameView.setText(ticketRecord.getTicketName());

        TextView purchaseDate = orderRecordRootView.findViewById(R.id.purchase_date);
        // The purchase date line shows only for ACTIVATE and CHECKIN and is hidden for every other
        // status.
        if(status.equals("ACTIVATE") || status.equals("CHECKIN")) {
            String text = String.format(getString(R.string.ticket_purchase_date), ticketRecord.getPurchaseDate());
            purchaseDate.setText(text);
        } else {
            purchaseDate.setVisibility(View.GONE);
        }

        TextView purchasePriceView = orderRecordRootView.findViewById(R.id.purchase_price);
        // The price string must parse as an integer here; Integer.valueOf throws
        // NumberFormatException for any other text.
        purchasePriceView.setText(String.format(getString(R.string.purchase_price_format),
                WelnenixUtility.getLocaleCurrencyFormat(Integer.valueOf(ticketRecord.getOrderPrice()))));

        TextView purchaseNumberView = orderRecordRootView.findViewById(R.id.ecard_purchase_number_text);
        String purchaseNumberText = String.format(getString(R.string.ticket_detail_order_number), ticketRecord.getOrderNumber());
        purchaseNumberView.setText(purchaseNumberText);

        qrcodeView = orderRecordRootView.findViewById(R.id.qr_code_img_view);
        // Every status except CONFIRM loads the QR image through Glide from the record's link.
        if(!status.equals("CONFIRM")) {
            qrcodeLink = ticketRecord.getQrcodeLink();
            Glide.with(getActivity())
                    .load(qrcodeLink).into(qrcodeView);
        } else {
            qrcodeView.setVisibility(View.GONE);
        }

        LinearLayout totalPriceDetailLayout = orderRecordRootView.findViewById(R.id.total_price_detail);
        fillPurchaseDetails(totalPriceDetailLayout, ticketRecord);

        // Hints go first so rows become visible by guest count; then the saved player list fills
        // names into them.
        bindContactHints(ticketRecord);
        bindPlayerList(ticketRecord.getPlayerList());
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this fragment, so the view model and its observed values survive configuration
        // changes of the fragment.
        viewModel = ViewModelProviders.of(this).get(TicketViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.fragment_order_record_detail, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in bindToolbar, pops this fragment.
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves under the same keys as the arguments, so onActivityCreated can read saved state and arguments with
     * one code path. Either value may be saved as null.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The record is resolved first so the order number can fall back to the record's number.
        OrderInfo ticketRecord = resolveOrderInfo();
        String orderNumber = resolveOrderNumber(ticketRecord);

        outState.putSerializable("ARG_TICKET_RECORD", ticketRecord);
        outState.putString("ARG_ORDER_NUMBER", orderNumber);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingContainer = view.findViewById(R.id.loading_container);
        contentScrollView = view.findViewById(R.id.content_scroll_view);
        loadingIndicator = view.findViewById(R.id.loading_indicator);
        // Loading is shown right away and stays until showOrder finishes binding a record.
        loadingIndicator.setIndicator(new TextLoadingIndicator(getActivity()));

        player1NameView = view.findViewById(R.id.player1_name);
        player2NameView = view.findViewById(R.id.player2_name);
        player3NameView = view.findViewById(R.id.player3_name);
        player4NameView = view.findViewById(R.id.player4_name);

        showLoading(true);
    }

    /**
     * Starts TicketActionActivity for a change-date, change-player or refund action, passing the
     * order number, course id, sale package price and refund fee price. Returns quietly when no
     * record is loaded. A RESULT_OK for 34523 pops this fragment.
     */
    private void startTicketActivity(String action) {
        OrderInfo ticketRecord = viewModel.getTicketRecord().getValue();
        if(ticketRecord == null) return;

        Intent intent = new Intent(getActivity(), TicketActionActivity.class);
        intent.putExtra("ARG_ACTION", action);
        intent.putExtra("ARG_ORDER_NUMBER", ticketRecord.getOrderNumber());
        intent.putExtra("ARG_COURSE_ID", ticketRecord.getCourseId());
        intent.putExtra("ARG_ORIGINAL_PRICE", ticketRecord.getPurchaseInfo().getSalePackagePrice());
        intent.putExtra("ARG_REFUND_FEE_PRICE", ticketRecord.getRefundFeePrice());

        startActivityForResult(intent, 34523);
        getActivity().overridePendingTransition(R.anim.fade_in_long, R.anim.push_out_right_slight);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both observers are registered before any value is set, so the values set at the end are
        // delivered to them once the fragment is started; the ticket id observer fetches, and the
        // fetch result reaches the record observer.
        viewModel.getTicketId().observe(this, orderNumber -> {
            fetchOrderInfo((String) orderNumber);
        });

        viewModel.getTicketRecord().observe(this, ticketRecord -> {
            showOrder((OrderInfo) ticketRecord);
        });

        OrderInfo orderInfo = null;
        String orderNumber = null;

        // First creation reads the arguments; a recreated fragment reads what onSaveInstanceState
        // stored under the same keys.
        if(savedInstanceState == null) {
            orderInfo = (OrderInfo)getArguments().getSerializable("ARG_TICKET_RECORD");
            orderNumber = getArguments().getString("ARG_ORDER_NUMBER");
        } else {
            orderInfo = (OrderInfo) savedInstanceState.getSerializable("ARG_TICKET_RECORD");
            orderNumber = savedInstanceState.getString("ARG_ORDER_NUMBER");
        }

        // When saved state held neither value, since both may be saved as null, the arguments are
        // tried again.
        if(orderInfo == null && orderNumber == null) {
            Bundle args = getArguments();
            if(args != null) {
                orderInfo = (OrderInfo) args.getSerializable("ARG_TICKET_RECORD");
                orderNumber = args.getString("ARG_ORDER_NUMBER");
            }
        }

        Log.v(TAG, "onActivityCreated: orderNumber = " + orderNumber);
        // A record wins over a number: with a record no fetch runs, with only a number the ticket
        // id observer calls fetchOrderInfo, and with neither the loading overlay stays shown.
        if (orderInfo != null) {
            Log.v(TAG, "onActivityCreated: ticketRecord orderNumber = " + orderInfo.getOrderNumber());
            viewModel.setTicketRecord(orderInfo);
        } else if (orderNumber != null) {
            viewModel.setTicketId(orderNumber);
        }
    }

    /**
     * Empties all four rows and resets their icons to the dark set; run before bindPlayerList
     * after editing, so rows missing from a shorter new list do not keep old names.
     */
    private void clearPlayerNames() {
        player1NameView.setText("");
        player2NameView.setText("");
        player3NameView.setText("");
        player4NameView.setText("");

        Drawable playerIcon = ContextCompat.getDrawable(getActivity(), R.drawable.icon_dark_new_01);
        player1NameView.setCompoundDrawablesWithIntrinsicBounds(playerIcon, null, null ,null);

        playerIcon = ContextCompat.getDrawable(getActivity(), R.drawable.icon_dark_new_02);
        player2NameView.setCompoundDrawablesWithIntrinsicBounds(playerIcon, null, null ,null);

        playerIcon = ContextCompat.getDrawable(getActivity(), R.drawable.icon_dark_new_03);
        player3NameView.setCompoundDrawablesWithIntrinsicBounds(playerIcon, null, null ,null);

        playerIcon = ContextCompat.getDrawable(getActivity(), R.drawable.icon_dark_new_04);
        player4NameView.setCompoundDrawablesWithIntrinsicBounds(playerIcon, null, null ,null);
    }

    /**
     * The overlay and the content are exclusive: one is VISIBLE while the other is GONE.
     */
    private void showLoading(boolean shouldShow) {
        if(shouldShow) {
            loadingContainer.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.VISIBLE);
            contentScrollView.setVisibility(View.GONE);
        } else {
            loadingContainer.setVisibility(View.GONE);
            loadingIndicator.setVisibility(View.GONE);
            contentScrollView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Writes up to four names into the rows in order and switches each filled row's icon to the
     * edit set. Entries beyond four are ignored and a null list changes nothing. Rows without an
     * entry keep their text and icon; e.g. a list of 2 fills rows 1 and 2 only.
     */
    private void bindPlayerList(ArrayList<String> playerList) {
        Drawable playerIcon;
        if(playerList == null) {
            return;
        }

        int playerCount = playerList.size();
        Log.v(TAG, "size = " + playerCount);
        if(playerCount > 0) {
            player1NameView.setText(playerList.get(0));

            playerIcon = ContextCompat.getDrawable(getActivity(), R.drawable.edit_player_01);
            player1NameView.setCompoundDrawablesWithIntrinsicBounds(playerIcon, null, null ,null);
        }

        if(playerCount > 1) {
            player2NameView.setText(playerList.get(1));


            playerIcon = ContextCompat.getDrawable(getActivity(), R.drawable.edit_player_02);
            player2NameView.setCompoundDrawablesWithIntrinsicBounds(playerIcon, null, null ,null);

        }

        if(playerCount > 2) {
            player3NameView.setText(playerList.get(2));

            playerIcon = ContextCompat.getDrawable(getActivity(), R.drawable.edit_player_03);
            player3NameView.setCompoundDrawablesWithIntrinsicBounds(playerIcon, null, null ,null);
        }

        if(playerCount > 3) {
            player4NameView.setText(playerList.get(3));

            playerIcon = ContextCompat.getDrawable(getActivity(), R.drawable.edit_player_04);
            player4NameView.setCompoundDrawablesWithIntrinsicBounds(playerIcon, null, null ,null);
        }
    }

    /**
     * Runs for every new record. Binding starts from the view returned by getView(); when there is
     * none, nothing is bound and loading stays shown.
     */
    private void showOrder(OrderInfo orderInfo) {
        Log.v(TAG, "TicketRecord = ticketRecord = " + orderInfo);

        View orderRecordRootView = getView();
        if(orderRecordRootView == null) return;

        // bind toolbar
        bindToolbar(orderRecordRootView, orderInfo);

        // bind order Card
        bindOrderCard(orderRecordRootView, orderInfo);

        // bind gift details
        bindGiftDetails(orderRecordRootView, orderInfo);

        // bind invoice info
        bindInvoiceInfo(orderRecordRootView, orderInfo);

        // bind refund info
        bindRefundInfo(orderRecordRootView, orderInfo);

        // Reached only after every binder has returned, so a throwing binder leaves the loading
        // overlay shown.
        showLoading(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored for every request code.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A finished ticket action or payment makes the same call as a finished give-away.
                case 1103:
                case 34523:
                    // leave this screen after a ticket action
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;

                case 34524:
                    // Clears and rebinds only when a result Intent came back; clearing first
                    // ensures rows absent from the new list end up empty.
                    if (data != null) {
                        ArrayList<String> newPlayerList = data.getStringArrayListExtra("ARG_PLAYER_LIST");
                        clearPlayerNames();
                        bindPlayerList(newPlayerList);
                    }

                    break;
            }
        }


    }
}
