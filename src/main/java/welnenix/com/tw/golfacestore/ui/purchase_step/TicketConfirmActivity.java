/*
 * Step 0 lives in this activity's own spec panel; later steps are fragments in R.id.content. A
 * back-stack listener returns to step 0 whenever that container is empty. selectedSpec and
 * addonTotal together make the price that showTotalPrice displays and that buildOrderInfo writes
 * into the step 1 order. changeStep swaps the content fragment. setStep only recolours the step
 * bar and shows or hides the panel, so both must be called to move fully between steps.
 * showOrderConfirm and showPurchaseStep put the result page in the same container.
 */
package welnenix.com.tw.golfacestore.ui.purchase_step;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.purchase.result.PurchaseResultFragment;
import app.purchase.result.SaleItemExpandableAdapter;
import app.purchase.result.TicketOrderFragment;
import app.purchase.result.TicketPaymentFragment;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.data_class.Addon;
import welnenix.com.tw.golfacestore.api.data_class.EventPriceInfo;
import welnenix.com.tw.golfacestore.api.data_class.OrderInfo;
import welnenix.com.tw.golfacestore.api.data_class.Product;
import welnenix.com.tw.golfacestore.api.data_class.PurchaseInfo;
import welnenix.com.tw.golfacestore.api.data_class.SaleItem;
import welnenix.com.tw.golfacestore.api.data_class.Spec;
import welnenix.com.tw.golfacestore.custom_view.AnimatedExpandableListView;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import java.util.ArrayList;

/**
 * The purchase steps of one ticket: 0 choose a spec and add-ons (here), 1 order info
 * (TicketOrderFragment), 2 card payment (TicketPaymentFragment), then the result
 * (PurchaseResultFragment). Opened from ticket detail with ARG_SALE_ITEM_CONTENT (the SaleItem),
 * or from the record tab with ARG_CURRENT_STEP 2 and ARG_TICKET_RECORD (an unpaid order) to pay.
 */
