/*
 * Binds a SaleItemList into cards that all use one layout, each showing course image and name,
 * item name, list price, shown price, discount, tee-off date and time, guest count, caddy and cart
 * extras, package icons and a smart cart label. setItems replaces the list and refreshes every
 * row, while getItemCount and getItem read through items.getList() with null and bounds checks.
 * onBindViewHolder hands off to bindItem, which fills the holder and then attaches a click handler
 * using the listener from a weak reference. onViewRecycled hands off to recycleHolder, which
 * removes that handler. The stored context serves both Glide image loading and string resources.
 */
package app.golf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.data_class.CourseInfo;
import welnenix.com.tw.golfacestore.api.data_class.EventPriceInfo;
import welnenix.com.tw.golfacestore.api.data_class.SaleItem;
import welnenix.com.tw.golfacestore.api.data_class.SaleItemList;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class SaleItemAdapter extends RecyclerView.Adapter<SaleItemAdapter.SaleItemViewHolder> {
    /**
     * Held weakly. Once the listener is collected, later binds pass null and those rows ignore
     * clicks, while rows bound earlier keep the listener their click lambda captured.
     */
    private WeakReference<SaleItemViewHolder.OnSaleItemClickListener> listenerRef;
    private SaleItemList items;
    private Context context;

    public SaleItemAdapter(Context context)
    {
        this.context = context;
    }

    /***
     * The getter method of the {@code SaleItem} by the given index.
     *
     * @param index Int.
     * @return SaleItem, or null if the index is past the end of the list, or if any other value in the nested
     * structure is missing or null.
     */
    @SuppressWarnings("ConstantConditions")
    public SaleItem getItem(int index) {
        // Each level of the nested structure is checked in turn; for example with three items,
        // index 3 returns null instead of throwing.
        if (items == null) return null;

        ArrayList<SaleItem> saleItems = items.getList();
        if (saleItems == null) return null;
        if (saleItems.size() <= index) return null;

        return saleItems.get(index);
    }

    /***
     * Let an item binding to the holder.
     *
     * @param holder SaleItemViewHolder
     * @param position Int. The index in the current dataset.
     * @see #recycleHolder(SaleItemViewHolder)
     * @see #getItem(int)
     */
    @SuppressWarnings("ConstantConditions")
    public void bindItem(SaleItemViewHolder holder, int position) {
        // items is not checked here because bindItem runs from onBindViewHolder only for positions
        // below getItemCount, and getItemCount is 0 while items or its list is null.
        ArrayList<SaleItem> saleItems = items.getList();
        if (saleItems == null) return;
        // An out-of-range position or a null entry returns before any view is touched, leaving the
        // holder as a previous bind set it.
        if (saleItems.size() <= position) return;

        SaleItem item = saleItems.get(position);
        if (item == null) return;

        CourseInfo courseInfo = item.getCourseInfo();
        if (courseInfo != null) {
            // Glide loads the course image into the view asynchronously using the adapter's stored
            // context, not the holder's.
            Glide.with(context).load(item.getCourseInfo().getCourseImage()).into(holder.getCourseImage2(holder));
            holder.getCourseName(holder).setText(courseInfo.getName());
        }

        holder.getItemName(holder).setText(item.getName());

        // 顯示公價
        int listPrice = item.getMinPlayerListPrice();
        // The list price is always shown, formatted by the locale currency helper and placed into
        // the original-price string.
        String listPriceFormat = WelnenixUtility.getLocaleCurrencyFormat(listPrice);
        holder.getListPrice(holder).setText(String.format(context.getString(R.string.price_original_ntd), listPriceFormat));

        int eventPrice;
        EventPriceInfo eventPriceInfo = item.getEventPriceInfo();

        // 特殊活動且有活動名稱時顯示活動名稱
        if (item.getSpecialEvent()) {
            // The event name shows only when the item is special and its event info has a
            // non-empty name. INVISIBLE rather than GONE keeps the container's space, so the card
            // does not shift between rows.
            String eventName = eventPriceInfo != null ? eventPriceInfo.getName() : null;
            if (eventName != null && !eventName.isEmpty()) {
                holder.getSpecialEventContainer(holder).setVisibility(View.VISIBLE);
                holder.getSpecialEventName(holder).setText(eventName);
            } else {
                holder.getSpecialEventContainer(holder).setVisibility(View.INVISIBLE);
            }
        } else {
            holder.getSpecialEventContainer(holder).setVisibility(View.INVISIBLE);
        }

        // The shown price comes from event info when present, otherwise from the item's own
        // minimum player price.
        if (eventPriceInfo == null) {
            eventPrice = item.getMinPlayerPrice();
        } else {
            eventPrice = eventPriceInfo.getMinPlayerPrice();
        }

        String eventPriceFormat = WelnenixUtility.getLocaleCurrencyFormat(eventPrice);
        // Discount is list minus shown price: list 3000 and event 2400 give price 2400 and
        // discount 600. When both are equal, the discount text shows a formatted zero.
        String discountFormat = WelnenixUtility.getLocaleCurrencyFormat(listPrice - eventPrice);

        holder.getPrice(holder).setText(String.format(context.getString(R.string.price_ntd), eventPriceFormat));
        holder.getDiscountPrice(holder).setText(String.format(context.getString(R.string.price_discount), discountFormat));

        final String date = item.getTeeOffDate();
        final String weekday = item.getTeeOffWeekday();
        // The third argument is empty here, while SaleItemListAdapter passes the tee-off time in
        // that slot; this card shows the time in its own view.
        holder.getTeeOffDate(holder).setText(WelnenixUtility.timeFormat(date, weekday, ""));

        final String time = item.getTeeOffTime();
        holder.getTeeOffTime(holder).setText(time);

        final String guest = item.getGuestNumberShow();
        // The guest number arrives as a String and is inserted as is into the guest_plural format.
        holder.getGuestCount(holder).setText(String.format(context.getString(R.string.guest_plural), guest));

        // 顯示項目包含
        int caddyNumber = item.getCaddyNumberShow();
        int buggyNumber = item.getCartNumberShow();

        // Four cases: caddy and cart counts both positive give the full text, only caddy gives
        // caddy, only cart gives buggy, and anything else, including negative counts, clears the
        // text.
        if (caddyNumber > 0 && buggyNumber > 0) {
            holder.getExtras(holder).setText(R.string.fully_caddy);
        } else if (caddyNumber > 0 && buggyNumber == 0) {
            holder.getExtras(holder).setText(R.string.caddy);
        } else if (caddyNumber == 0 && buggyNumber > 0) {
            holder.getExtras(holder).setText(R.string.buggy);
        } else {
            holder.getExtras(holder).setText("");
        }

        // 以下為交通、住宿、訂餐、商品icon
        if (item.getWithTraffic()) {
            holder.getTrafficIcon(holder).setVisibility(View.VISIBLE);
        } else {
            holder.getTrafficIcon(holder).setVisibility(View.GONE);
        }

        if (item.getWithHotel()) {
            holder.getHotelIcon(holder).setVisibility(View.VISIBLE);
        } else {
            holder.getHotelIcon(holder).setVisibility(View.GONE);
        }

        if (item.getWithMeal()) {
            holder.getMealIcon(holder).setVisibility(View.VISIBLE);
        } else {
            holder.getMealIcon(holder).setVisibility(View.GONE);
        }

        if (item.getWithProduct()) {
            holder.getProductIcon(holder).setVisibility(View.VISIBLE);
        } else {
            holder.getProductIcon(holder).setVisibility(View.GONE);
        }

        // 顯示 smart cart 標示
        if (item.isSmartCart()) {
            holder.getSmartCartLabel(holder).setVisibility(View.VISIBLE);
        } else {
            holder.getSmartCartLabel(holder).setVisibility(View.GONE);
        }

        // The listener is resolved at bind time; if the weak reference is empty or was never set,
        // the row is bound with null.
        holder.bindClick(position, listenerRef != null ? listenerRef.get() : null);
    }

    /***
     * Callback for use on the {@code onViewRecycled} method to recycle the holder.
     *
     * @param holder SaleItemViewHolder. The ViewHolder to recycle.
     * @see #bindItem(SaleItemViewHolder, int)
     */
    public void recycleHolder(SaleItemViewHolder holder) {
        // super calls the base adapter's onViewRecycled directly, skipping this class's override
        // that routes here. The click handler is then removed so a pooled view holds no listener.
        super.onViewRecycled(holder);
        holder.clearClick();
    }

    /***
     * The setter method of the {@code Context}.
     *
     * @attr Context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /***
     * The setter method of the {@code SaleItemList}.
     *
     * @attr SaleItemList
     */
    public void setItems(SaleItemList saleItems){
        // The new list is not compared with the old one, so every row is rebound.
        items = saleItems;
        notifyDataSetChanged();
    }

    /***
     * The setter method of the {@code SaleItemViewHolder.OnSaleItemClickListener}.
     *
     * @attr SaleItemViewHolder.OnSaleItemClickListener
     */
    public void setListener(SaleItemViewHolder.OnSaleItemClickListener listener) {
        // Each call wraps a new weak reference, and only rows bound afterwards receive the new
        // listener.
        listenerRef = new WeakReference<>(listener);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public int getItemCount() {
        // Returns 0 while no list is set or its list is null, which keeps bindItem from running
        // before setItems.
        if (items == null) return 0;
        ArrayList<SaleItem> list = items.getList();
        if (list == null) return 0;
        return list.size();
    }

    @Override
    public SaleItemAdapter.SaleItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Every row uses course_item, so the view type is ignored.
        View view = inflater.inflate(R.layout.course_item, parent, false);
        return new SaleItemAdapter.SaleItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SaleItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /***
     * Callback when recycling the holder.
     *
     * @param holder SaleItemViewHolder. The ViewHolder to recycle.
     * @see #recycleHolder(SaleItemViewHolder)
     */
    @Override
    public void onViewRecycled(@NonNull SaleItemViewHolder holder) {
        recycleHolder(holder);
    }

    /**
     * Caches every view bindItem writes to; the static getters take the holder as an argument and
     * are called through a holder instance.
     */
    public static class SaleItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView courseImage;
        private final AutofitTextView courseName;
        private final TextView itemName;
        private final TextView price;
        private final AutofitTextView listPrice;
        private final AutofitTextView discountPrice;
        private final TextView guestCount;
        private final TextView extras; // 是否有球車、球僮
        private final TextView teeOffDate;
        private final TextView teeOffTime;
        private final ImageView trafficIcon;
        private final ImageView hotelIcon;
        private final ImageView mealIcon;
        private final ImageView productIcon;
        private final LinearLayout specialEventContainer;
        private final AutofitTextView specialEventName;
        private final TextView smartCartLabel;

        public SaleItemViewHolder(@NonNull View itemView) {
            super(itemView);

            courseImage = itemView.findViewById(R.id.course_selector_image);
            courseName = itemView.findViewById(R.id.course_selector_course_name);

            itemName = itemView.findViewById(R.id.item_detailed_item_name);
            price = itemView.findViewById(R.id.item_detailed_price);
            listPrice = itemView.findViewById(R.id.item_detailed_original_price);
            discountPrice = itemView.findViewById(R.id.item_detailed_discount_price);
            guestCount = itemView.findViewById(R.id.item_detailed_guest_count);
            extras = itemView.findViewById(R.id.item_detailed_extra_type);
            teeOffDate = itemView.findViewById(R.id.item_detailed_tee_off_date);
            teeOffTime = itemView.findViewById(R.id.item_detailed_tee_off_time);

            trafficIcon = itemView.findViewById(R.id.item_detailed_transportation_icon);
            hotelIcon = itemView.findViewById(R.id.item_detailed_hotel_icon);
            mealIcon = itemView.findViewById(R.id.item_detailed_meal_icon);
            productIcon = itemView.findViewById(R.id.item_detailed_product_icon);

            specialEventContainer = itemView.findViewById(R.id.item_detailed_special_event_container);
            specialEventName = itemView.findViewById(R.id.item_detailed_special_event_name);

            smartCartLabel = itemView.findViewById(R.id.smart_cart_icon);
        }

        static ImageView getCourseImage2(SaleItemViewHolder saleItemViewHolder) {
            return saleItemViewHolder.courseImage;
        }

        static AutofitTextView getCourseName(SaleItemViewHolder saleItemViewHolder) {
            return saleItemViewHolder.courseName;
        }

        static AutofitTextView getDiscountPrice(SaleItemViewHolder saleItemViewHolder) {
            return saleItemViewHolder.discountPrice;
        }

        static LinearLayout getSpecialEventContainer(SaleItemViewHolder saleItemViewHolder) {
            return saleItemViewHolder.specialEventContainer;
        }

        static AutofitTextView getSpecialEventName(SaleItemViewHolder saleItemViewHolder) {
            return saleItemViewHolder.specialEventName;
        }

        static TextView getGuestCount(SaleItemViewHolder saleItemViewHolder) {
            return saleItemViewHolder.guestCount;
        }

        static AutofitTextView getListPrice(SaleItemViewHolder saleItemViewHolder) {
            return saleItemViewHolder.listPrice;
        }

        static TextView getPrice(SaleItemViewHolder saleItemViewHolder) {
            return saleItemViewHolder.price;
        }

        static TextView getSmartCartLabel(SaleItemViewHolder saleItemViewHolder) {
            return saleItemViewHolder.smartCartLabel;
        }

        static TextView getExtras(SaleItemViewHolder saleItemViewHolder) {
            return saleItemViewHolder.extras;
        }

        static TextView getTeeOffDate(SaleItemViewHolder saleItemViewHolder) {
            return saleItemViewHolder.teeOffDate;
        }

        static TextView getTeeOffTime(SaleItemViewHolder saleItemViewHolder) {
            return saleItemViewHolder.teeOffTime;
        }

        static TextView getItemName(SaleItemViewHolder saleItemViewHolder) {
            return saleItemViewHolder.itemName;
        }

        static ImageView getHotelIcon(SaleItemViewHolder saleItemViewHolder) {
            return saleItemViewHolder.hotelIcon;
        }

        static ImageView getMealIcon(SaleItemViewHolder saleItemViewHolder) {
            return saleItemViewHolder.mealIcon;
        }

        static ImageView getProductIcon(SaleItemViewHolder saleItemViewHolder) {
            return saleItemViewHolder.productIcon;
        }

        static ImageView getTrafficIcon(SaleItemViewHolder saleItemViewHolder) {
            return saleItemViewHolder.trafficIcon;
        }

        /***
         * To bind the item and provide the listener.
         *
         * @param position Int. The index in the current dataset.
         * @param listener Click listener.
         */
        void bindClick(int position, OnSaleItemClickListener listener) {
            // The position is captured at bind time, so a click reports the index this row had
            // when last bound, not any later index.
            this.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });
        }

        /***
         * To clear the listener of item.
         */
        void clearClick() {
            // Clearing the handler on recycle keeps a view in the pool from reporting a click for
            // an item it no longer shows.
            this.itemView.setOnClickListener(null);
        }

        /***
         * To define actions of item.
         */
        public interface OnSaleItemClickListener {
            void onItemClick(int position);
        }
    }
}
