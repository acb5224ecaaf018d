/*
 * Shows a fixed strip of three promotion rows built from layout, string and drawable resources
 * chosen by position, with no data list behind them. getItemViewType gives position 1 type 2, so
 * onCreateViewHolder inflates the single-tile layout for that row and the two-tile layout for
 * positions 0 and 2. onBindViewHolder sets each tile's title and image for the position, then
 * bindClicks attaches container click handlers that report an action code to the listener stored
 * through setClickListener. The codes are 0 and 1 for the two tiles at position 0, 2 for the
 * single tile at position 1, and 3 and 4 for the tiles at position 2.
 */
package app.golf.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import welnenix.com.tw.golfacestore.R;

/**
 * 促銷活動 Adapter，固定三個位置，第二個位置使用另一種版型。
 */
public class PromoBannerAdapter extends RecyclerView.Adapter<PromoBannerAdapter.PromoViewHolder> {

    /**
     * Read when a row is bound and captured by that row's click handlers, so a listener set later
     * reaches a row only after that row is bound again.
     */
    private PromoViewHolder.OnPromoActionListener clickListener;

    public void setClickListener(PromoViewHolder.OnPromoActionListener listener) {
        clickListener = listener;
    }

    @NonNull
    @Override
    public PromoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only position 1 yields type 2, so only that row gets the single-tile layout; any other
        // type falls back to the two-tile layout.
        int layout = (viewType == 2)
                ? R.layout.promo_layout_single_third
                : R.layout.promo_layout_double;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new PromoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PromoViewHolder holder, int position) {
        PromoViewHolder item = holder;
        // Position 1 touches only the first title and image, matching bindClicks, which wires only
        // the first container for that row. getItemCount is 3, so the default branch is not
        // reached in normal binding.
        switch (position) {
            case 0:
                PromoViewHolder.getFirstTitle(item).setText(R.string.promo_keeper);
                PromoViewHolder.getSecondTitle(item).setText(R.string.promo_full);
                PromoViewHolder.getFirstImage(item).setImageResource(R.drawable.promo_keeper);
                PromoViewHolder.getSecondImage(item).setImageResource(R.drawable.promo_full);
                break;
            case 1:
                PromoViewHolder.getFirstTitle(item).setText(R.string.promo_vip);
                PromoViewHolder.getFirstImage(item).setImageResource(R.drawable.promo_vip);
                break;
            case 2:
                PromoViewHolder.getFirstTitle(item).setText(R.string.promo_luckey);
                PromoViewHolder.getSecondTitle(item).setText(R.string.promo_nogive);
                PromoViewHolder.getFirstImage(item).setImageResource(R.drawable.promo_luckey);
                PromoViewHolder.getSecondImage(item).setImageResource(R.drawable.promo_nogive_icon);
                break;
            default:
                break;
        }
        // Runs on every bind after the content is set, so a recycled holder gets handlers for its
        // new position in place of the old ones.
        holder.bindClicks(position, clickListener);
    }

    @Override
    public int getItemCount() {
        // Fixed at three to match the three cases in onBindViewHolder and bindClicks; adding a row
        // needs a case in both.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 1) return 2;
        return 1;
    }

    /**
     * Holds both tile slots for either layout; the static getters let the outer adapter reach the
     * private view fields.
     */
    public static class PromoViewHolder extends RecyclerView.ViewHolder {
        private final FrameLayout firstContainer;
        private final ImageView firstImage;
        private final TextView firstTitle;
        private final FrameLayout secondContainer;
        private final ImageView secondImage;
        private final TextView secondTitle;

        public interface OnPromoActionListener {
            void onAction(int action);
        }

        public PromoViewHolder(@NonNull View itemView) {
            super(itemView);
            // findViewById returns null for an id missing from the inflated layout, and bindClicks
            // returns early when firstContainer is null.
            firstContainer = itemView.findViewById(R.id.first_container);
            firstImage = itemView.findViewById(R.id.first_promo_img);
            firstTitle = itemView.findViewById(R.id.first_promo_title);
            secondContainer = itemView.findViewById(R.id.second_container);
            secondImage = itemView.findViewById(R.id.second_promo_img);
            secondTitle = itemView.findViewById(R.id.second_promo_title);
        }

        static ImageView getFirstImage(PromoViewHolder item) {
            return item.firstImage;
        }

        static ImageView getSecondImage(PromoViewHolder item) {
            return item.secondImage;
        }

        static TextView getFirstTitle(PromoViewHolder item) {
            return item.firstTitle;
        }

        static TextView getSecondTitle(PromoViewHolder item) {
            return item.secondTitle;
        }

        /**
         * Each branch replaces container listeners set by an earlier bind. The listener is checked
         * for null only when a click happens, so clicks with no listener do nothing.
         */
        void bindClicks(int position, OnPromoActionListener listener) {
            if (firstContainer == null) return;

            if (position == 1) {
                firstContainer.setOnClickListener(v -> {
                    if (listener != null) listener.onAction(2);
                });
            } else if (position == 0) {
                firstContainer.setOnClickListener(v -> {
                    if (listener != null) listener.onAction(0);
                });
                secondContainer.setOnClickListener(v -> {
                    if (listener != null) listener.onAction(1);
                });
            } else if (position == 2) {
                firstContainer.setOnClickListener(v -> {
                    if (listener != null) listener.onAction(3);
                });
                secondContainer.setOnClickListener(v -> {
                    if (listener != null) listener.onAction(4);
                });
            }
        }
    }
}
