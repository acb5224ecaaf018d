package welnenix.com.tw.golfacestore.ui.ticket_detail;

import android.os.Bundle;

import app.saleitem.SaleItemDetailFragment;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.activity.WelnenixStoreActivity;
import welnenix.com.tw.golfacestore.api.data_class.SaleItem;

/**
 * The ticket page: shows the sale item of ARG_SALE_ITEM, or fetches the one of ARG_SALE_ITEM_ID.
 */
public class TicketDetailActivity extends WelnenixStoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // After recreation the fragment manager brings the page back itself.
        if (savedInstanceState == null) {
            // A full sale item in the intent wins; ARG_SALE_ITEM_ID is read only when that extra
            // is absent, and is null if it was not sent either.
            SaleItem saleItem = (SaleItem) getIntent().getSerializableExtra("ARG_SALE_ITEM");
            SaleItemDetailFragment fragment = saleItem != null
                    ? SaleItemDetailFragment.newInstance(saleItem)
                    : SaleItemDetailFragment.newInstanceById(getIntent().getStringExtra("ARG_SALE_ITEM_ID"));
            // This runs only on a fresh start, so a recreated activity does not add the page a
            // second time.
            showFragmentSimple(fragment, SaleItemDetailFragment.class.getName());
        }
    }
}
