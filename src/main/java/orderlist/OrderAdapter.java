/*
 * Shows a list of orders as cards in a RecyclerView. setOrders stores the list and asks for a full
 * rebind, onCreateViewHolder inflates one card layout whose child views ViewHolder looks up once,
 * and onBindViewHolder hands each position to bindOrder. bindOrder fills the text fields and picks
 * colours, icon and panel visibility from the order's status string. Clicks go back out through
 * ActionListener: the card reports a primary action and the action button a secondary one, each
 * with the adapter position. The listener is read at bind time, so rows already bound keep the old
 * one until they are bound again.
 */
package orderlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.data_class.OrderInfo;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import java.util.ArrayList;

public class OrderAdapter extends RecyclerView.Adapter {
    private static final String TAG = "OrderAdapter";
    private final Context context;
    /**
     * Null until setOrders is called, and every position-based method treats null as an empty
     * list. The caller's list is kept by reference, so later changes to it only show after another
     * setOrders or notify call.
     */
    private ArrayList orders;
    /**
     * May stay null; the fire methods check for null before calling it.
     */
    private OrderAdapter.ViewHolder.ActionListener listener;

    public OrderAdapter(final Context context) {
        this.context = context;
    }

    /**
     * Returns null when no list has been set; otherwise the element cast to OrderInfo. A position
     * outside the list throws from ArrayList.get.
     */
    public OrderInfo getOrder(final int position) {
        if (this.orders == null)
            return null;
        else
            return (OrderInfo) this.orders.get(position);
    }

