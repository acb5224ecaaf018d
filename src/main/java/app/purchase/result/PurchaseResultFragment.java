/*
 * Shows the outcome of a ticket purchase from an OrderInfo and a success flag, both passed in
 * through the arguments set by newSuccessInstance or newFailureInstance. onCreate reads these
 * values from the arguments on first creation and from saved state afterwards, and
 * onSaveInstanceState writes them back under the same keys. On success, onViewCreated fills the
 * ticket summary, sets RESULT_OK on the host, and wires the guest-add button. That button opens
 * EditPlayerListActivity with the current guest names, and onActivityResult redraws the four guest
 * slots from the names it sends back. On failure the result area gives way to the error message
 * and a book-another button that passes the order back to the host activity.
 */
package app.purchase.result;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.data_class.Addon;
import welnenix.com.tw.golfacestore.api.data_class.EventInfo;
import welnenix.com.tw.golfacestore.api.data_class.OrderInfo;
import welnenix.com.tw.golfacestore.api.data_class.Product;
import welnenix.com.tw.golfacestore.ui.player_list.EditPlayerListActivity;
import welnenix.com.tw.golfacestore.ui.purchase_step.TicketConfirmActivity;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import java.util.ArrayList;

public class PurchaseResultFragment extends Fragment {
    private final static String LOG_TAG = "PurchaseResultFragment";

    /**
     * One listener serves both buttons; onActionClick tells them apart by view id.
     */
    private final View.OnClickListener clickListener = this::onActionClick;

    /**
     * Chooses which layout onViewCreated shows and is also reported by isPurchaseSuccess.
     */
    private boolean purchaseStatus;
    private OrderInfo orderInfo;
    private String failMessage;

    /**
     * Four fixed guest slots. They are looked up only in the success branch of onViewCreated, so
     * they stay null after a failed purchase, and the guest methods depend on that branch having
     * run.
     */
    private TextView guestNameView1;
    private TextView guestNameView2;
    private TextView guestNameView3;
    private TextView guestNameView4;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; its data
     * arrives through the arguments bundle instead.
     */
    public PurchaseResultFragment() {
    }

    /**
     * Slot 1 always gets the contact name as its hint. Slots 2 to 4 are revealed only up to the
     * guest count: 3 guests reveal slots 2 and 3, each hinted with the contact name plus a fixed
     * suffix, while slot 4 keeps whatever visibility the layout gives it.
     */
    private void showGuestHints(OrderInfo orderInfo) {
        int guests = orderInfo.getPurchaseInfo().getGuestNumber();
        String contactName = orderInfo.getOrderContactName();
        guestNameView1.setHint(contactName);
        if (guests > 1) {
            guestNameView2.setVisibility(View.VISIBLE);
            guestNameView2.setHint(contactName + "的朋友");
        }

        if (guests > 2) {
            guestNameView3.setVisibility(View.VISIBLE);
            guestNameView3.setHint(contactName + "的朋友");
        }

        if (guests > 3) {
            guestNameView4.setVisibility(View.VISIBLE);
            guestNameView4.setHint(contactName + "的朋友");
        }
    }

