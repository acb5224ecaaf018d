package welnenix.com.tw.golfacestore.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.data_class.EventPriceInfo;
import welnenix.com.tw.golfacestore.api.data_class.OrderInfo;
import welnenix.com.tw.golfacestore.api.data_class.PurchaseInfo;
import welnenix.com.tw.golfacestore.api.data_class.SaleItem;
import welnenix.com.tw.golfacestore.api.data_class.Spec;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

/**
 * One order in short: course, ticket, tee-off, the spec (player_info) and the package price.
 * Index 0 shows the order as it is; index 1 shows it after a change, on the tee-off of the new
 * sale item with the new spec, and marks what changed: the tee-off after markActionFromChangeTime,
 * otherwise the spec.
 */
public class OrderDetailView extends FrameLayout {

    private final TextView courseView;
    private final TextView ticketView;
    private final TextView teeOffView;
    private final TextView specView;
    private final TextView priceView;
    private boolean actionFromChangeTime;

    public OrderDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_order_detail, this, true);
        courseView = findViewById(R.id.order_detail_course);
        ticketView = findViewById(R.id.order_detail_ticket);
        teeOffView = findViewById(R.id.order_detail_tee_off);
        specView = findViewById(R.id.order_detail_spec);
        priceView = findViewById(R.id.order_detail_price);
    }

    /**
     * Call this before setOrderData with index 1. setOrderData is the only place the flag is read,
     * and nothing clears it.
     */
    public void markActionFromChangeTime() {
        actionFromChangeTime = true;
    }

    /**
     * saleItem and spec are read only for index 1.
     */
    public void setOrderData(int index, OrderInfo orderInfo, SaleItem saleItem, Spec spec) {
        // For both indexes the course comes from the order, so a change is always shown on the
        // order's course.
        courseView.setText(orderInfo.getCourseName());
        // This is read only for index 0, where it must not be null. Index 1 needs saleItem and
        // spec to be non-null instead.
        PurchaseInfo purchaseInfo = orderInfo.getPurchaseInfo();
        if (index == 0) {
            ticketView.setText(orderInfo.getTicketName());
            teeOffView.setText(WelnenixUtility.timeFormat(orderInfo.getTeeOffDate(), orderInfo.getTeeOffWeekday(), orderInfo.getTeeOffTime()));
            specView.setText(purchaseInfo.getSpecName());
            priceView.setText(WelnenixUtility.getLocaleCurrencyFormat(purchaseInfo.getSalePackagePrice()));
        } else {
            ticketView.setText(saleItem.getName());
            teeOffView.setText(WelnenixUtility.timeFormat(saleItem.getTeeOffDate(), saleItem.getTeeOffWeekday(), saleItem.getTeeOffTime()));
            specView.setText(spec.getName());
            // an event price replaces the package price, as on the spec list
            EventPriceInfo eventPrice = spec.getEventPriceInfo();
            // For example, a spec with package price 3000 and an event package price of 2500 shows
            // 2500.
            priceView.setText(WelnenixUtility.getLocaleCurrencyFormat(eventPrice == null ? spec.getSalePackagePrice() : eventPrice.getSalePackagePrice()));

            // Exactly one field turns red: the tee-off when the change started from the time,
            // otherwise the spec. The other field keeps its layout colour.
            int changedColor = ContextCompat.getColor(getContext(), R.color.highlightRed);
            if (actionFromChangeTime) {
                teeOffView.setTextColor(changedColor);
            } else {
                specView.setTextColor(changedColor);
            }
        }
    }
}
