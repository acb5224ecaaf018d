/*
 * Shows paged sale items and, while the load state is neither null nor success, one extra footer
 * row at the end that shows that state and offers retry. getItemCount and getItemViewType both ask
 * shouldShowLoadState, and the view types are layout resource ids, so onCreateViewHolder and
 * onBindViewHolder pick either a SaleItemCardViewHolder or a RetryViewHolder from the type alone.
 * setLoadState compares footer visibility before and after a change and issues an insert, remove
 * or change notification for the footer slot. SaleItemDiffCallback matches items by sale item id
 * and compares their contents with equals. Card binding fills course, time, category, prices and
 * package icons and forwards a click with the bound SaleItem.
 */
package app.golf.adapter;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import app.network.NetworkState;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import androidx.paging.PagedListAdapter;

import callback.RetryCallback;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.data_class.CourseInfo;
import welnenix.com.tw.golfacestore.api.data_class.EventPriceInfo;
import welnenix.com.tw.golfacestore.api.data_class.SaleItem;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import java.util.Arrays;

/**
 * 開球時段商品的分頁清單 Adapter。
 *
 * - 負責渲染球場/時間/價格資訊，並透過 {@link SaleItemListAdapter.OnItemClickListener}
 *   將點擊事件傳出。
 */
public final class SaleItemListAdapter extends PagedListAdapter<SaleItem, RecyclerView.ViewHolder> {

    public static final Companion Companion = new Companion(null);

    /**
     * Static and stateless, so one instance serves every adapter.
     */
    private static final SaleItemDiffCallback diffCallback = new SaleItemDiffCallback();

    private final OnItemClickListener itemClickListener;
    private final RetryCallback retryCallback;
    /**
     * Null until setLoadState is first called, and null hides the footer just like success does.
     */
    private NetworkState loadState;

    /**
     * @param itemClickListener 使用者點擊單筆商品的回呼。
     * @param retryCallback 載入狀態列觸發重試時使用的回呼。
     */
    public SaleItemListAdapter(OnItemClickListener itemClickListener, RetryCallback retryCallback) {
        // The paging base class uses this callback to work out row updates when a new paged list
        // arrives. Both callbacks are then checked non-null, so binding hands them on without
        // further checks.
        super(diffCallback);
        Intrinsics.checkNotNullParameter(itemClickListener, "itemClickListener");
        Intrinsics.checkNotNullParameter(retryCallback, "retryCallback");
        this.itemClickListener = itemClickListener;
        this.retryCallback = retryCallback;
    }

    public interface OnItemClickListener {
        void onItemClick(SaleItem saleItem);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    private static final class SaleItemDiffCallback extends DiffUtil.ItemCallback<SaleItem> {
        SaleItemDiffCallback() {
        }

        /**
         * Two items are the same row when their sale item ids are equal; Intrinsics.areEqual also
         * treats two null ids as equal.
         */
        public boolean hasSameSaleItemId(SaleItem saleItem, SaleItem saleItem2) {
            Intrinsics.checkNotNullParameter(saleItem, "oldItem");
            Intrinsics.checkNotNullParameter(saleItem2, "newItem");
            return Intrinsics.areEqual(
                    saleItem.getSaleItemId(),
                    saleItem2.getSaleItemId());
        }

        /**
         * Content equality relies on SaleItem.equals; when the ids match but this returns false,
         * the row is rebound.
         */
        public boolean isSameSaleItem(SaleItem saleItem, SaleItem saleItem2) {
            Intrinsics.checkNotNullParameter(saleItem, "oldItem");
            Intrinsics.checkNotNullParameter(saleItem2, "newItem");
            return Intrinsics.areEqual(saleItem, saleItem2);
        }

        @Override
        public boolean areItemsTheSame(SaleItem oldItem, SaleItem newItem) {
            return hasSameSaleItemId(oldItem, newItem);
        }

        @Override
        public boolean areContentsTheSame(SaleItem oldItem, SaleItem newItem) {
            return isSameSaleItem(oldItem, newItem);
        }
    }