    /**
     * Fills the header texts, then appends one row_purchase_details row per item to
     * list_purchase_details in a fixed order: products, add-ons, event, discount. Rows are
     * inflated with a null parent, so their root layout attributes are not applied and the
     * LinearLayout supplies default layout parameters.
     */
    private void fillTicketDetails(@NonNull View rootView) {
        String name = orderInfo.getTicketName();
        TextView textView = rootView.findViewById(R.id.tvTicketName);
        textView.setText(name);

        String course = orderInfo.getCourseName();
        textView = rootView.findViewById(R.id.tvCourseName);
        textView.setText(course);

        String date = WelnenixUtility.timeFormat(orderInfo.getTeeOffDate(), orderInfo.getTeeOffWeekday(), orderInfo.getTeeOffTime());
        textView = rootView.findViewById(R.id.tvDateTime);
        textView.setText(date);

        LinearLayout linearLayout = rootView.findViewById(R.id.list_purchase_details);
        ArrayList<Product> products = orderInfo.getPurchaseInfo().getProductList();
        View view;
        TextView tvContentName;
        if (products != null) {
            String selected = orderInfo.getPurchaseInfo().getSelectedSpec();
            for (Product product : products) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.row_purchase_details, null);
                tvContentName = view.findViewById(R.id.summary_content_name);
                // The product whose spec id equals the selected spec is labelled with the spec
                // name in the secondary colour instead of its own name.
                if (selected.equals(product.getSpecId())) {
                    tvContentName.setText(orderInfo.getPurchaseInfo().getSpecName());
                    tvContentName.setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));
                    tvContentName.setTextSize(16f);
                } else {
                    tvContentName.setText(product.getName());
                }
                tvContentName.setTextSize(16f);
                linearLayout.addView(view);
            }
        }

        ArrayList<Addon> addons = orderInfo.getPurchaseInfo().getAddonList();
        if (addons != null){
            for (int i = 0; i < addons.size(); i++) {
                Addon addon = addons.get(i);
                // Add-ons with quantity zero are skipped. Each remaining one shows its name
                // followed by the arg_amount string filled with the quantity, and its text and
                // icon both take the accent colour.
                if (addon.getQuantity() > 0) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.row_purchase_details, null);
                    tvContentName = view.findViewById(R.id.summary_content_name);
                    tvContentName.setText(String.format("%s%s", addon.getName(), String.format(getString(R.string.arg_amount), Integer.toString(addon.getQuantity()))));
                    int color = ContextCompat.getColor(getActivity(), R.color.colorAccent);
                    tvContentName.setTextColor(color);
                    tvContentName.setTextSize(16f);

                    ImageView imageView = view.findViewById(R.id.summary_image);
                    WelnenixUtility.setImageColorFilter(imageView, color);

                    linearLayout.addView(view);
                }
            }
        }

        // The event row and the discount row below both use the royal_gold colour for text and
        // icon, which sets them apart from the accent-coloured add-ons.
        EventInfo eventInfo = orderInfo.getPurchaseInfo().getEventInfo();
        if (eventInfo != null) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.row_purchase_details, null);
            tvContentName = view.findViewById(R.id.summary_content_name);
            tvContentName.setText(eventInfo.getName());
            tvContentName.setTextSize(16f);
            int color = ContextCompat.getColor(getActivity(), R.color.royal_gold);
            tvContentName.setTextColor(color);

            ImageView imageView = view.findViewById(R.id.summary_image);
            WelnenixUtility.setImageColorFilter(imageView, color);

            linearLayout.addView(view);
        }

        EventInfo discountInfo = orderInfo.getPurchaseInfo().getDiscountInfo();
        if (discountInfo != null) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.row_purchase_details, null);
            tvContentName = view.findViewById(R.id.summary_content_name);
            // The arg_pick_up_discounts string is used as a plain prefix here, not as a format,
            // and the discount name is appended after it.
            StringBuffer buffer = new StringBuffer(getString(R.string.arg_pick_up_discounts));
            buffer.append(discountInfo.getName());
            Log.v(LOG_TAG, "discountName = " + buffer);
            tvContentName.setText(buffer);
            tvContentName.setTextSize(16f);
            int color = ContextCompat.getColor(getActivity(), R.color.royal_gold);
            tvContentName.setTextColor(color);

            ImageView imageView = view.findViewById(R.id.summary_image);
            WelnenixUtility.setImageColorFilter(imageView, color);

            linearLayout.addView(view);
        }

        // A missing or non-numeric order price leaves the total at 0 instead of stopping the
        // screen. A null price also lands in the catch, since trim throws on it. Spaces are
        // trimmed first, so " 1200 " parses to 1200.
        int intPrice = 0;
        try {
            intPrice = Integer.parseInt(orderInfo.getOrderPrice().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String price = String.format(getString(R.string.arg_service_fee), WelnenixUtility.getLocaleCurrencyFormat(intPrice));
        TextView totalPrice = rootView.findViewById(R.id.tvTotalPrice);
        totalPrice.setText(price);

        TextView purchaseNumber = rootView.findViewById(R.id.tvRecordNumber);
        // The order number is wrapped in an Object array so it fills the first placeholder of
        // arg_record_number.
        Object[] args = {orderInfo.getOrderNumber()};
        purchaseNumber.setText(String.format(getString(R.string.arg_record_number), args));
    }

    /**
     * Book-another casts getActivity() to TicketConfirmActivity, so under any other host that click throws
     * ClassCastException. changeStep(2, orderInfo) runs after getActivity().getSupportFragmentManager().popBackStack().
     */
    private void onActionClick(View view) {
        switch (view.getId()) {
            case R.id.btnGuestAdd:
                // Player editing needs an order number; without one this click does nothing.
                String recordNumber = orderInfo.getOrderNumber();
                if (recordNumber != null) {
                    Intent intent = new Intent(getActivity(), EditPlayerListActivity.class);
                    ArrayList<String> playerNames = new ArrayList<>();
                    // All four slot texts are sent whatever the guest count, in slot order, with
                    // the guest count passed alongside as ARG_PLAYER_COUNT.
                    playerNames.add(guestNameView1.getText().toString());
                    playerNames.add(guestNameView2.getText().toString());
                    playerNames.add(guestNameView3.getText().toString());
                    playerNames.add(guestNameView4.getText().toString());
                    int guestNumber = orderInfo.getPurchaseInfo().getGuestNumber();
                    intent.putExtra("ARG_ACTION_FROM", "After Purchase");
                    intent.putExtra("ARG_ORDER_NUMBER", recordNumber);
                    intent.putExtra("ARG_PLAYER_LIST", playerNames);
                    intent.putExtra("ARG_PLAYER_COUNT", guestNumber);
                    // Started from the fragment so that the result returns to this fragment's
                    // onActivityResult, which checks for the same request code.
                    startActivityForResult(intent, 34524);
                    // Applied right after the launch so the editor slides in from the bottom.
                    getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_action);
                }
                break;

            case R.id.btnBookAnother:
                getActivity().getSupportFragmentManager().popBackStack();
                TicketConfirmActivity confirmActivity = (TicketConfirmActivity) getActivity();
                confirmActivity.changeStep(2, orderInfo);
                break;
        }
    }

    /**
     * Stores the status and order under the keys onCreate reads. No fail message is stored, so
     * failMessage stays null on this path.
     */
    public static PurchaseResultFragment newSuccessInstance(boolean status, OrderInfo purchaseRecord) {
        PurchaseResultFragment fragment = new PurchaseResultFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("ARG_PURCHASE_STATUS", status);
        bundle.putSerializable("ARG_TICKET_RECORD", purchaseRecord);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The status comes from the caller instead of being fixed to false, so the flag passed here,
     * not the choice of factory, decides which layout appears.
     */
    public static PurchaseResultFragment newFailureInstance(boolean status, OrderInfo purchaseRecord, String failMessage) {
        PurchaseResultFragment fragment = new PurchaseResultFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("ARG_PURCHASE_STATUS", status);
        bundle.putSerializable("ARG_TICKET_RECORD", purchaseRecord);
        bundle.putString("ARG_PURCHASE_FAIL_MESSAGE", failMessage);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Resets every slot to empty text and its off icon, so when showPlayerNames fills fewer slots
     * than before, the leftover slots end up blank instead of keeping older names.
     */
    private void clearGuestViews() {
        guestNameView1.setText("");
        guestNameView2.setText("");
        guestNameView3.setText("");
        guestNameView4.setText("");

        Drawable startIcon = ContextCompat.getDrawable(getActivity(), R.drawable.icon_player_off_1);
        guestNameView1.setCompoundDrawablesWithIntrinsicBounds(startIcon, null, null, null);
        startIcon = ContextCompat.getDrawable(getActivity(), R.drawable.icon_player_off_2);
        guestNameView2.setCompoundDrawablesWithIntrinsicBounds(startIcon, null, null, null);
        startIcon = ContextCompat.getDrawable(getActivity(), R.drawable.icon_player_off_3);
        guestNameView3.setCompoundDrawablesWithIntrinsicBounds(startIcon, null, null, null);
        startIcon = ContextCompat.getDrawable(getActivity(), R.drawable.icon_player_off_4);
        guestNameView4.setCompoundDrawablesWithIntrinsicBounds(startIcon, null, null, null);
    }

    /**
     * Fills slots in order and gives each filled slot its on icon. Only the first four names are
     * used: a list of two fills slots 1 and 2, and an empty list changes nothing.
     */
    private void showPlayerNames(@NonNull ArrayList<String> playerList) {
        int size = playerList.size();
        Drawable startIcon;
        if (size > 0) {
            guestNameView1.setText(playerList.get(0));
            startIcon = ContextCompat.getDrawable(getActivity(), R.drawable.icon_player_on_1);
            guestNameView1.setCompoundDrawablesWithIntrinsicBounds(startIcon, null, null, null);
        }

        if (size > 1) {
            guestNameView2.setText(playerList.get(1));
            startIcon = ContextCompat.getDrawable(getActivity(), R.drawable.icon_player_on_2);
            guestNameView2.setCompoundDrawablesWithIntrinsicBounds(startIcon, null, null, null);
        }

        if (size > 2) {
            guestNameView3.setText(playerList.get(2));
            startIcon = ContextCompat.getDrawable(getActivity(), R.drawable.icon_player_on_3);
            guestNameView3.setCompoundDrawablesWithIntrinsicBounds(startIcon, null, null, null);
        }

        if (size > 3) {
            guestNameView4.setText(playerList.get(3));
            startIcon = ContextCompat.getDrawable(getActivity(), R.drawable.icon_player_on_4);
            guestNameView4.setCompoundDrawablesWithIntrinsicBounds(startIcon, null, null, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only on first creation. After recreation the saved bundle is used,
        // and because it carries the same keys, the same three reads apply to either source.
        if (savedInstanceState == null) {
            purchaseStatus = getArguments().getBoolean("ARG_PURCHASE_STATUS");
            orderInfo = (OrderInfo) getArguments().getSerializable("ARG_TICKET_RECORD");
            failMessage = getArguments().getString("ARG_PURCHASE_FAIL_MESSAGE");
        } else {
            purchaseStatus = savedInstanceState.getBoolean("ARG_PURCHASE_STATUS");
            orderInfo = (OrderInfo) savedInstanceState.getSerializable("ARG_TICKET_RECORD");
            failMessage = savedInstanceState.getString("ARG_PURCHASE_FAIL_MESSAGE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_purchase_result, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same three keys the arguments use, so onCreate can restore from either
        // bundle.
        outState.putBoolean("ARG_PURCHASE_STATUS", purchaseStatus);
        outState.putSerializable("ARG_TICKET_RECORD", orderInfo);
        outState.putString("ARG_PURCHASE_FAIL_MESSAGE", failMessage);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatButton button = view.findViewById(R.id.btnBookAnother);
        if (purchaseStatus) {
            // The summary is filled before the guest slots are looked up. Only showGuestHints and
            // the guest methods need those slot fields.
            fillTicketDetails(view);

            // RESULT_OK is set through getActivity() only when the purchase succeeded. The failure path sets
            // no result here.
            getActivity().setResult(Activity.RESULT_OK);

            // The guest-add button gets its listener only here, so it never fires after a failed
            // purchase.
            view.findViewById(R.id.btnGuestAdd).setOnClickListener(clickListener);

            // These lookups must come before showGuestHints, which writes hints into these four
            // views.
            guestNameView1 = view.findViewById(R.id.tvGuest1);
            guestNameView2 = view.findViewById(R.id.tvGuest2);
            guestNameView3 = view.findViewById(R.id.tvGuest3);
            guestNameView4 = view.findViewById(R.id.tvGuest4);

            showGuestHints(orderInfo);

            // Book-another is hidden on success and wired only in the failure branch.
            button.setVisibility(View.GONE);
        } else {    //  購買失敗，顯示錯誤訊息
            LinearLayout listResult = view.findViewById(R.id.linear_result);
            LinearLayout listRetry = view.findViewById(R.id.linear_retry);

            listResult.setVisibility(View.GONE);
            listRetry.setVisibility(View.VISIBLE);

            // The retry button is hidden, so book-another is the only action offered after a
            // failure.
            view.findViewById(R.id.btnReTry).setVisibility(View.GONE);

            TextView error = view.findViewById(R.id.tvRetryError);
            error.setText(failMessage);
            button.setOnClickListener(clickListener);
        }
    }

    public boolean isPurchaseSuccess() {
        return purchaseStatus;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 34524 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> playerList = data.getStringArrayListExtra("ARG_PLAYER_LIST");
            // Clearing first matters because showPlayerNames only writes the slots that the
            // returned list reaches.
            clearGuestViews();
            showPlayerNames(playerList);
        }
    }
}
