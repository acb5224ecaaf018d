/*
 * A frame view that loads one list of orders from the server, using listType to choose both the
 * adapter and the flag passed to the request factory. Construction inflates the layout, sets up
 * the views and calls refresh right away, which shows the loading indicator and enqueues the
 * request. The shared orderListCallback then hides the indicator and either fills whichever
 * adapter exists or shows the empty view. Row events from either adapter are passed on to one
 * OrderActionListener that the host supplies. After detachment the views are released and the
 * callback ignores any late result.
 */
package app.booking;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.callback.ApiCallback;
import api.request.AvailabilityRequests;

import com.wang.avi.AVLoadingIndicatorView;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.OrderInfo;
import welnenix.com.tw.golfacestore.api.response.OrderListInternal;
import welnenix.com.tw.golfacestore.api.response.OrderListResponse;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import orderlist.OrderAdapter;
import orderlist.OrderListAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class OrderListView extends FrameLayout{

    private static final String TAG = "OrderListView";

    private RecyclerView recyclerView;
    private AVLoadingIndicatorView loadingView;
    private LinearLayout emptyView;

    private OrderListAdapter primaryAdapter;
    private OrderAdapter secondaryAdapter;

    /**
     * A value of 0 selects OrderListAdapter and build(true), and any other value selects
     * OrderAdapter and build(false). Only one of the two adapter fields is ever assigned, so code
     * that touches them must branch on the same test.
     */
    private int listType;

    /**
     * Set in onDetachedFromWindow and checked first by each callback method, so a result that
     * arrives after the views are nulled never touches them.
     */
    private boolean detached;

    // Callbacks
    private OrderActionListener itemActionListener;

    public interface OrderActionListener {
         void onDetailClick(OrderInfo info);
         void onCancelClick(OrderInfo info);
         void onEditClick(OrderInfo info);
         void onSubmitChanges(String priceList, int totalPrice, ArrayList golferList);
         void onRefundClick(OrderInfo info);
         void onCheckInClick(OrderInfo orderInfo);

         void onSwipeOpened(int position, OrderInfo info);
         void onSwipeClosed(int position, OrderInfo info);
    }

    public OrderListView(
        Context context,
        int listType
    ) {
        super(context);
        this.listType = listType;
        inflateLayout(context);
    }

    /**
     * The session is read and a new ApiService is created on each fetch, so every request carries
     * the current session. enqueue returns at once, and the result arrives in orderListCallback.
     */
    private void fetchOrders() {
        String userSession = WelnenixUtility.getUserSession(getContext());
        ApiService customerService = ApiService.Companion.create(userSession);

        Call<OrderListResponse> call;
        if (listType == 0) {
            call = customerService.getOrderList(
                    AvailabilityRequests.FACTORY.build(true));
        } else {
            call = customerService.getOrderList(
                    AvailabilityRequests.FACTORY.build(false));
        }

        call.enqueue(orderListCallback);
    }

    /**
     * refresh runs last because showLoading uses recyclerView, loadingView and emptyView, and all
     * three must already be assigned.
     */
    private void setupViews(CoordinatorLayout root) {
        recyclerView = (RecyclerView) root.findViewById(R.id.rlWelcomeList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        if (listType == 0) {
            primaryAdapter = new OrderListAdapter(getContext());
            primaryAdapter.setActionListener(orderActionListener);
            recyclerView.setAdapter(primaryAdapter);
        } else {
            secondaryAdapter = new OrderAdapter(getContext());
            secondaryAdapter.setActionListener(swipeActionListener);
            recyclerView.setAdapter(secondaryAdapter);
        }

        loadingView = (AVLoadingIndicatorView) root.findViewById(R.id.pbLoading);
        loadingView.setIndicator(new TextLoadingIndicator(getContext()));

        emptyView = (LinearLayout) root.findViewById(R.id.lyRlEmpty);

        refresh();
    }

    /**
     * Follows the same inflation pattern as the notification list. On an early return no views are
     * set up and no fetch starts.
     */
    private void inflateLayout(Context context) {
        Activity activity = (Activity)context;
        if(activity == null){
            return;
        }
        CoordinatorLayout root = (CoordinatorLayout) activity.getLayoutInflater()
                .inflate(R.layout.view_order_list, null);
        if (root == null) {
            return;
        }

        this.addView(root);
        setupViews(root);
    }

    /**
     * Showing the indicator hides both the list and the empty view. Hiding it touches only the
     * indicator and leaves showEmpty to decide which of the other two appears. After a server
     * error or failure nothing calls showEmpty, so both stay hidden.
     */
    private void showLoading(boolean isShow) {
        Log.v(TAG, "showLoadingView isShow = " + isShow);

        if (isShow) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(GONE);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showEmpty(boolean isNoTodo) {
        if (isNoTodo) {
            emptyView.setVisibility(VISIBLE);
            recyclerView.setVisibility(GONE);
        } else {
            emptyView.setVisibility(GONE);
            recyclerView.setVisibility(VISIBLE);
        }
    }

    /**
     * The RecyclerView must still be attached when this runs, because onDetachedFromWindow sets
     * recyclerView to null.
     */
    public void refresh() {
        recyclerView.removeAllViews();
        showLoading(true);
        fetchOrders();
    }

    /**
     * The adapter, the indicator's context and the indicator's callback are cleared so the views
     * stop holding references. The cast relies on the indicator being the TextLoadingIndicator set
     * in setupViews.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        detached = true;
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (loadingView != null) {
            TextLoadingIndicator indicator = (TextLoadingIndicator) loadingView.getIndicator();
            indicator.setContext(null);
            indicator.setCallback(null);
            loadingView = null;
        }
    }

    /**
     * Every forwarding method checks this field for null, so row events that come before a
     * listener is set are dropped.
     */
    public void setItemActionListener(OrderActionListener listener){
        itemActionListener = listener;
    }

//===============================================================================
// Callbacks
//===============================================================================

    private final OrderAdapter.ViewHolder.ActionListener swipeActionListener
            = new OrderAdapter.ViewHolder.ActionListener() {

        // This listener is attached only when listType is not 0, so secondaryAdapter resolves the
        // position. A primary action is reported as swipe opened and a secondary action as swipe
        // closed.
        @Override
        public void onPrimaryAction(int position) {
            if (itemActionListener != null) {
                OrderInfo order = secondaryAdapter.getOrder(position);
                itemActionListener.onSwipeOpened(position, order);
            }
        }

        @Override
        public void onSecondaryAction(int position) {
            if (itemActionListener != null) {
                OrderInfo order = secondaryAdapter.getOrder(position);
                itemActionListener.onSwipeClosed(position, order);
            }
        }
    };

    /**
     * Only used when listType is 0. Adapter events are forwarded under other names: secondary
     * to detail, close to cancel, edit to edit, invite to submit changes, confirm to refund,
     * checkout to check-in.
     */
    private final OrderListAdapter.OrderViewHolder.OrderActionListener orderActionListener
            = new OrderListAdapter.OrderViewHolder.OrderActionListener() {

        // Plain row clicks are not passed on. Only the button events below reach
        // itemActionListener.
        @Override
        public void onItemClick(int position) {

        }

        @Override
        public void onSecondaryClick(OrderInfo orderInfo) {
            if(itemActionListener != null) {
                itemActionListener.onDetailClick(orderInfo);
            }
        }

        @Override
        public void onCloseClick(OrderInfo orderInfo) {
            if(itemActionListener != null){
                itemActionListener.onCancelClick(orderInfo);
            }
        }

        @Override
        public void onEditClick(OrderInfo orderInfo) {
            if(itemActionListener != null){
                itemActionListener.onEditClick(orderInfo);
            }
        }

        // The arguments are passed through in order, so the value named teeOffTime here arrives as
        // the listener's first parameter.
        @Override
        public void onInviteClick(String teeOffTime, int totalPrice, ArrayList golferList) {
            if(itemActionListener != null){
                itemActionListener.onSubmitChanges(teeOffTime, totalPrice, golferList);
            }
        }

        @Override
        public void onConfirmClick(OrderInfo orderInfo) {
            if(itemActionListener != null){
                itemActionListener.onRefundClick(orderInfo);
            }
        }

        @Override
        public void onCheckoutClick(OrderInfo orderInfo) {
            if(itemActionListener != null){
                itemActionListener.onCheckInClick(orderInfo);
            }
        }
    };

    /**
     * Handles results of the order request. Server errors only hide the indicator, while transport
     * failures also show the connect_error toast.
     */
    private final ApiCallback orderListCallback = new ApiCallback() {

        @Override
        public void onServerError() {
            if (detached) return;

            showLoading(false);
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            if (detached) return;

            showLoading(false);
            Toast.makeText(getContext(), R.string.connect_error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onResponseSuccess(Call call, Response response) {
            if (detached) return;

            Log.v(TAG, "response = " + response);
            showLoading(false);

            // A null body or null inner response returns with the indicator already hidden, which
            // leaves both the list and the empty view hidden.
            OrderListResponse listResponse = (OrderListResponse) response.body();
            if (listResponse == null) {
                return;
            }

            OrderListInternal orderList = listResponse.getResponse();
            if (orderList == null) {
                return;
            }

            ArrayList<OrderInfo> orders = orderList.getList();
            // A null or empty list shows the empty view. Otherwise the orders go to the adapter
            // that listType selected in setupViews.
            if (orders != null && orders.size() > 0) {
                if (listType == 0) {
                    primaryAdapter.setOrders(orders);
                } else {
                    secondaryAdapter.setOrders(orders);
                }
                showEmpty(false);
            } else {
                showEmpty(true);
            }
        }
    };

}
