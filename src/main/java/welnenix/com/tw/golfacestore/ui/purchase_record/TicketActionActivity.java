package welnenix.com.tw.golfacestore.ui.purchase_record;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import api.callback.ApiCallback;
import api.request.CourseRequests;
import api.request.OrderNumberRequest;
import api.request.SaleItemRequest;

import app.booking.LoadingDialog;
import app.order.action.ChangeSpecFragment;
import app.order.action.RefundSpecFragment;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.activity.WelnenixStoreActivity;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.CourseInfo;
import welnenix.com.tw.golfacestore.api.data_class.OrderInfo;
import welnenix.com.tw.golfacestore.api.data_class.SaleItem;
import welnenix.com.tw.golfacestore.api.data_class.Spec;
import welnenix.com.tw.golfacestore.api.data_class.Tickets;
import welnenix.com.tw.golfacestore.api.response.CourseInfoResponse;
import welnenix.com.tw.golfacestore.api.response.OrderInfoResponse;
import welnenix.com.tw.golfacestore.api.response.SaleItemInfoResponse;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Hosts one action on the order ARG_ORDER_NUMBER, named by ARG_ACTION: "refundConfirm" opens the
 * refund page; "changePlayerConfirm" the spec list of the order's own sale item, with its spec as
 * the default; "changeTimeConfirm" the spec list of another tee-off of the course ARG_COURSE_ID,
 * picked first from a list. Prices are compared with ARG_ORIGINAL_PRICE. The pages finish it with
 * RESULT_OK once the order has changed.
 */
public class TicketActionActivity extends WelnenixStoreActivity {

