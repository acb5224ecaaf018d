/*
 * Shows an order's price breakdown. Both constructors call init to inflate the layout and bind the
 * views before setOrderInfo can use them. setOrderInfo fills the header lines and rebuilds the
 * rows from the purchase info while adding up a list total. It then compares that total with the
 * order's own price to decide whether to show a discount row. The code-built constructor also
 * shows and wires the close button when mode is 1.
 */
package welnenix.com.tw.golfacestore.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.data_class.Addon;
import welnenix.com.tw.golfacestore.api.data_class.EventInfo;
import welnenix.com.tw.golfacestore.api.data_class.OrderInfo;
import welnenix.com.tw.golfacestore.api.data_class.PurchaseInfo;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import java.util.ArrayList;

/**
 * The spec and price breakdown of one order: course, ticket, tee-off time, the spec with its
 * players, add-ons, event and coupon, the discount and the total. Built with mode 1 (in a bottom
 * sheet) it also shows a close button that asks the DismissListener to take it away.
 */
public class TicketSpecDetailView extends FrameLayout {

    /**
     * Called when the close button is tapped. If the listener is null, the tap does nothing.
     */
    public interface DismissListener {
        void onDismiss();
    }

    private TextView courseView;
    private TextView ticketView;
    private TextView teeOffView;
    private LinearLayout rowsLayout;
    private TextView totalView;

    public TicketSpecDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * With any mode other than 1, the close button keeps whatever visibility the layout gives it.
     */
    public TicketSpecDetailView(Context context, int mode, DismissListener listener) {
        super(context);
        init(context);
        if (mode == 1) {
            View closeButton = findViewById(R.id.spec_detail_close);
            closeButton.setVisibility(VISIBLE);
            closeButton.setOnClickListener(v -> {
                if (listener != null) listener.onDismiss();
            });
        }
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_ticket_spec_detail, this, true);
        courseView = findViewById(R.id.spec_detail_course);
        ticketView = findViewById(R.id.spec_detail_ticket);
        teeOffView = findViewById(R.id.spec_detail_tee_off);
        rowsLayout = findViewById(R.id.spec_detail_rows);
        totalView = findViewById(R.id.spec_detail_total);
    }

    /**
     * Shows the order; call again after its prices change.
     */
    public void setOrderInfo(OrderInfo orderInfo) {
        courseView.setText(orderInfo.getCourseName());
        ticketView.setText(orderInfo.getTicketName());
        teeOffView.setText(WelnenixUtility.timeFormat(orderInfo.getTeeOffDate(), orderInfo.getTeeOffWeekday(), orderInfo.getTeeOffTime()));

        // Clearing the rows first lets a repeat call replace them instead of adding a second copy.
        rowsLayout.removeAllViews();
        // total stays 0 when there is no purchase info, and only the header lines and the order
        // price are shown.
        int total = 0;
        PurchaseInfo purchaseInfo = orderInfo.getPurchaseInfo();
        if (purchaseInfo != null) {
            total = purchaseInfo.getSalePackagePrice();
            String players = String.format(getContext().getString(R.string.spec_detail_players), purchaseInfo.getGuestNumber());
            addRow(purchaseInfo.getSpecName() + " " + players, WelnenixUtility.getLocaleCurrencyFormat(total));

            ArrayList<Addon> addons = purchaseInfo.getAddonList();
            if (addons != null) {
                for (Addon addon : addons) {
                    // Add-ons with quantity zero or less get no row and add nothing. For example,
                    // package 3000 plus an add-on at 200 with quantity 2 adds 400, giving a total
                    // of 3400.
                    if (addon.getQuantity() > 0) {
                        total += addon.getPrice() * addon.getQuantity();
                        addRow(addon.getName() + " x " + addon.getQuantity(),
                                WelnenixUtility.getLocaleCurrencyFormat(addon.getPrice() * addon.getQuantity()));
                    }
                }
            }

            EventInfo eventInfo = purchaseInfo.getEventInfo();
            if (eventInfo != null) {
                // Event and coupon rows have an empty price and do not change the total.
                addRow(eventInfo.getName(), "");
            }
            EventInfo discountInfo = purchaseInfo.getDiscountInfo();
            if (discountInfo != null) {
                addRow(getContext().getString(R.string.arg_pick_up_discounts) + discountInfo.getName(), "");
            }
        }

        // The order price already has every discount taken off; the difference is the discount.
        int orderPrice = total;
        // orderPrice starts as total. If the order price is null or not a number, the exception is
        // caught, no discount row appears, and the total is shown unchanged. For example, " 2900"
        // trims to 2900.
        try {
            orderPrice = Integer.parseInt(orderInfo.getOrderPrice().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a positive difference is shown. With total 3400 and order price 2900, the row reads
        // minus 500. If the order price is higher than the total, no row is added.
        if (total > orderPrice) {
            addRow(getContext().getString(R.string.spec_detail_discount), "-" + WelnenixUtility.getLocaleCurrencyFormat(total - orderPrice));
        }
        // The bottom line shows the order's own price, not the summed total.
        totalView.setText(String.format(getContext().getString(R.string.tickets_discount), WelnenixUtility.getLocaleCurrencyFormat(orderPrice)));
    }

    private void addRow(String name, String price) {
        // The row is inflated without attaching it so that it gets rowsLayout's layout params. It
        // is then added after both texts are set.
        View row = LayoutInflater.from(getContext()).inflate(R.layout.item_spec_detail_row, rowsLayout, false);
        ((TextView) row.findViewById(R.id.spec_row_name)).setText(name);
        ((TextView) row.findViewById(R.id.spec_row_price)).setText(price);
        rowsLayout.addView(row);
    }
}
