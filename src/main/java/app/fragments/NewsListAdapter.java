package app.fragments;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.data_class.News;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter over a raw list of News items. Each row shows thumbnail, title and brief, and reports
 * clicks by position.
 */
public class NewsListAdapter extends RecyclerView.Adapter {
    /** The Log tag. */
    private static final String LOG_TAG = "NewsListAdapter";
    /** The m interface object for click event to upper controller activity. */
    private NewsViewHolder.OnNewsClickListener itemClickListener;
    /** The m list stored news data. */
    private ArrayList newsList;
    private final Context context;

    /**
     * Instantiates a new News list adapter.
     *
     * @param context the context
     */
    public NewsListAdapter(Context context) {
        this.context = context;
        newsList = new ArrayList<>();
    }

    /**
     * Gets item.
     *
     * @param position the position
     * @return the item
     */
    public News getItem(int position) {
        // The list holds News objects only; anything else fails the cast.
        return (News) newsList.get(position);
    }
    /**
     * Bind view holder
     *
     * @param viewHolder the view holder
     * @param position   the position
     */
    public void bindNews(NewsViewHolder viewHolder, int position) {
        News item = (News) newsList.get(position);
        Log.v(LOG_TAG, "news.getThumbnail() = " + item.getThumbnail());
        Glide.with(context)
                .load(item.getThumbnail())
                .into(viewHolder.thumbnailView);
        String title = item.getTitle();
        Log.v(LOG_TAG, "title = " + title);
        // Null text is replaced with an empty string so a recycled row does not keep the previous
        // item's title.
        if (title != null) {
            viewHolder.titleView.setText(title);
        } else {
            viewHolder.titleView.setText("");
        }
        String brief = item.getBrief();
        Log.v(LOG_TAG, "brief = " + brief);
        if (brief != null) {
            // Removes every whitespace character, spaces included: "a b\r\nc" becomes "abc". The
            // \s* alternative also matches empty runs, which are replaced with nothing.
            Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
            Matcher matcher = pattern.matcher(brief);
            String content = matcher.replaceAll("");
            viewHolder.briefView.setText(content);
        } else {
            viewHolder.briefView.setText("");
        }
        // Rebound on every bind, so a click reports the position from the latest bind.
        viewHolder.bindClick(position, itemClickListener);
    }
    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_news_list, parent, false);
        return new NewsViewHolder(v);
    }

    /**
     * Sets news.
     *
     * @param newsList the news list
     */
    public void setNews(ArrayList newsList) {
        // Keeps the caller's list, not a copy. It must not be null, since getItemCount calls
        // size() on it.
        this.newsList = newsList;
        this.notifyDataSetChanged();
    }

    /**
     * Sets on item click listener.
     *
     * @param listener the listener
     */
    public void setOnItemClickListener(NewsViewHolder.OnNewsClickListener listener) {
        this.itemClickListener = listener;
    }
    @Override
    public int getItemCount() {
        return newsList.size();
    }
    @Override
    public long getItemId(int position) {
        // Same as the default: no stable ids.
        return super.getItemId(position);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindNews((NewsViewHolder) viewHolder, position);
    }

    /**
     * The type News view holder.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        /** The Thumbnail view. */
        private final ImageView thumbnailView;
        /** The  Title view. */
        private final TextView titleView;
        /** The Brief view. */
        private final TextView briefView;
        /**
         * Instantiates a new News view holder.
         *
         * @param v the view object
         */
        public NewsViewHolder(View v) {
            super(v);
            thumbnailView = (ImageView) v.findViewById(R.id.thumbnail);
            titleView = (TextView) v.findViewById(R.id.title);
            briefView = (TextView) v.findViewById(R.id.brief);
        }

        /**
         * Bind view
         *
         * @param position the item position
         * @param listener the listener
         */
        void bindClick(final int position, final OnNewsClickListener listener) {
            itemView.setOnClickListener((v) -> handleClick(listener, position, v));
        }
        /**
         * Handle click object event.
         *
         * @param listener the listener
         * @param position the position
         * @param v        the View
         */
        private static void handleClick(OnNewsClickListener listener, int position, View v) {
            // Clicks are ignored while no listener is set.
            if (listener != null) {
                listener.onItemClick(position);
            }
        }

        /**
         * The type Interface object for the holder to listener item view's click event.
         * 介接類別,新竹View的提供點擊事件
         */
        public interface OnNewsClickListener {
            /**
             * 點擊事件
             * @param position 指定的位址
             */
            void onItemClick(int position);
        }
    }
}
