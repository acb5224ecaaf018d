/*
 * Shows the item list of one Ads object as RecyclerView rows, each with a thumbnail loaded by
 * Glide, a title, an optional subtitle and up to two labels. setAds stores the data and refreshes
 * the list, and onBindViewHolder fills a row through bindAd, which also attaches a click handler
 * that captures the listener, position and Ads. onViewRecycled removes that handler again. A click
 * is first reported to the tracking utility, then the item's link goes to the
 * OnAdItemClickListener, with a course id added when the link's second-to-last path segment is
 * courseInfo.
 */
package app.golf.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.data_class.Ads;
import welnenix.com.tw.golfacestore.api.data_class.Item;
import welnenix.com.tw.golfacestore.utility.MixpanelUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import me.grantland.widget.AutofitTextView;

public class AdsAdapter extends RecyclerView.Adapter<AdsAdapter.AdsViewHolder> {
  /**
   * Log tag built from the class name plus a marker suffix; the view holder's click handling logs
   * under the same tag.
   */
  private static final String TAG = AdsAdapter.class.getName() + "=====";

  private Context context;
  /**
   * Held weakly so the adapter does not keep the listener alive; bindAd reads it with get() on
   * every bind, so a listener that has been collected reaches the row as null and clicks only get
   * tracked.
   */
  private WeakReference<AdsViewHolder.OnAdItemClickListener> listener;

  /**
   * Stored only for callers of getSectionTitle; binding never reads it.
   */
  private String sectionTitle;
  private Ads ads;

  public AdsAdapter(Context context) {
    this.context = context;
  }

  @Override
  public void onBindViewHolder(@NonNull final AdsViewHolder holder, final int position) {
    bindAd(holder, position);
  }

  @Override
  public void onViewRecycled(AdsViewHolder holder) {
    releaseHolder(holder);
  }

