/*
 * Backs a RecyclerView list of Product rows, pairing each product with a quantity kept in a second
 * list at the same index. onCreateViewHolder inflates a row, and its holder caches the thumbnail,
 * name and price views. onBindViewHolder hands off to bindProduct, which fills those views, styles
 * the row by whether its quantity is above zero, and attaches the shared click listener for that
 * position. Callers read and change quantities through getQuantity, setQuantity and getQuantities.
 * setQuantity only changes the list, so a row shows a new value only after the caller gets it
 * rebound.
 */
package app.purchase.result;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.data_class.Product;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    /**
     * Looks up the three child views once per inflated row, so each later bind reuses them instead
     * of searching the row again.
     */
    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnailView;
        private final TextView nameView;
        private final TextView priceView;

        ProductViewHolder(View view) {
            super(view);
            thumbnailView = view.findViewById(R.id.image_album);
            nameView = view.findViewById(R.id.summary_content_name);
            priceView = view.findViewById(R.id.summary_content_price);
        }

        static ImageView getThumbnailView(ProductViewHolder viewHolder) {
            return viewHolder.thumbnailView;
        }

        static TextView getNameView(ProductViewHolder viewHolder) {
            return viewHolder.nameView;
        }

        static TextView getPriceView(ProductViewHolder viewHolder) {
            return viewHolder.priceView;
        }

        /**
         * A click does nothing when no listener was set, so rows bound before
         * setOnItemClickListener stay silent until they are bound again.
         */
        private static void notifyItemClick(ItemClickListener listener, int position, View view) {
            if (listener != null) {
                listener.onItemClick(position);
            }
        }

        /**
         * Replaces any earlier listener on the row. A recycled holder therefore reports the
         * position of its latest bind; the position is captured as a fixed value at bind time.
         */
        void bindClickListener(final int position, final ItemClickListener listener) {
            itemView.setOnClickListener(v -> notifyItemClick(listener, position, v));
        }

        public interface ItemClickListener {
            void onItemClick(int position);
        }
    }

    private final Context context;
    /**
     * May be null, which makes getItemCount return 0; elements are cast to Product when read.
     */
    private final ArrayList products;
    /**
     * Parallel to products: entry i holds the quantity for product i. bindProduct and getQuantity
     * cast entries to Integer, so only Integers may be stored here.
     */
    private ArrayList quantities;
    private ProductViewHolder.ItemClickListener itemClickListener;

    /**
     * Without a quantity list, builds one zero per product, so three products give [0, 0, 0]. If
     * both lists are null, quantities stays null. A supplied list is used as given, with no check
     * that its size matches products.
     */
    public ProductAdapter(@NonNull Context context, @Nullable ArrayList products, @Nullable ArrayList quantities) {
        this.context = context;
        this.products = products;
        if (quantities == null) {
            if (products != null) {
                this.quantities = new ArrayList<Integer>();
                for (Object product : products) {
                    this.quantities.add(0);
                }
            }
        } else {
            this.quantities = quantities;
        }
    }

    /**
     * Returns the adapter's own list object, so later setQuantity calls show up in what the caller
     * holds.
     */
    public ArrayList getQuantities() {
        return quantities;
    }

    /**
     * Returns null only when the whole product list is null; a position outside the list still
     * throws.
     */
    public Product getProduct(int position) {
        if (products == null) {
            return null;
        }
        return (Product) products.get(position);
    }

    /**
     * Unboxes the stored Integer, so a null list or a null entry throws here.
     */
    public int getQuantity(int position) {
        return (int) quantities.get(position);
    }

    public void bindProduct(ProductViewHolder viewHolder, int position) {
        Product product = (Product) products.get(position);
        ProductViewHolder.getNameView(viewHolder).setText(product.getName());
        String thumbnail = product.getThumbnail();
        // Clearing the image when there is no thumbnail keeps a recycled row from showing the
        // previous product's picture.
        if (thumbnail == null) {
            ProductViewHolder.getThumbnailView(viewHolder).setImageBitmap(null);
        } else {
            Glide
                    .with(context)
                    .load(thumbnail)
                    .into(ProductViewHolder.getThumbnailView(viewHolder));
        }
        String price = WelnenixUtility.getLocaleCurrencyFormat(product.getAddonPrice());
        Integer quantity = (Integer) quantities.get(position);
        // Both branches set the background and both text colours, so a recycled row never keeps
        // styling from another product. With quantity 2 the price text becomes the formatted price
        // followed by " x 2".
        if (quantity > 0) {
            viewHolder.itemView.setBackgroundResource(R.drawable.summary_content_dark_orange);
            ProductViewHolder.getNameView(viewHolder).setTextColor(ContextCompat.getColor(context, R.color.colorAccentText));
            ProductViewHolder.getPriceView(viewHolder).setTextColor(ContextCompat.getColor(context, R.color.colorAccentText));
            price = String.format("%1$s x %2$s", price, quantity);
        } else {
            viewHolder.itemView.setBackgroundResource(R.drawable.summary_content_light_green);
            ProductViewHolder.getNameView(viewHolder).setTextColor(ContextCompat.getColor(context, R.color.secondaryTextColor));
            ProductViewHolder.getPriceView(viewHolder).setTextColor(ContextCompat.getColor(context, R.color.secondaryTextColor));
        }
        ProductViewHolder.getPriceView(viewHolder).setText(price);
        // Rebinding the listener on each bind keeps the captured position in step with the row now
        // shown.
        viewHolder.bindClickListener(position, itemClickListener);
    }

    @Override
    public int getItemCount() {
        if (products == null) {
            return 0;
        }
        return products.size();
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        bindProduct(holder, position);
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_album, parent, false);
        return new ProductViewHolder(v);
    }

    public void setQuantity(int position, int quantity) {
        quantities.set(position, quantity);
    }

    public void setOnItemClickListener(ProductViewHolder.ItemClickListener listener) {
        itemClickListener = listener;
    }
}