    public void bindOrder(final ViewHolder vh, final int position) {
        // Leaves the holder untouched when there is no list, though getItemCount returns 0 then,
        // so RecyclerView does not normally bind any row.
        if (this.orders == null) {
            return;
        }

        final OrderInfo order = (OrderInfo) this.orders.get(position);

        // 顯示 Divider
        if (position == 0) {
            // Holders are recycled between positions, so visibility is set both ways. Hiding the
            // divider on the first card means the list does not open with a separator.
            ViewHolder.getDivider(vh).setVisibility(View.GONE);
        } else {
            ViewHolder.getDivider(vh).setVisibility(View.VISIBLE);
        }

        // 開球時間
        final String teeOffTime = WelnenixUtility.timeFormat(order.getTeeOffDate(), order.getTeeOffWeekday(), order.getTeeOffTime());
        // The date, weekday and time fields are combined by the utility into one display string.
        ViewHolder.getTeeOffTime(vh).setText(teeOffTime);

        // 球場名稱
        ViewHolder.getCourseName(vh).setText(order.getCourseName());

        // 票券名稱
        ViewHolder.getTicketName(vh).setText(order.getTicketName());

        // 訂單金額
        final String orderPrice = order.getOrderPrice();
        // The price arrives as a string and is parsed with Integer.valueOf. For example "1500"
        // becomes 1500, is formatted for the locale and is put into the price template. Null,
        // empty, decimal text or a value beyond int range throws NumberFormatException instead.
        try {
            // 顯示當地幣值格式
            Object[] arg = {WelnenixUtility.getLocaleCurrencyFormat(Integer.valueOf(orderPrice))};
            // The Object array is passed as the varargs array, so its one element fills the
            // template's first placeholder.
            ViewHolder.getOrderPrice(vh).setText(String.format(this.context.getString(R.string.orderlist_order_price), arg));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // On a parse failure the template is filled with an empty string, so the row still
            // shows its label and no stale price from a recycled holder.
            ViewHolder.getOrderPrice(vh).setText(String.format(this.context.getString(R.string.orderlist_order_price), ""));
        }

        // 訂單編號
        Object[] arg = {order.getOrderNumber()};
        // The order number goes into its own string template in the same way as the price.
        ViewHolder.getOrderNumber(vh).setText(String.format(this.context.getString(R.string.orderlist_order_number), arg));

        // 訂單狀態
        final String status = order.getStatus();
        Log.v(TAG, "status = " + status);
        Drawable drawable;
        // The switch compares with String.equals. Every branch sets the background, status-text
        // visibility, check-in panel, order-number colour and payment-layout visibility, so
        // nothing from the previous order bound to a recycled holder carries over. CHANGED,
        // OVERDUE, OVERDUE_TEEOFF, REFUND, TRANSFERED and the default branch share a grey
        // background, a cross icon and grey status text, and differ only in the label.
        switch (status) {
            case "CHANGED":
                vh.itemView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.bts_lightgray));
                drawable = ContextCompat.getDrawable(this.context, R.drawable.ic_baseline_highlight_off_24px);
                ViewHolder.getStatusText(vh).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                ViewHolder.getStatusText(vh).setText(R.string.orderlist_order_status_changed);
                ViewHolder.getStatusText(vh).setTextColor(ContextCompat.getColor(this.context, R.color.bts_mediumgray));
                ViewHolder.getStatusText(vh).setVisibility(View.VISIBLE);
                ViewHolder.getCheckinPanel(vh).setVisibility(View.GONE);
                ViewHolder.getOrderNumber(vh).setTextColor(ContextCompat.getColor(this.context, R.color.bts_darkgray));
                ViewHolder.getPaymentLayout(vh).setVisibility(View.GONE);
                break;
            case "OVERDUE":
                vh.itemView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.bts_lightgray));
                ViewHolder.getStatusText(vh).setText(R.string.orderlist_order_status_overdue);
                drawable = ContextCompat.getDrawable(this.context, R.drawable.ic_baseline_highlight_off_24px);
                ViewHolder.getStatusText(vh).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                ViewHolder.getStatusText(vh).setTextColor(ContextCompat.getColor(this.context, R.color.bts_mediumgray));
                ViewHolder.getStatusText(vh).setVisibility(View.VISIBLE);
                ViewHolder.getCheckinPanel(vh).setVisibility(View.GONE);
                ViewHolder.getOrderNumber(vh).setTextColor(ContextCompat.getColor(this.context, R.color.bts_darkgray));
                ViewHolder.getPaymentLayout(vh).setVisibility(View.GONE);
                break;
            case "OVERDUE_TEEOFF":
                vh.itemView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.bts_lightgray));
                ViewHolder.getStatusText(vh).setText(R.string.orderlist_order_status_overdue_teeoff);
                drawable = ContextCompat.getDrawable(this.context, R.drawable.ic_baseline_highlight_off_24px);
                ViewHolder.getStatusText(vh).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                ViewHolder.getStatusText(vh).setTextColor(ContextCompat.getColor(this.context, R.color.bts_mediumgray));
                ViewHolder.getStatusText(vh).setVisibility(View.VISIBLE);
                ViewHolder.getCheckinPanel(vh).setVisibility(View.GONE);
                ViewHolder.getOrderNumber(vh).setTextColor(ContextCompat.getColor(this.context, R.color.bts_darkgray));
                ViewHolder.getPaymentLayout(vh).setVisibility(View.GONE);
                break;
            // The only branch that shows the check-in panel. It also differs from the grey group
            // by its check icon and green status text.
            case "CHECKIN":
                // 報到中
                vh.itemView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.bts_lightgray));
                ViewHolder.getStatusText(vh).setText(R.string.orderlist_order_status_checkin);
                drawable = ContextCompat.getDrawable(this.context, R.drawable.ic_baseline_check_24px);
                ViewHolder.getStatusText(vh).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                ViewHolder.getStatusText(vh).setTextColor(ContextCompat.getColor(this.context, R.color.lite_green));
                ViewHolder.getStatusText(vh).setVisibility(View.VISIBLE);
                ViewHolder.getCheckinPanel(vh).setVisibility(View.VISIBLE);
                ViewHolder.getOrderNumber(vh).setTextColor(ContextCompat.getColor(this.context, R.color.bts_darkgray));
                ViewHolder.getPaymentLayout(vh).setVisibility(View.GONE);
                break;
            case "REFUND":
                vh.itemView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.bts_lightgray));
                drawable = ContextCompat.getDrawable(this.context, R.drawable.ic_baseline_highlight_off_24px);
                ViewHolder.getStatusText(vh).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                ViewHolder.getStatusText(vh).setText(R.string.orderlist_order_status_refund);
                ViewHolder.getStatusText(vh).setTextColor(ContextCompat.getColor(this.context, R.color.bts_mediumgray));
                ViewHolder.getStatusText(vh).setVisibility(View.VISIBLE);
                ViewHolder.getCheckinPanel(vh).setVisibility(View.GONE);
                ViewHolder.getOrderNumber(vh).setTextColor(ContextCompat.getColor(this.context, R.color.bts_darkgray));
                ViewHolder.getPaymentLayout(vh).setVisibility(View.GONE);
                break;
            case "TRANSFERED":
                vh.itemView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.bts_lightgray));
                drawable = ContextCompat.getDrawable(this.context, R.drawable.ic_baseline_highlight_off_24px);
                ViewHolder.getStatusText(vh).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                ViewHolder.getStatusText(vh).setText(R.string.orderlist_order_status_transfered);
                ViewHolder.getStatusText(vh).setTextColor(ContextCompat.getColor(this.context, R.color.bts_mediumgray));
                ViewHolder.getStatusText(vh).setVisibility(View.VISIBLE);
                ViewHolder.getCheckinPanel(vh).setVisibility(View.GONE);
                ViewHolder.getOrderNumber(vh).setTextColor(ContextCompat.getColor(this.context, R.color.bts_darkgray));
                ViewHolder.getPaymentLayout(vh).setVisibility(View.GONE);
                break;
            // White background and black order number with no status label. The label's icon and
            // text keep whatever an earlier bind set, but they are hidden.
            case "ACTIVATE":
                vh.itemView.setBackgroundColor(Color.WHITE);
                ViewHolder.getStatusText(vh).setVisibility(View.GONE);
                ViewHolder.getCheckinPanel(vh).setVisibility(View.GONE);
                ViewHolder.getOrderNumber(vh).setTextColor(ContextCompat.getColor(this.context, R.color.bts_black));
                ViewHolder.getPaymentLayout(vh).setVisibility(View.GONE);
                break;
            // The only branch that shows the payment section. The section text is filled with the
            // order's payment expiry.
            case "CONFIRM":
                // 訂單已確認，等待付款
                vh.itemView.setBackgroundColor(Color.WHITE);
                ViewHolder.getStatusText(vh).setVisibility(View.GONE);
                ViewHolder.getCheckinPanel(vh).setVisibility(View.GONE);
                ViewHolder.getOrderNumber(vh).setTextColor(ContextCompat.getColor(this.context, R.color.bts_black));
                ViewHolder.getPaymentLayout(vh).setVisibility(View.VISIBLE);
                ViewHolder.getPaymentText(vh).setText(String.format(this.context.getString(R.string.orderlist_pay_end_date), order.getPaymentExpired()));
                // The order number is stored on the button's tag, while the listener itself only
                // receives the position.
                ViewHolder.getActionButton(vh).setTag(order.getOrderNumber());
                break;
            // Any status string not listed above, including new server values, is shown with the
            // invalid label in the grey style.
            default:
                vh.itemView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.bts_lightgray));
                drawable = ContextCompat.getDrawable(this.context, R.drawable.ic_baseline_highlight_off_24px);
                ViewHolder.getStatusText(vh).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                ViewHolder.getStatusText(vh).setText(R.string.orderlist_order_status_invalid);
                ViewHolder.getStatusText(vh).setTextColor(ContextCompat.getColor(this.context, R.color.bts_mediumgray));
                ViewHolder.getStatusText(vh).setVisibility(View.VISIBLE);
                ViewHolder.getCheckinPanel(vh).setVisibility(View.GONE);
                ViewHolder.getOrderNumber(vh).setTextColor(ContextCompat.getColor(this.context, R.color.bts_darkgray));
                ViewHolder.getPaymentLayout(vh).setVisibility(View.GONE);
                break;
        }

        // Runs on every bind so that the click lambdas capture this row's current position and
        // whatever listener is set right now.
        vh.bindClickListeners(position, this.listener);
    }

    @NonNull
    @Override
    public OrderAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent gives the card the right layout params, and attachToRoot is false
        // because RecyclerView attaches the view itself.
        return new OrderAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_orderlist_card, parent, false));
    }

    /**
     * Passing null empties the list, since getItemCount then reports 0.
     */
    public void setOrders(final ArrayList orders) {
        this.orders = orders;

        // Rebinds every visible row. No per-item change events are sent, so there are no item
        // animations.
        this.notifyDataSetChanged();

    }

    /**
     * Does not trigger a rebind; only rows bound after this call use the new listener.
     */
    public void setActionListener(final OrderAdapter.ViewHolder.ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (this.orders == null)
            return 0;
        else
            return this.orders.size();
    }

    @Override
    public long getItemId(final int position) {
        // Returns 0 for every position, so no distinct item ids come from this adapter.
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates OrderAdapter.ViewHolder.
        bindOrder((OrderAdapter.ViewHolder) holder, position);
    }

    /**
     * Looks up each child view of the card once at creation, so binding does not search the view
     * tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final View divider;
        private final TextView teeOffTime;
        private final TextView courseName;
        private final TextView ticketName;
        private final TextView orderPrice;
        private final TextView orderNumber;
        private final TextView statusText;
        private final LinearLayout paymentLayout;
        private final TextView paymentText;
        private final AppCompatButton actionButton;
        private final View checkinPanel;

        public ViewHolder(@NonNull final View itemView) {
            super(itemView);

            // Each id must exist in layout_orderlist_card; the payment section is found under
            // R.id.paymentInfo.
            this.divider = itemView.findViewById(R.id.divider);
            this.teeOffTime = itemView.findViewById(R.id.teeOffTime);
            this.courseName = itemView.findViewById(R.id.courseName);
            this.ticketName = itemView.findViewById(R.id.ticketName);
            this.orderPrice = itemView.findViewById(R.id.orderPrice);
            this.orderNumber = itemView.findViewById(R.id.orderNumber);
            this.statusText = itemView.findViewById(R.id.statusText);
            this.paymentLayout = itemView.findViewById(R.id.paymentInfo);
            this.paymentText = itemView.findViewById(R.id.paymentText);
            this.actionButton = itemView.findViewById(R.id.actionButton);
            this.checkinPanel = itemView.findViewById(R.id.checkinPanel);
        }

        /**
         * These static accessors take the holder as an argument and are what bindOrder uses to
         * reach the cached views.
         */
        static View getCheckinPanel(final OrderAdapter.ViewHolder vh) {
            return vh.checkinPanel;
        }

        static TextView getCourseName(final OrderAdapter.ViewHolder vh) {
            return vh.courseName;
        }

        static View getDivider(final OrderAdapter.ViewHolder vh) {
            return vh.divider;
        }

        static TextView getOrderNumber(final OrderAdapter.ViewHolder vh) {
            return vh.orderNumber;
        }

        static AppCompatButton getActionButton(final OrderAdapter.ViewHolder vh) {
            return vh.actionButton;
        }

        static LinearLayout getPaymentLayout(final OrderAdapter.ViewHolder vh) {
            return vh.paymentLayout;
        }

        static TextView getPaymentText(final OrderAdapter.ViewHolder vh) {
            return vh.paymentText;
        }

        static TextView getStatusText(final OrderAdapter.ViewHolder vh) {
            return vh.statusText;
        }

        static TextView getTeeOffTime(final OrderAdapter.ViewHolder vh) {
            return vh.teeOffTime;
        }

        static TextView getTicketName(final OrderAdapter.ViewHolder vh) {
            return vh.ticketName;
        }

        static TextView getOrderPrice(final OrderAdapter.ViewHolder vh) {
            return vh.orderPrice;
        }

        void bindClickListeners(final int position, final OrderAdapter.ViewHolder.ActionListener listener) {
            // Replaces any click listener from an earlier bind, so a recycled card only reports
            // its current position.
            this.itemView.setOnClickListener((view) -> firePrimaryAction(listener, position, view));
            this.actionButton.setOnClickListener((view) -> fireSecondaryAction(listener, position, view));
        }

        private static void firePrimaryAction(final OrderAdapter.ViewHolder.ActionListener listener, final int position, final View v) {
            // Clicks that happen before a listener is set are silently ignored.
            if (listener != null) {
                listener.onPrimaryAction(position);
            }
        }

        private static void fireSecondaryAction(final OrderAdapter.ViewHolder.ActionListener listener, final int position, final View v) {
            // Same null guard as the primary action, used for the action button.
            if (listener != null) {
                listener.onSecondaryAction(position);
            }
        }

        /**
         * Gets the adapter position captured at bind time: onPrimaryAction for a tap on the whole
         * card, onSecondaryAction for the action button.
         */
        public interface ActionListener {
            void onPrimaryAction(final int position);

            void onSecondaryAction(final int position);
        }
    }
}
