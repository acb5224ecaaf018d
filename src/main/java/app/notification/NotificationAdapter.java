/*
 * Backs a RecyclerView of Notification rows, each showing the message text and an icon chosen by
 * the read flag. setNotifications swaps in a whole list, redraws every row and then tells the
 * RefreshCallback. updateItem replaces one entry and sends the ICON payload, so a still-bound row
 * redraws only its icon. A tap is routed to the news or the message method of the
 * ItemSelectedListener by the tab fixed in the constructor.
 */
package app.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.data_class.Notification;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification rows of one tab: the message and a read/unread icon. A tap goes to the
 * ItemSelectedListener as a news item or as a message, by the tab the adapter serves.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ItemViewHolder> {

    /** The tab the adapter serves. */
    public enum NotificationItemListener { NEWS, MESSAGE }

    /** The parts of a row that updateItem can refresh on their own. */
    public enum NotificationViewHolder { ICON }

    public interface ItemSelectedListener {
        void onNewsItemSelected(int position, Notification info);

        /** isConfirmed: the message was already read before this tap. */
        void onMessageItemSelected(int position, Notification info, boolean isConfirmed);
    }

    /** Told each time the list is replaced. */
    public interface RefreshCallback {
        void onRefresh();
    }

    private final Context context;
    private final NotificationItemListener tab;
    /**
     * Null until setNotifications is first called. getItemCount reports 0 then, but updateItem and
     * binding need a list to be set first.
     */
    private ArrayList<Notification> notifications;
    private ItemSelectedListener itemSelectedListener;
    private RefreshCallback refreshCallback;

    public NotificationAdapter(Context context, NotificationItemListener tab) {
        this.context = context;
        this.tab = tab;
    }

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    public void setItemSelectedListener(ItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    /**
     * The list reference itself is kept, so the adapter reads whatever the caller's list holds.
     * The refresh callback runs after notifyDataSetChanged has been posted.
     */
    public void setNotifications(ArrayList<Notification> notifications) {
        this.notifications = notifications;
        notifyDataSetChanged();
        if (refreshCallback != null) {
            refreshCallback.onRefresh();
        }
    }

    /**
     * position must lie inside the current list. The part is passed as the payload that the
     * three-argument onBindViewHolder checks for.
     */
    public void updateItem(int position, NotificationViewHolder part, Notification notification) {
        notifications.set(position, notification);
        notifyItemChanged(position, part);
    }

    @Override
    public int getItemCount() {
        return notifications == null ? 0 : notifications.size();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position, @NonNull List<Object> payloads) {
        // RecyclerView may merge payloads or drop them when the row is not bound. If ICON is
        // present, only the icon is rebound. An empty payload list, for example, falls back to a
        // full bind.
        if (payloads.contains(NotificationViewHolder.ICON)) {
            holder.bindIcon(notifications.get(position));
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        Notification notification = notifications.get(position);
        holder.messageView.setText(notification.getMessage());
        holder.bindIcon(notification);
        // The lambda keeps the holder rather than position, so a row that has moved since binding
        // still reports its current index.
        holder.itemView.setOnClickListener(v -> onItemClick(holder));
    }

    private void onItemClick(ItemViewHolder holder) {
        int position = holder.getBindingAdapterPosition();
        // NO_POSITION comes back while a row is being removed or rebound. Such a tap is dropped,
        // as is any tap before a listener is set.
        if (itemSelectedListener == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        Notification notification = notifications.get(position);
        if (tab == NotificationItemListener.NEWS) {
            itemSelectedListener.onNewsItemSelected(position, notification);
        } else {
            // isRead is read from the entry at tap time, so it tells whether the message was
            // already read before this tap.
            itemSelectedListener.onMessageItemSelected(position, notification, notification.isRead());
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView messageView;

        ItemViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.notification_icon);
            messageView = (TextView) view.findViewById(R.id.notification_message);
        }

        void bindIcon(Notification notification) {
            // Only the read flag picks between the read and unread drawables.
            iconView.setImageResource(notification.isRead() ? R.drawable.ic_notification_read : R.drawable.ic_notification_unread);
        }
    }
}