    /**
     * 單筆商品卡片的 ViewHolder。
     */
    public final class SaleItemCardViewHolder extends RecyclerView.ViewHolder {
        private final TextView teeOffText;
        private final TextView courseName;
        private final TextView categoryName;
        private final TextView discountPrice;
        private final TextView listPrice;
        private final ImageView trafficIcon;
        private final ImageView hotelIcon;
        private final ImageView mealIcon;
        private final ImageView productIcon;
        private final ImageView smartCartIcon;

        public SaleItemCardViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            // Note the field names: listPrice is the sale_item_price view and later receives the
            // shown event price, while discountPrice receives the difference.
            this.teeOffText = itemView.findViewById(R.id.item_detailed_tee_off_time);
            this.courseName = itemView.findViewById(R.id.course_selector_course_name);
            this.categoryName = itemView.findViewById(R.id.course_selector_item_name);
            this.discountPrice = itemView.findViewById(R.id.sale_item_discount_price);
            this.listPrice = itemView.findViewById(R.id.sale_item_price);
            this.trafficIcon = itemView.findViewById(R.id.item_detailed_transportation_icon);
            this.hotelIcon = itemView.findViewById(R.id.item_detailed_hotel_icon);
            this.mealIcon = itemView.findViewById(R.id.item_detailed_meal_icon);
            this.productIcon = itemView.findViewById(R.id.item_detailed_product_icon);
            this.smartCartIcon = itemView.findViewById(R.id.smart_cart_icon);
        }

        private static final void dispatchItemClick(OnItemClickListener itemClickListener, SaleItem saleItem, View view) {
            Intrinsics.checkNotNullParameter(itemClickListener, "$itemClickListener");
            Intrinsics.checkNotNullParameter(saleItem, "$saleItem");
            itemClickListener.onItemClick(saleItem);
        }

        public final void bindItem(SaleItem saleItem, OnItemClickListener itemClickListener) {
            Intrinsics.checkNotNullParameter(saleItem, "saleItem");
            Intrinsics.checkNotNullParameter(itemClickListener, "itemClickListener");
            CourseInfo courseInfo = saleItem.getCourseInfo();
            // A null course, and below a null category, set empty text so a reused holder does not
            // keep the previous item's text.
            if (courseInfo == null) {
                this.courseName.setText("");
            } else {
                this.courseName.setText(courseInfo.getName());
            }
            // Date, weekday and time go through one call into a single text view.
            String timeFormat = WelnenixUtility.timeFormat(saleItem.getTeeOffDate(), saleItem.getTeeOffWeekday(), saleItem.getTeeOffTime());

            this.teeOffText.setText(timeFormat);

            String categoryName = saleItem.getCategoryName();
            if (categoryName == null) {
                this.categoryName.setText("");
            } else {
                this.categoryName.setText(categoryName);
            }

            // 計算venue 販售原價與專案價格
            int listPrice = saleItem.getMinPlayerListPrice();
            int eventPrice;
            EventPriceInfo eventPriceInfo = saleItem.getEventPriceInfo();
            // The shown price comes from event info when present. Example: list 3000 and event
            // 2400 make the discount view visible with 600; if both are 3000, the discount view is
            // hidden.
            if (eventPriceInfo == null) {
                eventPrice = saleItem.getMinPlayerPrice();
            } else {
                eventPrice = eventPriceInfo.getMinPlayerPrice();
            }

            if (eventPrice == listPrice) {
                this.discountPrice.setVisibility(View.GONE);
            } else {
                String discountFormat = WelnenixUtility.getLocaleCurrencyFormat(listPrice - eventPrice);
                StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
                String string = itemView.getContext().getString(R.string.price_discount);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                // Arrays.copyOf only wraps the single argument, so this equals
                // String.format(string, discountFormat).
                String format = String.format(string, Arrays.copyOf(new Object[]{discountFormat}, 1));
                Intrinsics.checkNotNullExpressionValue(format, "format(...)");

                this.discountPrice.setText(format);
                this.discountPrice.setVisibility(View.VISIBLE);
            }

            // An event price of 0 clears the price text rather than showing a formatted zero.
            if (eventPrice == 0) {
                this.listPrice.setText("");
            } else {
                String eventPriceFormat = WelnenixUtility.getLocaleCurrencyFormat(eventPrice);
                StringCompanionObject stringCompanionObject2 = StringCompanionObject.INSTANCE;
                String string2 = itemView.getContext().getString(R.string.price_ntd);
                Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                String format2 = String.format(string2, Arrays.copyOf(new Object[]{eventPriceFormat}, 1));
                Intrinsics.checkNotNullExpressionValue(format2, "format(...)");

                this.listPrice.setText(format2);
            }

            if (saleItem.getWithTraffic()) {
                this.trafficIcon.setVisibility(View.VISIBLE);
            } else {
                this.trafficIcon.setVisibility(View.GONE);
            }
            if (saleItem.getWithHotel()) {
                this.hotelIcon.setVisibility(View.VISIBLE);
            } else {
                this.hotelIcon.setVisibility(View.GONE);
            }
            if (saleItem.getWithMeal()) {
                this.mealIcon.setVisibility(View.VISIBLE);
            } else {
                this.mealIcon.setVisibility(View.GONE);
            }
            if (saleItem.getWithProduct()) {
                this.productIcon.setVisibility(View.VISIBLE);
            } else {
                this.productIcon.setVisibility(View.GONE);
            }

            // 顯示 smart cart 標示
            if (saleItem.isSmartCart()) {
                this.smartCartIcon.setVisibility(View.VISIBLE);
            } else {
                this.smartCartIcon.setVisibility(View.GONE);
            }
            // Each bind replaces the click handler. The lambda captures this bind's item, so a
            // click reports the SaleItem itself rather than a position.
            this.itemView.setOnClickListener(v -> dispatchItemClick(itemClickListener, saleItem, v));
        }
    }

