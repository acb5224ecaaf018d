/*
 * Shows the member's coupons as two swipeable pages, valid and invalid, under a toolbar with an up
 * arrow. onViewCreated first makes the layout toolbar the activity's action bar, then binds a
 * ViewPager to the inner two-page adapter and adds one tab per page title. Tabs and pages stay in
 * step both ways: selecting a tab moves the pager, and a TabLayoutOnPageChangeListener moves the
 * tab indicator when the user swipes. The adapter builds each CouponListView once and keeps it, so
 * later requests for a page reuse the same view. Tapping up pops the activity's fragment back
 * stack.
 */
package app.membercenter;

import app.booking.CouponListView;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import welnenix.com.tw.golfacestore.R;

public class CouponTabsFragment extends Fragment {
   private static final String TAG = "CouponTabsFragment";
   private ViewPager pager;
   private CouponPagerAdapter pagerAdapter;
   /**
    * Kept in a field so one listener instance is registered in setupPager. Only selection matters
    * here; reselect and unselect do nothing.
    */
   private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabReselected(TabLayout.Tab tab) {
      }

      @Override
      public void onTabSelected(TabLayout.Tab tab) {
         // Tab positions equal pager positions because the tabs are added in the same order as the
         // adapter's pages: tab 1 moves the pager to page 1, the invalid list.
         int index = tab.getPosition();
         CouponTabsFragment.this.pager.setCurrentItem(index);
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
      }
   };

   private void setupToolbar(View view) {
      // A layout without this toolbar id skips the action bar setup entirely. The casts below need
      // the host activity to be an AppCompatActivity.
      Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar);
      if (toolbar != null) {
         ((AppCompatActivity)this.getActivity()).setSupportActionBar(toolbar);
         ActionBar actionBar = ((AppCompatActivity)this.getActivity()).getSupportActionBar();
         if (actionBar != null) {
            // This enables the home item that onOptionsItemSelected handles by popping the back
            // stack.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.member_coupon_title);
         }

      }
   }

   /**
    * Runs once per new view. The adapter is a field, so it outlives the view and its cached page
    * views carry over to the next pager.
    */
   private void setupPager(View view) {
      this.pager = (ViewPager)view.findViewById(R.id.pager);
      if (this.pagerAdapter == null) {
         Log.v(TAG, "adapter = null");
         this.pagerAdapter = new CouponPagerAdapter();
      }

      // A freshly inflated pager has no adapter, so the shared adapter is attached to each new
      // view.
      if (this.pager.getAdapter() == null) {
         Log.v(TAG, "getAdapter = null");
         this.pager.setAdapter(this.pagerAdapter);
      }

      TabLayout tabLayout = (TabLayout)view.findViewById(R.id.tabs);
      // Title order must match the adapter's positions: index 0 is the valid list and index 1 the
      // invalid list.
      String[] titles = new String[]{this.getString(R.string.coupon_valid), this.getString(R.string.coupon_invalid)};

      for (String title : titles) {
         TabLayout.Tab tab = tabLayout.newTab().setText(title);
         tabLayout.addTab(tab);
      }

      tabLayout.addOnTabSelectedListener(this.tabSelectedListener);
      // Without this, swiping would change the page but leave the highlighted tab behind.
      this.pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_coupon_tabs, container, false);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // The home item is the up arrow enabled in setupToolbar. The call still falls through to
      // super, so the method returns super's result even after popping.
      if (item.getItemId() == android.R.id.home) {
         this.getActivity().getSupportFragmentManager().popBackStack();
      }

      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      this.setupToolbar(view);
      this.setupPager(view);
      // Needed so this fragment receives onOptionsItemSelected for the home item.
      this.setHasOptionsMenu(true);
   }

   public static CouponTabsFragment newInstance(String content) {
      Fragment fragment = new CouponTabsFragment();
      Bundle args = new Bundle();
      args.putString("ARG", content);
      fragment.setArguments(args);
      return (CouponTabsFragment)fragment;
   }

   /**
    * The pages are plain views, not fragments, held in two fields for the adapter's lifetime.
    */
   private class CouponPagerAdapter extends PagerAdapter {
      private CouponListView firstPageView;
      private CouponListView secondPageView;

      @Override
      public int getCount() {
         // Fixed at two to match the two tab titles built in setupPager.
         return 2;
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
         // instantiateItem returns the page view itself as the key, so a key matches a view only
         // when it is that same object.
         return view == object;
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position) {
         // Any position other than 0 falls to the second page. Each CouponListView receives its
         // page index, 0 or 1, as the second constructor argument.
         if (position == 0) {
            if (this.firstPageView == null) {
               this.firstPageView = new CouponListView(CouponTabsFragment.this.getActivity(), 0);
            }

            // A cached view still attached to an earlier pager is taken off it first. Any other
            // addView failure is caught and the same view is returned.
            try {
               if (this.firstPageView.getParent() instanceof ViewGroup && this.firstPageView.getParent() != container) {
                  ((ViewGroup)this.firstPageView.getParent()).removeView(this.firstPageView);
               }
               container.addView(this.firstPageView);
            } catch (Exception e) {
               e.printStackTrace();
            }

            return this.firstPageView;
         } else {
            if (this.secondPageView == null) {
               this.secondPageView = new CouponListView(CouponTabsFragment.this.getActivity(), 1);
            }

            try {
               if (this.secondPageView.getParent() instanceof ViewGroup && this.secondPageView.getParent() != container) {
                  ((ViewGroup)this.secondPageView.getParent()).removeView(this.secondPageView);
               }
               container.addView(this.secondPageView);
            } catch (Exception e) {
               e.printStackTrace();
            }

            return this.secondPageView;
         }
      }
   }
}
