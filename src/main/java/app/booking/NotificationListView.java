/*
 * A frame view that inflates a notification list layout, puts a NotificationAdapter into its
 * RecyclerView and shows an empty-state label when it is given no notifications. When the adapter
 * fires its refresh callback, the view reports the status value it was built with and the
 * adapter's current item count to an optional DataChangedListener. The constructor creates the
 * adapter, and every public method except setDataChangedListener uses it, so inflation has to
 * succeed before they are called.
 */
package app.booking;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.notification.NotificationAdapter;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.data_class.Notification;

import java.util.ArrayList;

public class NotificationListView extends FrameLayout {
    private int status;

    private TextView emptyView;

    private NotificationAdapter.NotificationItemListener itemListener;
    private NotificationAdapter adapter;

    /**
     * The adapter receives this one instance in setupRecyclerView, and calling it runs
     * notifyDataChanged.
     */
    private final NotificationAdapter.RefreshCallback refreshCallback = () -> notifyDataChanged();


    public NotificationListView(
        Context context,
        NotificationAdapter.NotificationItemListener itemListener,
        int status
    ) {
        super(context);

        this.itemListener = itemListener;
        this.status = status;

        inflateLayout(context);
    }


    /**
     * The layout is inflated with no parent and then attached to this frame by addView. On either
     * early return setupRecyclerView is skipped, so adapter and emptyView stay null.
     */
    private void inflateLayout(Context context){
        Activity activity = (Activity)context;
        if(activity == null){
            return;
        }
        CoordinatorLayout root = (CoordinatorLayout) activity.getLayoutInflater()
                .inflate(R.layout.view_notification_list, null);
        if (root == null) {
            return;
        }

        this.addView(root);
        setupRecyclerView(root);
    }

    private void setupRecyclerView(CoordinatorLayout root) {
        adapter = new NotificationAdapter(getContext(), this.itemListener);
        adapter.setRefreshCallback(refreshCallback);

        RecyclerView rvOrderAlert = (RecyclerView) root.findViewById(R.id.rvNotification);
        rvOrderAlert.setLayoutManager(new LinearLayoutManager(getContext()));
        rvOrderAlert.setHasFixedSize(true);
        rvOrderAlert.setAdapter(adapter);

        emptyView = (TextView) root.findViewById(R.id.tvEmpty);
    }

    /**
     * The status passed at construction goes out with the count so the listener can tell which
     * list reported. Nothing is sent while no listener is set.
     */
    private void notifyDataChanged() {
        if (dataChangedListener != null) {
            dataChangedListener.onDataChanged(status, adapter.getItemCount());
        }
    }

    public void updateItem(int position, NotificationAdapter.NotificationViewHolder holder, Notification notification) {
        adapter.updateItem(position, holder, notification);
    }

    public void setDataChangedListener(DataChangedListener listener) {
        dataChangedListener = listener;
    }

    /**
     * The adapter receives the list even when it is null or empty. The label is shown for null or
     * size 0, so an empty list gives VISIBLE and a one-item list gives GONE.
     */
    public void setDataSource(ArrayList<Notification> orders) {
        adapter.setNotifications(orders);
        if (orders == null || orders.size() == 0) {
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
        }
    }

    public void setItemSelectedListener(NotificationAdapter.ItemSelectedListener listener) {
        adapter.setItemSelectedListener(listener);
    }

    public interface DataChangedListener {
        void onDataChanged(int status, int numOfData);
    }

    private DataChangedListener dataChangedListener;
}