  @Override
  public AdsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view = inflater.inflate(R.layout.block_item_ads, parent, false);
    return new AdsViewHolder(view);
  }

  @Override
  public int getItemCount() {
    // Zero rows while no Ads or no item list is set, so the list can be attached before data
    // arrives.
    if (ads == null) return 0;
    if (ads.getItemList() == null) return 0;
    return ads.getItemList().size();
  }

  public String getSectionTitle() {
    return sectionTitle;
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public void setAds(Ads ads) {
    this.ads = ads;
    // The whole item list may differ, so every visible row is rebound.
    notifyDataSetChanged();
  }

  public void setOnItemClickListener(AdsViewHolder.OnAdItemClickListener onAdItemClickListener) {
    this.listener = new WeakReference<>(onAdItemClickListener);
  }

  public void setSectionTitle(String sectionTitle) {
    this.sectionTitle = sectionTitle;
  }

  public void bindAd(@NonNull final AdsViewHolder holder, final int position) {
    if (this.ads.getItemList() == null) return;
    // Position indexes the same list that getItemCount measured; each entry is cast to Item.
    final Item adItem = (Item) this.ads.getItemList().get(position);
    Log.v(TAG, "adItem = " + adItem);
    if (adItem == null) return;
    final String imageUrl = adItem.getThumbnail();
    Log.v(TAG, "imageUrl = " + imageUrl);
    // Uses the context given to the constructor or setContext, so that context must still be valid
    // when rows bind.
    Glide.with(this.context)
        .load(imageUrl)
        .into(AdsViewHolder.getThumbnail(holder));
    final String title = adItem.getTitle();
    AdsViewHolder.getTitle(holder).setText(title);
    final String subTitle = adItem.getSubTitle();
    if (subTitle != null && !subTitle.isEmpty()) {
      AdsViewHolder.getSubTitleLayout(holder).setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE rather than GONE keeps the subtitle area's space in the layout.
      AdsViewHolder.getSubTitleLayout(holder).setVisibility(View.INVISIBLE);
    }
    // Text is set even when empty or null, so a recycled row never shows the previous ad's
    // subtitle.
    AdsViewHolder.getSubTitle(holder).setText(subTitle);
    final ArrayList labels = adItem.getLabels();
    // The label layout is shown only when the first label is non-empty; an empty list hides it.
    if (labels == null) {
      AdsViewHolder.getLabelLayout(holder).setVisibility(View.INVISIBLE);
    } else {
      if (labels.size() > 0) {
        if (((String) labels.get(0)).isEmpty()) {
          AdsViewHolder.getLabelLayout(holder).setVisibility(View.INVISIBLE);
        } else {
          AdsViewHolder.getLabelLayout(holder).setVisibility(View.VISIBLE);
        }
        // Label text is written even when it is empty, replacing any text left from an earlier
        // bind.
        AdsViewHolder.getLabel1(holder).setText((String) labels.get(0));
      } else {
        AdsViewHolder.getLabelLayout(holder).setVisibility(View.INVISIBLE);
      }
      // The second label's text is cleared when no second label exists.
      if (labels.size() > 1) AdsViewHolder.getLabel2(holder).setText((String) labels.get(1));
      else AdsViewHolder.getLabel2(holder).setText("");
    }
    // Position and Ads are captured now, so a click uses the bind-time index into the bind-time
    // Ads.
    holder.bindClickListener(this.listener.get(), position, this.ads);
  }

  public void releaseHolder(AdsViewHolder holder) {
    // Runs the base recycle hook, then drops the click handler so the idle view no longer holds
    // the old listener, position and Ads.
    super.onViewRecycled(holder);
    holder.clearClickListener();
  }

  public static class AdsViewHolder extends RecyclerView.ViewHolder {
    private final ImageView thumbnail;
    private final AutofitTextView title;
    private final AutofitTextView subTitle;
    private final AutofitTextView label1;
    private final AutofitTextView label2;
    private final LinearLayout labelLayout;
    private final FrameLayout subTitleLayout;

    AdsViewHolder(@NonNull final View itemView) {
      super(itemView);
      this.thumbnail = itemView.findViewById(R.id.ad_image);
      this.title = itemView.findViewById(R.id.ad_title);
      this.subTitle = itemView.findViewById(R.id.ad_sub_title);
      this.label1 = itemView.findViewById(R.id.ad_label_1);
      this.label2 = itemView.findViewById(R.id.ad_label_2);
      this.labelLayout = itemView.findViewById(R.id.ad_layout_label);
      this.subTitleLayout = itemView.findViewById(R.id.ad_layout_sub_title);
    }

    static AutofitTextView getTitle(AdsViewHolder holder) {
      return holder.title;
    }

    static AutofitTextView getSubTitle(AdsViewHolder holder) {
      return holder.subTitle;
    }

    static AutofitTextView getLabel1(AdsViewHolder holder) {
      return holder.label1;
    }

    static LinearLayout getLabelLayout(AdsViewHolder holder) {
      return holder.labelLayout;
    }

    static AutofitTextView getLabel2(AdsViewHolder holder) {
      return holder.label2;
    }

    static FrameLayout getSubTitleLayout(AdsViewHolder holder) {
      return holder.subTitleLayout;
    }

    static ImageView getThumbnail(AdsViewHolder holder) {
      return holder.thumbnail;
    }

    /**
     * Each bind replaces the previous handler on the row view.
     */
    void bindClickListener(OnAdItemClickListener listener, int position, Ads ads) {
      itemView.setOnClickListener((View view) -> onItemClicked(ads, position, listener, view));
    }

    void clearClickListener() {
      itemView.setOnClickListener(null);
    }

    private void onItemClicked(Ads ads, int position, OnAdItemClickListener listener, View view) {
      // The row's context is cast to Activity to reach the Application for tracking; tracking runs
      // before the listener check, so clicks are recorded even with no listener.
      Application app = ((Activity) this.itemView.getContext()).getApplication();
      MixpanelUtility.trackAdItemClicked(app, ads, position);
      if (listener != null) {
        if (ads.getItemList() == null) return;
        String link = ((Item) ads.getItemList().get(position)).getLink();
        Log.v(AdsAdapter.TAG, "link = " + link);
        if (link == null) return;
        // For example, "shop/courseInfo/42" splits into [shop, courseInfo, 42].
        String[] splitLink = link.split("/");
        Log.v(AdsAdapter.TAG, "splitLink = " + Arrays.toString(splitLink));
        if (splitLink.length > 1) {
          // A link ending in ".../courseInfo/<id>" carries a course id
          final String linkKind = splitLink[splitLink.length - 2];
          final String courseId = splitLink[splitLink.length - 1];
          Log.v(AdsAdapter.TAG, "courseId = " + courseId);
          // With [shop, courseInfo, 42] the course id "42" is passed; "shop/sale/42" passes null.
          // Because split drops trailing empty strings, "shop/courseInfo/" gives [shop,
          // courseInfo], so linkKind is "shop" and no id is passed.
          if (linkKind.isEmpty() || !linkKind.equals("courseInfo")) {
            listener.onItemClick(link, null);
          } else {
            listener.onItemClick(link, courseId);
          }
        } else {
          // A link with no slash, such as "promo", splits into one element and never carries a
          // course id.
          listener.onItemClick(link, null);
        }
      }
    }

    /**
     * Receives the raw link and either a course id or null.
     */
    public interface OnAdItemClickListener {
      void onItemClick(String link, String courseId);
    }
  }
}
