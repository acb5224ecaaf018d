package welnenix.com.tw.golfacestore.ui.purchase_record;

import android.os.Bundle;

import app.order.action.OrderChangeFragment;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.activity.WelnenixStoreActivity;

/**
 * Pays the price difference of an order change by card: hands ARG_TICKET_RECORD (the changed
 * ticket), ARG_ORDER_CHANGE_DATA (the change request) and ARG_ACTION_FROM on to
 * OrderChangeFragment, whose result page finishes it with RESULT_OK once the change is paid.
 */
public class ChangeOrderPaymentActivity extends WelnenixStoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout only; the page is added in onPostCreate.
        setContentView(R.layout.activity_ticket_action);
    }

    /**
     * The page comes after the activity has applied its own title to the window, which would
     * otherwise replace the title the page gives its toolbar.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After recreation the fragment manager brings the page back itself.
        if (savedInstanceState == null) {
            // Extras are passed on as they are; a missing one arrives as null.
            OrderChangeFragment fragment = OrderChangeFragment.newInstance(
                    getIntent().getSerializableExtra("ARG_TICKET_RECORD"),
                    getIntent().getSerializableExtra("ARG_ORDER_CHANGE_DATA"),
                    getIntent().getStringExtra("ARG_ACTION_FROM"));
            showFragmentSimple(fragment, OrderChangeFragment.class.getName());
        }
    }
}
