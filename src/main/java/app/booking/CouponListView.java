/*
 * Shows one page of the user's coupons as a self-contained view. The constructor inflates the
 * member center layout into this FrameLayout, wires a RecyclerView to a CouponAdapter and starts a
 * coupon list request whose flag depends on the page position. A loading indicator shows while the
 * request runs. When it returns, the indicator is hidden and the list either fills the adapter or
 * the empty view appears. An unauthorized reply opens a login prompt, and once the view leaves the
 * window the detached flag makes later results be ignored.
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
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wang.avi.AVLoadingIndicatorView;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.Coupon;
import welnenix.com.tw.golfacestore.api.response.CouponListResponse;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import java.util.ArrayList;

import api.callback.ApiCallback;
import api.request.AvailabilityRequests;
import app.membercenter.CouponAdapter;
import retrofit2.Call;
import retrofit2.Response;

/**
 * 優惠券列表
 *
 */

public class CouponListView extends FrameLayout {

    private final static String TAG = "CouponListView";

    private int position;
    /**
     * Set when the view leaves the window and never cleared; the callbacks check it before
     * touching any view.
     */
    private boolean detached;

    private CouponAdapter adapter;
    private AVLoadingIndicatorView loadingIndicator;
    private LinearLayout emptyView;

    /**
     * context must be an Activity, as inflateLayout casts it; the login prompt further casts it to
     * FragmentActivity.
     */
    public CouponListView(Context context, int position) {
        super(context);

        this.position = position;

        Log.v(TAG, "position = " + position);

        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        Activity activity = (Activity) context;

        if (activity != null) {
            // Inflated with no parent and then added, so the layout becomes the only child of this
            // FrameLayout.
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) activity.getLayoutInflater().inflate(R.layout.membercenter_content_view, null);
            if (coordinatorLayout != null) {
                addView(coordinatorLayout);
                setupViews(coordinatorLayout);
            }
        }
    }

    private void setupViews(CoordinatorLayout coordinatorLayout) {
        RecyclerView recyclerView = coordinatorLayout.findViewById(R.id.membercenter_content_view_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // 每次 item 大小不會有影響，所以可以加此
        recyclerView.setHasFixedSize(true);

        // adapter is still null on the single call from the constructor, so each view makes one
        // request.
        if (adapter == null) {

            adapter = new CouponAdapter(getContext());

            String token = WelnenixUtility.getUserSession(getContext());
            // position 0 builds the request with true and any other position with false, e.g.
            // position 1 passes false.
            Call<CouponListResponse> call = ApiService.Companion.create(token).getCouponList(AvailabilityRequests.FACTORY.build(position == 0));
            // enqueue returns at once, and the callbacks run after the reply, by which time
            // loadingIndicator and emptyView, assigned below, are set.
            call.enqueue(new ApiCallback() {

                @Override
                public void onUnauthorized() {
                    FragmentActivity activity = (FragmentActivity) CouponListView.this.getContext();

                    if (activity == null) {
                        return;
                    }

                    // The login prompt is shown through a transaction from the hosting activity's
                    // fragment manager.
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    ApiService.Companion.showLoginPrompt(transaction);
                }

                @Override
                public void onFailure(Call call, Throwable t) {

                    // detach 表示脫離視線，可以不做事
                    if (detached) {
                        return;
                    }

                    // Every failure looks the same: no spinner, the empty view and a short
                    // socket_timeout toast.
                    loadingIndicator.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);

                    Toast.makeText(CouponListView.this.getContext(), R.string.socket_timeout, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponseSuccess(Call call, Response response) {

                    // detach 表示脫離視線，可以不做事
                    if (detached) {
                        return;
                    }

                    // The spinner is hidden first, so even a missing body below leaves no spinner
                    // behind.
                    loadingIndicator.setVisibility(View.GONE);

                    // 回傳的資料
                    CouponListResponse couponListResponse = (CouponListResponse) response.body();
                    if (couponListResponse == null) {
                        return;
                    }
                    ArrayList<Coupon> list = couponListResponse.getResponse();
                    // Only a non-empty list reaches the adapter; a null or empty list, e.g. zero
                    // coupons, shows the empty view.
                    if (list != null && list.size() > 0) {
                        adapter.setCoupons(list);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }

        // loading
        loadingIndicator = coordinatorLayout.findViewById(R.id.loading_indicator);
        // The indicator stays visible until a callback hides it.
        loadingIndicator.setIndicator(new TextLoadingIndicator(getContext()));
        loadingIndicator.setVisibility(View.VISIBLE);

        // empty view
        emptyView = coordinatorLayout.findViewById(R.id.empty_view);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        detached = true;
    }
}
