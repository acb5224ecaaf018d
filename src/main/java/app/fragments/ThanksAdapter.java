package app.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.utility.ThanksJson;

import java.util.ArrayList;

/**
 * Shows project and author names from a list of ThanksJson entries. The list may be null, which
 * counts as empty.
 */
public class ThanksAdapter extends RecyclerView.Adapter {
    /** The m interface object for click event to upper controller activity. */
    private ThanksViewHolder.OnThanksClickListener itemClickListener;
    /** The m list stored thanks data list. */
    private final ArrayList thanksList;
    /**
     * Instantiates a new Thanks adapter.
     *
     * @param list the thanks list
     */
    public ThanksAdapter(ArrayList list) {
        // Stored as given, not copied. Later changes to the list are not announced to the view.
        this.thanksList = list;
    }
    /**
     * Gets item.
     *
     * @param position the position
     * @return the item
     */
    public ThanksJson getItem(int position) {
        if (thanksList == null) return null;
        // Returns null only for a null list; an out-of-range position still throws.
        return (ThanksJson) thanksList.get(position);
    }
    /**
     * Bind view holder
     *
     * @param viewHolder the view holder
     * @param position the position
     */
    public void bindThanks(ThanksViewHolder viewHolder, int position) {
        ThanksJson thanks = (ThanksJson) thanksList.get(position);
        // A null entry returns early, so the row keeps whatever a recycled holder showed and its
        // previous click binding.
        if (thanks == null) return;
        TextView projectNameView = viewHolder.projectNameView;
        projectNameView.setText(thanks.getProjectName());
        TextView authorNameView = viewHolder.authorNameView;
        authorNameView.setText(thanks.getAuthorName());
        viewHolder.bindClick(position, itemClickListener);
    }

    @Override
    public ThanksViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_thanks_list, parent, false);
        return new ThanksViewHolder(v);
    }

    /**
     * Sets on item click listener.
     *
     * @param listener the listener
     */
    public void setOnItemClickListener(ThanksViewHolder.OnThanksClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        if (thanksList == null) return 0;
        return thanksList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindThanks((ThanksViewHolder) viewHolder, position);
    }

    /**
     * The type Thanks view holder.
     */
    public static class ThanksViewHolder extends RecyclerView.ViewHolder {
        /** The Project name view. */
        private final TextView projectNameView;
        /** The Author name view. */
        private final TextView authorNameView;

        /**
         * Instantiates a new Thanks view holder.
         *
         * @param v the view
         */
        ThanksViewHolder(View v) {
            super(v);
            projectNameView = v.findViewById(R.id.projcect_name);
            authorNameView = v.findViewById(R.id.author_name);
        }

        /**
         * Bind click.
         *
         * @param position the position
         * @param listener the listener
         */
        void bindClick(final int position, final OnThanksClickListener listener) {
            // Bound per position on each bind. Clicks are dropped while no listener is set.
            itemView.setOnClickListener((v) -> handleClick(listener, position, v));
        }
        /**
         * Handle click object event.
         *
         * @param listener the listener
         * @param position the position
         * @param v        the view
         */
        private static void handleClick(OnThanksClickListener listener, int position, View v) {
            if (listener != null) {
                listener.onItemClick(position);
            }
        }
        /**
         * The type Interface object for the holder to listener item view's click event.
         * 介接類別,新竹View的提供點擊事件
         */
        public interface OnThanksClickListener {
            /**
             * 點擊事件
             * @param position 指定的位址
             */
            void onItemClick(int position);
        }
    }
}
