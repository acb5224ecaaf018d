/*
 * Shows a list of sale items in a RecyclerView, at most two rows until enableShowAll is called.
 * Each row inflates item_sale_item. bindItem writes the tee-off time, the guest count and the
 * formatted minimum-player price into the holder's cached TextViews. It also wires a click that
 * passes the row's item to the current listener.
 */
package app.saleitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.data_class.SaleItem;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import java.util.ArrayList;

public class SaleItemAdapter extends RecyclerView.Adapter<SaleItemAdapter.SaleItemViewHolder> {
    private final Context context;
    /**
     * Raw list held by reference; bindItem casts each element to SaleItem, so any other type
     * throws ClassCastException.
     */
    private final ArrayList items;
    /**
     * Starts false and has no way back once enableShowAll sets it.
     */
    private boolean showAll;

    /**
     * May be null, in which case clicks do nothing.
     */
    private SaleItemViewHolder.OnSaleItemClickListener listener;

    public SaleItemAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    public void bindItem(SaleItemViewHolder holder, int position) {
        SaleItem item = (SaleItem) this.items.get(position);
        // A null entry returns early, so a recycled holder keeps the text and click handler from
        // its previous item.
        if (item == null) {
            return;
        }

        SaleItemViewHolder.getTeeOffTimeView(holder).setText(item.getTeeOffTime());
        // The guest count is put into the string resource template through String.format.
        String guestNumber = String.format(this.context.getString(R.string.guest_number_v1_s), item.getGuestNumberShow());
        SaleItemViewHolder.getGuestNumberView(holder).setText(guestNumber);
        // The minimum-player price is formatted as currency and then put into its own template.
        String price = String.format(this.context.getString(R.string.msg_current_sale_item_price_v1_s), WelnenixUtility.getLocaleCurrencyFormat(item.getMinPlayerPrice()));
        SaleItemViewHolder.getPriceView(holder).setText(price);

        // The listener is captured at bind time, so setListener only affects rows bound
        // afterwards.
        holder.bindClickListener(this.listener, item);
    }

    @Override
    public SaleItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent is passed so
        // the layout params apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sale_item, parent, false);

        return new SaleItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SaleItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void setListener(SaleItemViewHolder.OnSaleItemClickListener listener) {
        this.listener = listener;
    }

    public void enableShowAll() {
        this.showAll = Boolean.valueOf(true);
        // Without this refresh RecyclerView would not ask getItemCount again, and the extra rows
        // would not appear.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }

        int count = items.size();

        // only the first two items are shown until enableShowAll() is called
        if (count > 2) {
            // For example, 5 items give 2 rows before enableShowAll and 5 after; lists of 2 or
            // fewer are shown in full either way.
            return this.showAll ? count: 2;
        } else {
            return count;
        }
    }

    /**
     * Caches the three TextViews, looked up once per inflated row.
     */
    public static class SaleItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView teeOffTimeView;
        private final TextView guestNumberView;
        private final TextView priceView;

        SaleItemViewHolder(View view) {
            super(view);
            this.teeOffTimeView = (TextView) view.findViewById(R.id.tee_off_time);
            this.guestNumberView = (TextView) view.findViewById(R.id.guest_number);
            this.priceView = (TextView) view.findViewById(R.id.price);
        }

        static TextView getPriceView(SaleItemViewHolder holder) {
            return holder.priceView;
        }

        static TextView getTeeOffTimeView(SaleItemViewHolder holder) {
            return holder.teeOffTimeView;
        }

        static TextView getGuestNumberView(SaleItemViewHolder holder) {
            return holder.guestNumberView;
        }

        void bindClickListener(OnSaleItemClickListener l, SaleItem saleItem) {
            // Each bind replaces the previous click handler, so a recycled row reports the item it
            // now shows.
            itemView.setOnClickListener(v -> {
                if (l != null) {
                    l.onSaleItemClick(saleItem);
                }
            });
        }

        public interface OnSaleItemClickListener {
            void onSaleItemClick(SaleItem saleItem);
        }
    }
}