    private boolean shouldShowLoadState() {
        NetworkState loadState2 = this.loadState;
        // The footer shows for any state other than null or success.
        return (loadState2 == null || Intrinsics.areEqual(loadState2, NetworkState.success())) ? false : true;
    }

    /**
     * 更新列表底部 load state，並利用 notify* 系列方法調整 footer 顯示/隱藏。
     *
     * @param loadState 新的載入狀態。
     */
    public final void setLoadState(NetworkState loadState) {
        // Visibility is measured before and after storing the new state. super.getItemCount()
        // counts only paged items, so it is the footer's index: with 20 items, going from success
        // to another state calls notifyItemInserted(20), and going back calls
        // notifyItemRemoved(20).
        NetworkState previousState = this.loadState;
        boolean previousVisible = shouldShowLoadState();
        this.loadState = loadState;
        boolean nowVisible = shouldShowLoadState();

        if (previousVisible != nowVisible) {
            if (previousVisible) {
                notifyItemRemoved(super.getItemCount());
            } else {
                notifyItemInserted(super.getItemCount());
            }
        } else if (nowVisible && !Intrinsics.areEqual(previousState, loadState)) {
            // The footer is visible here, so getItemCount() - 1 is its index; only that row is
            // refreshed, and only when the state actually changed.
            notifyItemChanged(getItemCount() - 1);
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + (shouldShowLoadState() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position while the footer shows gets the load-state type; every other
        // position is a sale row.
        if (!shouldShowLoadState() || position != getItemCount() - 1) {
            return R.layout.item_sale_row;
        }
        return R.layout.item_load_state;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // The type is recomputed from the position, and each cast relies on onCreateViewHolder
        // having built the matching holder for that type.
        int viewType = getItemViewType(position);
        if (viewType == R.layout.item_load_state) {
            ((RetryViewHolder) holder).bind(this.loadState);
        } else if (viewType == R.layout.item_sale_row) {
            SaleItem saleItem = getItem(position);
            // PagedListAdapter returns null for a placeholder that is not loaded yet, and such a
            // row is left unbound until its item arrives.
            if (saleItem != null) {
                ((SaleItemCardViewHolder) holder).bindItem(saleItem, this.itemClickListener);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        if (viewType == R.layout.item_load_state) {
            // The footer holder comes from RetryViewHolder's own factory, which takes the retry
            // callback.
            return RetryViewHolder.Companion.create(parent, this.retryCallback);
        }
        // getItemViewType returns only the two layout ids, so any other type throws
        // IllegalArgumentException.
        if (viewType != R.layout.item_sale_row) {
            throw new IllegalArgumentException("unknown view type " + viewType);
        }
        View inflate = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sale_row,
                        parent,
                        false);
        Intrinsics.checkNotNull(inflate);
        return new SaleItemCardViewHolder(inflate);
    }
}