    private String orderNumber;
    private int originalPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_action);

        orderNumber = getIntent().getStringExtra("ARG_ORDER_NUMBER");
        // Without the extra, the price compared against is 0.
        originalPrice = getIntent().getIntExtra("ARG_ORIGINAL_PRICE", 0);
    }

    /**
     * The first page comes after the activity has applied its own title to the window, which
     * would otherwise replace the title the page gives its toolbar.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After recreation the fragment manager brings the page back itself.
        if (savedInstanceState != null) {
            return;
        }
        // Any other action, or none, leaves the screen with no page.
        String action = getIntent().getStringExtra("ARG_ACTION");
        if ("refundConfirm".equals(action)) {
            showFragmentSimple(RefundSpecFragment.newInstance(orderNumber), RefundSpecFragment.class.getName());
        } else if ("changePlayerConfirm".equals(action)) {
            loadOrderSaleItem();
        } else if ("changeTimeConfirm".equals(action)) {
            loadCourseSaleItems(getIntent().getStringExtra("ARG_COURSE_ID"));
        }
    }

    /**
     * Asks before leaving the page titled pageTitle; yes closes the whole action.
     */
    public void showMessageDialog(String pageTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(pageTitle);
        builder.setMessage(R.string.ticket_action_leave_message);
        builder.setNegativeButton(R.string.dialog_no, null);
        // Only yes ends the action; no just closes the dialog.
        builder.setPositiveButton(R.string.dialog_yes, (dialog, which) -> {
            finish();
            // Must follow finish() to apply to this exit.
            overridePendingTransition(R.anim.not_move_right, R.anim.slide_right_to_left);
        });
        builder.show();
    }

    /**
     * Every load failure ends the same way: the dialog comes down, a toast shows and the activity
     * finishes. It sets no result, so the caller gets RESULT_CANCELED.
     */
    private void onLoadFailed() {
        LoadingDialog.dismissLoading();
        Toast.makeText(this, R.string.toast_networkError, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Guest number: the specs of the order's own sale item, the ordered spec being the default.
     */
    private void loadOrderSaleItem() {
        LoadingDialog.showLoading(getSupportFragmentManager());
        ApiService.Companion.create(WelnenixUtility.getUserSession(this))
                .getOrderInfo(OrderNumberRequest.Companion.toRequestBody(orderNumber))
                .enqueue(new ApiCallback<OrderInfoResponse>() {
                    @Override
                    public void onResponseSuccess(Call<OrderInfoResponse> call, Response<OrderInfoResponse> response) {
                        // A body without a response counts as a failure.
                        OrderInfo orderInfo = response.body() == null ? null : response.body().getResponse();
                        if (orderInfo == null) {
                            onLoadFailed();
                            return;
                        }
                        // An order's ticket id is the id of the sale item it was bought on.
                        loadSaleItem(orderInfo.getTicketId(), orderInfo.getPurchaseInfo().getSelectedSpec());
                    }

                    @Override
                    public void onServerError() {
                        onLoadFailed();
                    }

                    @Override
                    public void onFailure(Call<OrderInfoResponse> call, Throwable t) {
                        onLoadFailed();
                    }
                });
    }

    /**
     * Tee-off date: the course's sale items to pick from; the picked one is fetched whole.
     */
    private void loadCourseSaleItems(String courseId) {
        LoadingDialog.showLoading(getSupportFragmentManager());
        ApiService.Companion.create(WelnenixUtility.getUserSession(this))
                .getCourseInfo(CourseRequests.FACTORY.build(courseId))
                .enqueue(new ApiCallback<CourseInfoResponse>() {
                    @Override
                    public void onResponseSuccess(Call<CourseInfoResponse> call, Response<CourseInfoResponse> response) {
                        CourseInfo course = response.body() == null ? null : response.body().getResponse();
                        if (course == null) {
                            onLoadFailed();
                            return;
                        }
                        // Dismissed before the picker because the list waits on the user;
                        // loadSaleItem shows it again after a pick.
                        LoadingDialog.dismissLoading();
                        ArrayList<SaleItem> saleItems = new ArrayList<>();
                        if (course.getTicketsList() != null) {
                            for (Tickets tickets : course.getTicketsList()) {
                                // A sold-out day has nothing to change to.
                                if (tickets.getTotal() > 0) {
                                    saleItems.addAll(tickets.getTicketsList());
                                }
                            }
                        }
                        // The items keep the order of the course's ticket lists, day by day.
                        pickSaleItem(saleItems);
                    }

                    @Override
                    public void onServerError() {
                        onLoadFailed();
                    }

                    @Override
                    public void onFailure(Call<CourseInfoResponse> call, Throwable t) {
                        onLoadFailed();
                    }
                });
    }

    private void pickSaleItem(ArrayList<SaleItem> saleItems) {
        String[] teeOffs = new String[saleItems.size()];
        for (int i = 0; i < teeOffs.length; i++) {
            SaleItem item = saleItems.get(i);
            // Each label is the formatted tee-off, two spaces, then the item name.
            teeOffs[i] = WelnenixUtility.timeFormat(item.getTeeOffDate(), item.getTeeOffWeekday(), item.getTeeOffTime())
                    + "  " + item.getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.ticket_action_pick_tee_off);
        // With nothing to pick, the dialog shows this message and only cancel remains.
        if (teeOffs.length == 0) {
            builder.setMessage(R.string.ticket_action_no_tee_off);
        }
        // which indexes saleItems, in the same order as teeOffs. A null spec marks the tee-off
        // path.
        builder.setItems(teeOffs, (dialog, which) -> loadSaleItem(saleItems.get(which).getSaleItemId(), null));
        // Leaving the list without a pick ends the action.
        builder.setOnCancelListener(dialog -> finish());
        builder.setNegativeButton(R.string.dialog_btn_cancel, (dialog, which) -> finish());
        builder.show();
    }

    /**
     * Shows the specs of the sale item; with originalSpecId (guest number) that spec is the
     * default, without it (tee-off date) every spec can be chosen.
     */
    private void loadSaleItem(String saleItemId, String originalSpecId) {
        // The guest-number path comes here with the loading dialog still up from the order fetch.
        if (!LoadingDialog.isShowing()) {
            LoadingDialog.showLoading(getSupportFragmentManager());
        }
        ApiService.Companion.create(WelnenixUtility.getUserSession(this))
                .getSaleItemInfo(SaleItemRequest.Companion.toRequestBody(saleItemId))
                .enqueue(new ApiCallback<SaleItemInfoResponse>() {
                    @Override
                    public void onResponseSuccess(Call<SaleItemInfoResponse> call, Response<SaleItemInfoResponse> response) {
                        SaleItem saleItem = response.body() == null ? null : response.body().getResponse();
                        if (saleItem == null) {
                            onLoadFailed();
                            return;
                        }
                        LoadingDialog.dismissLoading();
                        ChangeSpecFragment fragment;
                        // The tee-off path: no default spec.
                        if (originalSpecId == null) {
                            fragment = ChangeSpecFragment.newInstance(orderNumber, originalPrice, saleItem);
                        } else {
                            // Stays 0 when the ordered spec is not found or there are no specs, so
                            // the first spec is the default. If an id occurs twice, the last match
                            // wins, because the loop does not stop.
                            int position = 0;
                            ArrayList<Spec> specs = saleItem.getSpecList();
                            for (int i = 0; specs != null && i < specs.size(); i++) {
                                if (specs.get(i).getId().equals(originalSpecId)) {
                                    position = i;
                                }
                            }
                            fragment = ChangeSpecFragment.newInstanceWithPosition(orderNumber, originalPrice, saleItem, position);
                        }
                        showFragmentSimple(fragment, ChangeSpecFragment.class.getName());
                    }

                    @Override
                    public void onServerError() {
                        onLoadFailed();
                    }

                    @Override
                    public void onFailure(Call<SaleItemInfoResponse> call, Throwable t) {
                        onLoadFailed();
                    }
                });
    }
}