public class TicketConfirmActivity extends AppCompatActivity {
    /**
     * Null when opened to pay an existing order. Then showSpecs never runs, and every spec field
     * below stays null.
     */
    private SaleItem saleItem;
    private SaleItemExpandableAdapter specAdapter;
    private AnimatedExpandableListView specListView;
    /**
     * -1 means no spec is chosen. Otherwise it indexes both saleItem's spec list and the adapter's
     * groups.
     */
    private int selectedSpec = -1;
    /**
     * The add-on sum last reported by the adapter; it is 0 until the first report.
     */
    private int addonTotal;
    private View specPanel;
    private TextView totalPriceText;
    private TextView[] stepViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_confirm);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        specPanel = findViewById(R.id.spec_panel);
        // The array index equals the step number that setStep compares against.
        stepViews = new TextView[]{findViewById(R.id.step_spec), findViewById(R.id.step_order), findViewById(R.id.step_payment)};
        // Back from the order info step leaves no fragment: the spec step shows again.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            // Popping the step 1 transaction empties the container, which brings the spec panel
            // back.
            if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
                setStep(0);
            }
        });

        saleItem = (SaleItem) getIntent().getSerializableExtra("ARG_SALE_ITEM_CONTENT");
        if (saleItem != null) {
            showSpecs();
        }
        // Only on first creation. After recreation the fragment manager restores the payment page,
        // and running this again would pop and replace it.
        if (savedInstanceState == null && getIntent().getIntExtra("ARG_CURRENT_STEP", 0) == 2) {
            changeStep(2, (OrderInfo) getIntent().getSerializableExtra("ARG_TICKET_RECORD"));
        } else if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            setStep(0);
        }
    }

    private void showSpecs() {
        ((TextView) findViewById(R.id.confirm_ticket_name)).setText(saleItem.getName());
        ((TextView) findViewById(R.id.confirm_tee_off)).setText(WelnenixUtility.timeFormat(
                saleItem.getTeeOffDate(), saleItem.getTeeOffWeekday(), saleItem.getTeeOffTime()));
        totalPriceText = findViewById(R.id.confirm_total_price);

        specAdapter = new SaleItemExpandableAdapter(this, saleItem, null);
        specAdapter.setListener(total -> {
            addonTotal = total;
            showTotalPrice();
        });
        specListView = findViewById(R.id.spec_list_view);
        specListView.setAdapter(specAdapter);
        // Returning true consumes the click, so the list's own expand/collapse toggle does not
        // run; selectSpec does the expanding instead.
        specListView.setOnGroupClickListener((parent, view, groupPosition, id) -> {
            selectSpec(groupPosition);
            return true;
        });
        // The first spec starts selected. With no specs, selectedSpec stays -1 and the next button
        // does nothing.
        if (specAdapter.getGroupCount() > 0) {
            selectSpec(0);
        }
        findViewById(R.id.confirm_next_button).setOnClickListener(v -> {
            if (selectedSpec >= 0) {
                changeStep(1, buildOrderInfo(saleItem.getSpecList().get(selectedSpec)));
            }
        });
    }

    /**
     * One spec at a time: the chosen group is the one expanded.
     */
    private void selectSpec(int groupPosition) {
        // Clicking the already open group collapses it and then expands it again, so it stays
        // open.
        if (selectedSpec >= 0) {
            specListView.collapseGroup(selectedSpec);
        }
        selectedSpec = groupPosition;
        specListView.expandGroupWithAnimation(groupPosition);
        showTotalPrice();
    }

    private void showTotalPrice() {
        // Needs selectedSpec of 0 or more, because it indexes the spec list directly.
        Spec spec = saleItem.getSpecList().get(selectedSpec);
        EventPriceInfo eventPrice = spec.getEventPriceInfo();
        // An event price replaces the spec's package price: a 3000 package with a 2500 event price
        // and 400 in add-ons shows 2900.
        int packagePrice = eventPrice == null ? spec.getSalePackagePrice() : eventPrice.getSalePackagePrice();
        totalPriceText.setText(String.format(getString(R.string.tickets_discount),
                WelnenixUtility.getLocaleCurrencyFormat(packagePrice + addonTotal)));
    }

    /**
     * The order of step 1: the spec's players and prices, the add-ons with a quantity, and the
     * sale item's products, the first of which carries the spec id.
     */
    private OrderInfo buildOrderInfo(Spec spec) {
        PurchaseInfo purchase = new PurchaseInfo();
        purchase.setEventInfo(saleItem.getEventInfo());
        purchase.setSpecName(spec.getName());
        purchase.setSelectedSpec(spec.getId());
        purchase.setGuestNumber(spec.getGuestNumber());
        purchase.setCaddyNumber(spec.getCaddyNumber());
        purchase.setCartNumber(spec.getCartNumber());
        purchase.setCaddyPrice(spec.getCaddyPrice());
        purchase.setCartPrice(spec.getCartPrice());
        purchase.setMarkupPrice(spec.getMarkupPrice());
        purchase.setListMarkupPrice(spec.getListMarkupPrice());
        purchase.setSalePackagePrice(spec.getSalePackagePrice());
        purchase.setSalePersonPrice(spec.getSalePersonPrice());
        // Package price plus add-ons: 3000 and 400 give 3400.
        purchase.setTotalPrice(spec.getSalePackagePrice() + addonTotal);

        ArrayList<Addon> addons = new ArrayList<>();
        // Entry i is the quantity of the add-on at position i in saleItem's add-on list, stored as
        // Integer.
        ArrayList counts = specAdapter.getAddonCounts();
        if (counts != null) {
            for (int i = 0; i < counts.size(); i++) {
                int quantity = (Integer) counts.get(i);
                // Add-ons with a zero quantity are left out of the order.
                if (quantity > 0) {
                    Product addon = saleItem.getAddonList().get(i);
                    addons.add(new Addon(addon.getName(), addon.getAddonPrice(), quantity));
                }
            }
        }
        purchase.setAddonList(addons);

        ArrayList<Product> products = new ArrayList<>();
        ArrayList<Product> saleProducts = saleItem.getProductList();
        if (saleProducts != null) {
            for (int i = 0; i < saleProducts.size(); i++) {
                Product product = new Product();
                product.setProductId(saleProducts.get(i).getId());
                // Only the first product carries the spec id; the others get an empty string.
                product.setSpecId(i == 0 ? spec.getId() : "");
                product.setName(saleProducts.get(i).getName());
                product.setQuantity(1);
                products.add(product);
            }
        }
        purchase.setProductList(products);

        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setPurchaseInfo(purchase);
        orderInfo.setTicketId(saleItem.getSaleItemId());
        orderInfo.setTicketName(saleItem.getName());
        orderInfo.setSpecName(spec.getName());
        // The sale item must have course info, or this line throws.
        orderInfo.setCourseName(saleItem.getCourseInfo().getName());
        orderInfo.setCourseImage(saleItem.getCourseInfo().getCourseImage());
        orderInfo.setTeeOffDate(saleItem.getTeeOffDate());
        orderInfo.setTeeOffTime(saleItem.getTeeOffTime());
        orderInfo.setTeeOffWeekday(saleItem.getTeeOffWeekday());
        orderInfo.setListPrice(saleItem.getListPrice());
        orderInfo.setSaleItemPrice(saleItem.getSaleItemPrice());
        // The order price is the same total as above, as text.
        orderInfo.setOrderPrice(String.valueOf(purchase.getTotalPrice()));
        return orderInfo;
    }

    /**
     * Marks the step in the step bar: 0 spec, 1 order info, 2 payment, 3 done. The spec list shows
     * only in step 0.
     */
    public void setStep(int step) {
        specPanel.setVisibility(step == 0 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < stepViews.length; i++) {
            // Labels up to the step are highlighted: step 1 colours 0 and 1; step 3 colours all
            // three.
            stepViews[i].setTextColor(ContextCompat.getColor(this, i <= step ? R.color.colorPrimary : R.color.md_grey_500));
        }
    }

    /**
     * Step 1 shows the order info form, and back returns to the specs. Step 2 shows the payment
     * of the created order; the earlier steps are dropped, so back leaves.
     */
    public void changeStep(int step, OrderInfo orderInfo) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (step == 1) {
            // Kept on the back stack, so back pops it, empties the container and returns to step
            // 0.
            fragmentManager.beginTransaction()
                    .replace(R.id.content, TicketOrderFragment.newInstance(orderInfo))
                    .addToBackStack(null)
                    .commit();
        } else if (step == 2) {
            // Clears every back-stack entry, so back cannot reach the order info page. The pop is
            // queued ahead of the replace, so it runs first.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Commits even after the state has been saved, for example when called from a network
            // callback. A change made after saving may be lost on recreation.
            fragmentManager.beginTransaction()
                    .replace(R.id.content, TicketPaymentFragment.newInstance(orderInfo))
                    .commitAllowingStateLoss();
        }
    }

    /**
     * The order is paid: the success result, the end of the steps.
     */
    public void showOrderConfirm(OrderInfo orderInfo) {
        // Kept off the back stack, so back does not return to the payment page from the success
        // result.
        showResult(PurchaseResultFragment.newSuccessInstance(true, orderInfo), false);
        setStep(3);
    }

    /**
     * The payment was declined with msg: the failure result, from which the user can pay again.
     */
    public void showPurchaseStep(OrderInfo orderInfo, String msg) {
        // Kept on the back stack, so back returns from the failure result to the payment page.
        showResult(PurchaseResultFragment.newFailureInstance(false, orderInfo, msg), true);
    }

    private void showResult(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }
}
