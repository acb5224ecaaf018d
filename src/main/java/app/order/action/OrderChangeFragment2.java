/*
 * Shows the second step of changing an existing order, either its guest number or its date. It
 * fetches the current order, shows it beside the newly chosen sale item and spec, and submits the
 * change once the agreement box is ticked. The fetch starts in onCreate and the views are built in
 * onViewCreated, and orderInfo is the state they share: whichever side runs with orderInfo already
 * set binds the two detail views. On confirm, when getWithPaymentCard() is true a yes/no dialog
 * leads to a direct change request. Otherwise ChangeOrderPaymentActivity is opened with a rebuilt
 * ticket and request, and a RESULT_OK from it finishes the host activity with RESULT_OK.
 */
package app.order.action;

import api.callback.ApiCallback;

import api.request.OrderCreateRequest;
import api.request.OrderNumberRequest;

import app.booking.LoadingDialog;
import app.booking.TextLoadingIndicator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.wang.avi.AVLoadingIndicatorView;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.activity.WelnenixStoreActivity;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.Addon;
import welnenix.com.tw.golfacestore.api.data_class.CourseInfo;
import welnenix.com.tw.golfacestore.api.data_class.OrderInfo;
import welnenix.com.tw.golfacestore.api.data_class.Product;
import welnenix.com.tw.golfacestore.api.data_class.PurchaseInfo;
import welnenix.com.tw.golfacestore.api.data_class.SaleItem;
import welnenix.com.tw.golfacestore.api.data_class.Spec;
import welnenix.com.tw.golfacestore.api.response.OrderChangeResponse;
import welnenix.com.tw.golfacestore.api.response.OrderInfoResponse;
import welnenix.com.tw.golfacestore.custom_view.OrderDetailView;
import welnenix.com.tw.golfacestore.ui.purchase_record.ChangeOrderPaymentActivity;
import welnenix.com.tw.golfacestore.ui.purchase_record.TicketActionActivity;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;
import welnenix.com.tw.golfacestore.utility.MixpanelUtility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class OrderChangeFragment2 extends Fragment {

    private final static String LOG_TAG = "OrderChangeFragment2";
    /**
     * actionFrom picks which analytics events fire and whether the second detail view is marked as
     * a date change. Only "ACTION_FROM_CHANGE_PLAYER" and "ACTION_FROM_CHANGE_DATE" have branches,
     * and any other value skips them.
     */
    private String actionFrom, orderNumber;
    /**
     * Stays null until the order fetch returns a body whose response is non-null. initViews and
     * the confirm path both read it.
     */
    private OrderInfo orderInfo;
    /**
     * saleItem and spec describe the newly chosen booking. spec supplies the spec id, the guest,
     * caddy and cart counts, and the prices that the changed order is built from.
     */
    private SaleItem saleItem;
    private Spec spec;
    private OrderDetailView firstDetailView;
    private OrderDetailView secondDetailView;
    private NestedScrollView scrollView;
    private CheckBox agreeCheckBox;
    private AppCompatButton confirmButton;
    private AVLoadingIndicatorView loadingIndicator;

    public OrderChangeFragment2() {
    }

    /**
     * Puts the values in the argument Bundle instead of fields so the system can rebuild the
     * fragment with them. putSerializable requires SaleItem and Spec to be Serializable.
     */
    public static OrderChangeFragment2 newInstance(String actionFrom, String orderNumber,
                                                   SaleItem saleItem, Spec selectedSpec) {
        OrderChangeFragment2 fragment = new OrderChangeFragment2();
        Bundle args = new Bundle();
        args.putString("ARG_ACTION_FROM", actionFrom);
        args.putString("ARG_ORDER_NUMBER", orderNumber);
        args.putSerializable("ARG_SALE_ITEM_CONTENT", saleItem);
        args.putSerializable("ARG_SELECTED_SPEC", selectedSpec);
        fragment.setArguments(args);
        return fragment;
    }

    static String getLogTag() {
        return LOG_TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the four values come from getArguments(). After recreation they come from the
        // state written in onSaveInstanceState under the same keys, so the keys in newInstance,
        // here and in onSaveInstanceState must stay identical.
        if (null == savedInstanceState) {
            actionFrom = getArguments().getString("ARG_ACTION_FROM");
            orderNumber = getArguments().getString("ARG_ORDER_NUMBER");
            saleItem = (SaleItem) getArguments().getSerializable("ARG_SALE_ITEM_CONTENT");
            spec = (Spec) getArguments().getSerializable("ARG_SELECTED_SPEC");
        } else {
            actionFrom = savedInstanceState.getString("ARG_ACTION_FROM");
            orderNumber = savedInstanceState.getString("ARG_ORDER_NUMBER");
            saleItem = (SaleItem) savedInstanceState
                    .getSerializable("ARG_SALE_ITEM_CONTENT");
            spec = (Spec) savedInstanceState
                    .getSerializable("ARG_SELECTED_SPEC");
        }
        // spec must be non-null here, or this log line throws before the fetch is started.
        Log.v(LOG_TAG, "mSpec.getGuestNumber() = " + spec.getGuestNumber());

        // The order is fetched in onCreate, not per view, so the callbacks check isAdded() before they
        // touch any view field.
        String userSession = WelnenixUtility.getUserSession(getActivity());
        // Each call builds a service from the session read at that moment, so the request runs
        // under the current user's session.
        ApiService.Companion.create(userSession)
                .getOrderInfo(OrderNumberRequest.Companion.toRequestBody(orderNumber))
                .enqueue(new ApiCallback<OrderInfoResponse>() {
                    @Override
                    public void onServerError() {
                        if (!OrderChangeFragment2.this.isAdded()) {
                            return;
                        }
                        // Content is revealed even on failure so the page is not stuck on the
                        // loading indicator. The confirm button is made visible only once
                        // orderInfo has loaded, so nothing can be submitted without order data.
                        scrollView.setVisibility(View.VISIBLE);
                        loadingIndicator.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), R.string.connection_error_message,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Call<OrderInfoResponse> call, Throwable t) {
                        // Transport failures are routed into onServerError, so network errors and
                        // server errors get the same screen recovery and message.
                        Log.e(getLogTag(), "onResponseFail: " + t.getMessage());
                        onServerError();
                    }

                    @Override
                    public void onResponseSuccess(final Call<OrderInfoResponse> call,
                                           final Response<OrderInfoResponse> response) {
                        if (!OrderChangeFragment2.this.isAdded()) {
                            return;
                        }
                        scrollView.setVisibility(View.VISIBLE);
                        loadingIndicator.setVisibility(View.GONE);
                        OrderInfoResponse body = response.body();
                        // With an empty body the loader is already hidden, but nothing is bound
                        // and the confirm button is not shown.
                        if (null == body) {
                            return;
                        }
                        orderInfo = body.getResponse();
                        if (null != orderInfo) {
                            confirmButton.setVisibility(View.VISIBLE);
                            Log.v(getLogTag(), "mActionFrom = " + actionFrom);
                            // This switch only sends analytics. The detail views are bound after
                            // it whatever actionFrom holds.
                            switch (actionFrom) {
                                case "ACTION_FROM_CHANGE_PLAYER":
                                    Log.v(LOG_TAG, "2: mSpec.getGuestNumber() = " + spec.getGuestNumber());
                                    MixpanelUtility.trackChangeGuestNumberAction(getActivity().getApplication(),
                                            "Open Change Guest Number Detail Page", orderInfo,
                                            String.valueOf(spec.getGuestNumber()));
                                    break;
                                case "ACTION_FROM_CHANGE_DATE":
                                    MixpanelUtility.trackChangeDateAction(getActivity().getApplication(),
                                            "Open Change Date Detail Page", orderInfo, saleItem);
                                    break;
                                default:
                                    break;
                            }
                            bindDetailViews();
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_order_change_2, container,
                false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // This runs only because setupToolbar calls setHasOptionsMenu(true), so a layout without a
        // toolbar gets no close icon.
        inflater.inflate(R.menu.cross_logo, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // The close icon casts the host to TicketActionActivity, so this path needs that host
            // type.
            case R.id.action_cross_icon:
                ((TicketActionActivity) getActivity()).showMessageDialog(getString(R.string.title_order_change));
                return true;
            case android.R.id.home:
                // Up goes back to the previous step by popping the back stack instead of finishing
                // the activity.
                getActivity().getSupportFragmentManager().popBackStack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These are the keys onCreate reads back after recreation. orderInfo is not saved, so a
        // recreated fragment fetches the order again.
        outState.putString("ARG_ACTION_FROM", actionFrom);
        outState.putString("ARG_ORDER_NUMBER", orderNumber);
        outState.putSerializable("ARG_SALE_ITEM_CONTENT", saleItem);
        outState.putSerializable("ARG_SELECTED_SPEC", spec);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(view);
        // initViews runs after setupToolbar, and it also binds the order at once if it loaded
        // before this view existed.
        initViews(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The only activity started for a result here is ChangeOrderPaymentActivity, so the
        // request code is not checked. A cancel leaves the user on this page, and RESULT_OK passes
        // success up by finishing the host.
        if (resultCode != Activity.RESULT_OK) return;
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // A layout without a toolbar skips the action bar setup and setHasOptionsMenu(true).
        if (null == toolbar) return;
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitle(R.string.title_order_change);
        setHasOptionsMenu(true);
    }

    private void initViews(View view) {
        firstDetailView = (OrderDetailView) view.findViewById(R.id.view_detail_first);
        secondDetailView = (OrderDetailView) view.findViewById(R.id.view_detail_second);
        scrollView = (NestedScrollView) view.findViewById(R.id.scroll_view);
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loading_indicator);
        // The indicator gets its text-based drawing before any visibility change, so it is ready
        // whenever it is shown.
        loadingIndicator.setIndicator(new TextLoadingIndicator(getActivity()));
        agreeCheckBox = (CheckBox) view.findViewById(R.id.cb_agree);
        agreeCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        confirmButton = (AppCompatButton) view.findViewById(R.id.btn_confirm_change);
        confirmButton.setOnClickListener(clickListener);
        // Covers a view rebuilt after the fetch already finished, for example on return from the
        // back stack. In that case the callback will not fire again, so binding has to happen
        // here.
        if (null != orderInfo) {
            scrollView.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.GONE);
            bindDetailViews();
        }
    }

    /**
     * The listener is kept in a field so one instance serves the button for the fragment's whole
     * life.
     */
    private final View.OnClickListener clickListener = view -> onConfirmClick(view);

    private void onConfirmClick(View view) {
        // Handle click events.
        int viewId = view.getId();
        switch (viewId) {
            case R.id.btn_confirm_change:
                // Submission is gated on the agreement box. Unchecked, it only shows a toast and
                // nothing is sent.
                if (!agreeCheckBox.isChecked()) {
                    Toast.makeText(getActivity(), R.string.order_change_agree_first,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // When getWithPaymentCard() is true the change is confirmed in a dialog and
                    // sent from here. Otherwise the payment screen takes over and reports back
                    // through onActivityResult.
                    if (orderInfo.getWithPaymentCard()) {
                        showConfirmDialog();
                    } else {
                        Intent intent = new Intent(getActivity(),
                                ChangeOrderPaymentActivity.class);
                        // The payment screen gets three extras: the rebuilt ticket to display, the
                        // change request to send, and actionFrom so it can tell the two flows
                        // apart.
                        intent.putExtra("ARG_TICKET_RECORD", buildChangedTicket());
                        intent.putExtra("ARG_ORDER_CHANGE_DATA", buildOrderChangeRequest());
                        intent.putExtra("ARG_ACTION_FROM", actionFrom);
                        startActivityForResult(intent, 3554);
                    }
                }
                break;
            default:
                break;
        }
    }

    private final CompoundButton.OnCheckedChangeListener checkedChangeListener =
            (button, isChecked) -> onAgreeCheckedChanged(button, isChecked);

    private void onAgreeCheckedChanged(CompoundButton button, boolean isChecked) {
        // Only ticking the box is tracked, and unticking sends nothing.
        if (isChecked) {
            switch (actionFrom) {
                case "ACTION_FROM_CHANGE_PLAYER":
                    MixpanelUtility.trackAction(getActivity().getApplication(),
                            "Click to Agree Change Guest Number Terms in Change Date Detail Page");
                    break;
                case "ACTION_FROM_CHANGE_DATE":
                    MixpanelUtility.trackAction(getActivity().getApplication(),
                            "Click to Agree Change Date Terms in Change Date Detail Page");
                    break;
                default:
                    break;
            }
        }
    }

    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.confirm);
        builder.setMessage(R.string.order_change_message_2nd);
        builder.setNegativeButton(R.string.no, null);
        // The negative button has no listener, so "no" just closes the dialog and sends nothing.
        builder.setPositiveButton(R.string.yes, (dialog, which) -> onConfirmDialogClick(dialog, which));
        builder.show();
    }

    private void onConfirmDialogClick(DialogInterface dialog, int which) {
        // The loading dialog doubles as a guard against submitting twice. A second yes while a
        // submission is in flight does nothing. Each callback that passes the isAdded() check dismisses
        // the dialog.
        if (!LoadingDialog.isShowing()) {
            LoadingDialog.showLoading(getActivity().getSupportFragmentManager());
            submitOrderChange(buildOrderChangeRequest());
        }
    }



    /**
     * Both views get the same order, sale item and spec, and differ only by the index argument.
     * The date-change mark is set on the second view before its data is applied.
     */
    private void bindDetailViews() {
        firstDetailView.setOrderData(0, orderInfo, saleItem, spec);
        if (actionFrom.equals("ACTION_FROM_CHANGE_DATE")) {
            secondDetailView.markActionFromChangeTime();
        }
        secondDetailView.setOrderData(1, orderInfo, saleItem, spec);
    }

    /**
     * The request carries only the order number, the new sale item id and one product: the sale
     * item's first product with the chosen spec and quantity 1. The product list must therefore
     * have at least one entry.
     */
    private OrderInfo buildOrderChangeRequest() {
        OrderInfo info = new OrderInfo();
        info.setOrderNumber(orderNumber);
        info.setSaleItemId(saleItem.getSaleItemId());
        ArrayList<Product> productList = new ArrayList<>();
        Product product = new Product();
        product.setProductId(saleItem.getProductList().get(0).getId());
        product.setSpecId(spec.getId());
        product.setQuantity(1);
        productList.add(product);
        info.setProductList(productList);

        return info;
    }

    /**
     * Builds the order as it will look after the change, for the payment screen to display. It
     * starts from a clone of the fetched order and overwrites the purchase, product, course and
     * tee-off fields with the new choice.
     */
    private OrderInfo buildChangedTicket() {
        Log.v(LOG_TAG, "0. saleItemPrice = " + orderInfo.getPurchaseInfo().getSalePackagePrice());
        OrderInfo changedTicket = (OrderInfo) orderInfo.clone();
        Log.v(LOG_TAG, "1. saleItemPrice = " + changedTicket.getPurchaseInfo().getSalePackagePrice());
        Log.v(LOG_TAG, "2. saleItemPrice = " + orderInfo.getPurchaseInfo().getSalePackagePrice());
        // A fresh PurchaseInfo is filled with the new spec's counts and prices in place of the old
        // purchase.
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

        ArrayList<Addon> addonList = orderInfo.getPurchaseInfo().getAddonList();
        // Add-ons are taken over from the original purchase unchanged, and only their cost is
        // recomputed into the new total.
        purchase.setAddonList(orderInfo.getPurchaseInfo().getAddonList());
        int totalAddonPrice = 0;
        // Only add-ons with a positive quantity count. For example, one add-on with quantity 2 at
        // price 300 and another with quantity 0 at price 500 give 2 × 300 = 600.
        for (int i = 0; i < addonList.size(); i++) {
            Addon addon = addonList.get(i);
            int quantity = addon.getQuantity();
            if (quantity > 0) {
                totalAddonPrice += (quantity * addon.getPrice());
            }
        }
        // The base price is the event price info's package price when the spec has one, else the
        // spec's own package price. With a package price of 2000, no event info and 600 in add-ons
        // the total is 2600. With event info priced at 1800 it is 2400.
        int totalPrice = (spec.getEventPriceInfo() == null ? spec.getSalePackagePrice() : spec.getEventPriceInfo().getSalePackagePrice()) + totalAddonPrice;
        Log.v(LOG_TAG, "totalPrice = " + totalPrice);
        purchase.setTotalPrice(totalPrice);
        // The clone still carries the old order's price; the ticket detail shows this one.
        changedTicket.setOrderPrice(String.valueOf(totalPrice));

        // Get new product list.
        ArrayList<Product> changedProductList = new ArrayList<>();
        {
            ArrayList<Product> originalProductList = saleItem.getProductList();
            Product changedProduct;
            Product originalProduct;
            // Every product of the new sale item is copied with quantity 1. Only the first gets
            // the chosen spec id and supplies the ticket name, and the rest get an empty spec id.
            // With an empty list the ticket name stays as cloned.
            for (int i = 0; i < originalProductList.size(); i++) {
                originalProduct = originalProductList.get(i);
                changedProduct = new Product();
                changedProduct.setProductId(originalProduct.getId());
                changedProduct.setQuantity(1);
                changedProduct.setName(originalProduct.getName());
                if (0 == i) {
                    changedProduct.setSpecId(spec.getId());
                    changedTicket.setTicketName(originalProduct.getName());
                } else {
                    changedProduct.setSpecId("");
                }
                changedProductList.add(changedProduct);
            }
        }
        purchase.setProductList(changedProductList);

        changedTicket.setPurchaseInfo(purchase);
        // Set id.
        changedTicket.setTicketId(saleItem.getSaleItemId());
        changedTicket.setSpecName(spec.getName());
        // Set course information.
        CourseInfo course = saleItem.getCourseInfo();
        // The sale item's course info must be non-null, since every course field of the ticket is
        // copied from it.
        changedTicket.setCourseName(course.getName());
        changedTicket.setHolesCount(course.getHolesCount());
        changedTicket.setArea(course.getArea());
        changedTicket.setCourseCartPrice(course.getCartPrice());
        changedTicket.setCourseCaddyPrice(course.getCaddyPrice());
        changedTicket.setCourseWeekdaysPrice(course.getWeekdaysPrice());
        changedTicket.setCourseWeekendsPrice(course.getWeekendsPrice());
        changedTicket.setCourseAddress(course.getAddress());
        changedTicket.setCoursePhone(course.getPhone());
        changedTicket.setCourseLat(course.getCourseLat());
        changedTicket.setCourseLong(course.getCourseLong());
        changedTicket.setCourseImage(course.getCourseImage());
        // Set other information.
        changedTicket.setListPrice(saleItem.getListPrice());
        changedTicket.setTeeOffDate(saleItem.getTeeOffDate());
        changedTicket.setTeeOffTime(saleItem.getTeeOffTime());
        changedTicket.setTeeOffWeekday(saleItem.getTeeOffWeekday());
        changedTicket.setSaleItemPrice(saleItem.getSaleItemPrice());

        return changedTicket;
    }

    private void submitOrderChange(OrderInfo orderToChange) {
        // The proceed event is sent before the request, so it is recorded whether or not the
        // change succeeds.
        switch (actionFrom) {
            case "ACTION_FROM_CHANGE_PLAYER":
                MixpanelUtility.trackAction(getActivity().getApplication(),
                        "Click to Proceed Change Guest Number");
                break;
            case "ACTION_FROM_CHANGE_DATE":
                MixpanelUtility.trackAction(getActivity().getApplication(),
                        "Click to Proceed Change Date");
                break;
            default:
                break;
        }
        String userSession = WelnenixUtility.getUserSession(getActivity());
        ApiService.Companion.create(userSession)
                .orderChange(OrderCreateRequest.Companion.toRequestBody(orderToChange))
                .enqueue(new ApiCallback<OrderChangeResponse>() {
                    @Override
                    public void onServerError() {
                        if (!OrderChangeFragment2.this.isAdded()) {
                            return;
                        }
                        // The loading dialog is dismissed on every outcome once the page is still
                        // attached, which lets the user try again after an error.
                        LoadingDialog.dismissLoading();
                        Toast.makeText(getActivity(), R.string.connection_error_message,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(final Call<OrderChangeResponse> call,
                                          final Throwable t) {
                        // Logged before the isAdded() check so failures are recorded even when the page
                        // is gone.
                        Log.e(getLogTag(), "onResponseFail: " + t.getMessage());
                        if (!OrderChangeFragment2.this.isAdded()) {
                            return;
                        }
                        LoadingDialog.dismissLoading();
                    }

                    @Override
                    public void onResponseSuccess(final Call<OrderChangeResponse> call,
                                           final Response<OrderChangeResponse> response) {
                        if (!OrderChangeFragment2.this.isAdded()) {
                            return;
                        }
                        // Dismissing before the body check means an empty body still clears the
                        // dialog, though no message is shown.
                        LoadingDialog.dismissLoading();
                        OrderChangeResponse body = response.body();
                        if (null == body) {
                            return;
                        }
                        final String errorMsg = body.getErrorMsg();
                        // A non-null errorMsg means the change was refused. The server's message
                        // is shown and the user stays on this page.
                        if (null != errorMsg) {
                            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                        } else {
                            // The host must be a WelnenixStoreActivity, or this cast throws.
                            TicketDetailFragment f = TicketDetailFragment.newInstance(true,
                                    body.getResponse());
                            ((WelnenixStoreActivity) getActivity()).showFragmentAnimated(f,
                                    R.anim.fragment_slide_left_enter,
                                    R.anim.fragment_slide_left_exit,
                                    R.anim.fragment_slide_right_enter,
                                    R.anim.fragment_slide_right_exit,
                                    TicketDetailFragment.class.getName());
                            // The success events pass orderInfo, the order as first fetched, along
                            // with the new guest count or sale item.
                            switch (actionFrom) {
                                case "ACTION_FROM_CHANGE_PLAYER":
                                    MixpanelUtility.trackChangeGuestNumberAction(getActivity().getApplication(),
                                            "Successfully Change Guest Number",
                                            orderInfo, String.valueOf(spec.getGuestNumber()));
                                    break;
                                case "ACTION_FROM_CHANGE_DATE":
                                    MixpanelUtility.trackChangeDateAction(getActivity().getApplication(),
                                            "Successfully Change Date",
                                            orderInfo, saleItem);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
    }
}
