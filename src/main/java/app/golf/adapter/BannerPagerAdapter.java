/*
 * Feeds a ViewPager one ImageView per Banner, building every view up front in setBanners instead
 * of on demand. setBanners keeps the banner list, rebuilds the view list, loads each picture with
 * Glide and refreshes the pager. The pager then adds and removes those prebuilt views, and
 * getBanner maps a page index back to its Banner because both lists share the same order.
 */
package app.golf.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import welnenix.com.tw.golfacestore.api.data_class.Banner;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

  private Context context;
  /**
   * Prebuilt pages in the same order as banners; its size is the page count.
   */
  private final List views;
  private ArrayList banners;

  public BannerPagerAdapter(Context context) {
    super();
    this.context = context;
    this.views = new ArrayList();
  }

  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    try {
      container.removeView((ImageView) object);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public int getCount() {
    return views.size();
  }

  @Override
  public int getItemPosition(@NonNull Object object) {
    int index = views.indexOf(object);
    // Views dropped by a later setBanners are no longer in the list, so the pager gets
    // POSITION_NONE and discards those pages; e.g. replacing three banners with two new ones makes
    // every old view return POSITION_NONE.
    return index >= 0 ? index : POSITION_NONE;
  }

  @NonNull
  @Override
  public Object instantiateItem(@NonNull ViewGroup container, int position) {
    // The view itself is returned as the page key, which is why isViewFromObject compares by
    // identity.
    ImageView view = (ImageView) views.get(position);
    try {
      container.addView(view);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return view;
  }

  @Override
  public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
    return view == object;
  }

  public Banner getBanner(int position) {
    if (banners == null) return null;
    return (Banner) banners.get(position);
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public void setBanners(ArrayList banners) {
    this.banners = banners;
    views.clear();
    // The context must be set before this call, because it drives both the tablet check and the
    // new ImageViews; tablets get the large picture, other devices the small one.
    boolean isTabletDevice = WelnenixUtility.isTabletDevice(context);
    for (Banner banner : (ArrayList<Banner>) this.banners) {
      ImageView view = new ImageView(context);
      String pictureUrl = isTabletDevice ? banner.getPictureLarge() : banner.getPictureSmall();
      Glide.with(context)
          .load(pictureUrl)
          .into(view);
      views.add(view);
    }
    notifyDataSetChanged();
  }
}
