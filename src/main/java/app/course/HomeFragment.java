/*
 * Builds the home screen: a banner pager, a fixed menu, a smart-cart ticket section, server-driven
 * ad sections, classic course and promo ticket lists, and an area list, all inside a
 * pull-to-refresh scroll view. fetchIndex requests the index through ApiService, and its success
 * callback hands each part of the response to an update method that writes into adapters held by
 * the inner HomeData object, so loaded items outlive view recreation. onCreate creates HomeData,
 * onViewCreated binds views and adapters through initViews, onActivityCreated attaches the view
 * model and may start the first load, and onDestroyView detaches adapters and drops view fields.
 * Most tap handlers share the clickLocked flag that onResume clears, and they route to
 * MainActivity, the ticket search fragment or detail activities. Banner auto scroll is a Runnable
 * posted on the fragment's Handler while more than one banner exists.
 */
package app.course;

import app.register.RegisterSuccessFragment;
import app.booking.TextLoadingIndicator;
import app.fragments.WebPageFragment;
import app.golf.adapter.AdsAdapter;
import app.golf.adapter.BannerPagerAdapter;
import app.golf.adapter.ClassicCourseAdapter;
import app.golf.adapter.PromoBannerAdapter;
import app.golf.adapter.SaleItemAdapter;
import app.golf.adapter.StringListAdapter;
import api.callback.ApiCallback;
import app.resources.MainTab;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.wang.avi.AVLoadingIndicatorView;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.activity.WelnenixStoreActivity;
import welnenix.com.tw.golfacestore.activity.MainActivity;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.Ads;
import welnenix.com.tw.golfacestore.api.data_class.Banner;
import welnenix.com.tw.golfacestore.api.data_class.Course;
import welnenix.com.tw.golfacestore.api.data_class.WelnenixClassic;
import welnenix.com.tw.golfacestore.api.data_class.SaleItem;
import welnenix.com.tw.golfacestore.api.data_class.SaleItemList;
import welnenix.com.tw.golfacestore.api.response.IndexInternal;
import welnenix.com.tw.golfacestore.api.response.IndexResponse;
import welnenix.com.tw.golfacestore.ui.more.NewsListActivity;
import welnenix.com.tw.golfacestore.ui.ticket_detail.TicketDetailActivity;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;
import welnenix.com.tw.golfacestore.utility.MixpanelUtility;
import welnenix.com.tw.golfacestore.utility.RevealAnimationSetting;
import welnenix.com.tw.golfacestore.utility.SearchCondition;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class HomeFragment extends Fragment
{
    private static final String TAG = "HomeFragment";

    /**
     * Weak reference to the fragment last built by newInstance. The same object is handed out
     * again while something else still holds it strongly, and it can be collected once nothing
     * does.
     */
    private static WeakReference instance = null;

    private ViewPager bannerPager;
    private RecyclerView menuRecycler;
    private RecyclerView courseRecycler;
    private RecyclerView promoCourseRecycler;
    private RecyclerView areaRecycler;

    /**
     * Holds one inflated section per ads entry. updateAds and refreshAdsViews add to it, and
     * onDestroyView empties it.
     */
    private LinearLayout sectionContainer;

    private NestedScrollView scrollView;

    /**
     * Whole smart-cart section, including its title. updateSmartCart hides it when the list total
     * is zero.
     */
    private View promoTicketSection;
    private RecyclerView promoTicketRecycler;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Its visibility also tells refreshListener that the full-screen first load is still running.
     */
    private AVLoadingIndicatorView loadingIndicator;
    private FloatingActionButton searchButton;

    /**
     * Created anew for each view in setupAreaList, unlike the HomeData adapters, and dropped in
     * onDestroyView.
     */
    private PromoBannerAdapter areaAdapter;
    private StringListAdapter menuAdapter;

    /**
     * RecyclerViews built for the ad sections, kept so that clearAdapters can detach each adapter.
     * It is null between clearAdapters and the next rebuild.
     */
    private ArrayList adapterList;
    /**
     * Activity-scoped CourseViewModel set in onActivityCreated. Its title value holds the
     * cooperation text, and it receives the course list from the index.
     */
    private CourseViewModel viewModel;

    /**
     * Turns raw banner touches into single taps for bannerGestureListener. Built once in onCreate.
     */
    private GestureDetector gestureDetector;
    /**
     * One lock shared by every tap handler on this screen. Each handler returns while it is set
     * and sets it before acting. Only onResume clears it, so a second tap is ignored until then.
     * Handlers that return on null data leave it set as well.
     */
    private boolean clickLocked;

    private TextView cooperationText;

    /**
     * Created with the Looper of the thread that constructs the fragment. Only autoScrollTask is
     * posted on it.
     */
    private final Handler handler = new Handler();

    /**
     * Replaced in each setupBannerPager call so that it points at the pager of the current view.
     */
    private BannerAutoScroll autoScrollTask;

    /**
     * Created once in onCreate and kept while views are recreated. Its adapters and their data outlive
     * any single view.
     */
    private HomeData homeData = null;

    /**
     * A null list hides the pager and leaves the adapter's old banners in place. An empty list
     * also hides the pager, but it still replaces the adapter contents. Auto scroll restarts only
     * for more than one banner. For example, 3 banners show the pager and restart the timer, while
     * 1 banner shows the pager without scrolling.
     */
    private void updateBanners(ArrayList banners)
    {
        Log.v(TAG, "bannerList = " + banners);
        if(banners == null){
            bannerPager.setVisibility(View.GONE);
            return;
        }

        if(banners.size() > 0){
            bannerPager.setVisibility(View.VISIBLE);
        } else{
            bannerPager.setVisibility(View.GONE);
        }

        homeData.bannerAdapter.setBanners(banners);
        if(banners.size() > 1){
            // Stopping first leaves at most one pending post. stopAutoScroll also removes any
            // other pending message on the handler.
            stopAutoScroll();
            startAutoScroll();
        }

    }

    private void updateCourses(ArrayList courseList)
    {
        // The course list goes to the shared view model rather than to an adapter in this
        // fragment.
        viewModel.loadCourses(courseList);
    }

    private void updateClassics(ArrayList classicList)
    {
        homeData.classicAdapter.setCourses(classicList);
    }

    /**
     * Rebuilds ad section views from adapters already held in HomeData, so a recreated view shows
     * the last loaded ads without a new request.
     */
    private void refreshAdsViews()
    {

        clearAdapters();

        adapterList = new ArrayList<>();

        RecyclerView adsRecycler;

        // releaseAdapters cleared the context and click listener in onDestroyView, so both are set
        // again before the adapter is bound.
        for (AdsAdapter adapter : (ArrayList<AdsAdapter>) homeData.adsAdapters){
            adapter.setContext(getActivity().getApplicationContext());
            adapter.setOnItemClickListener(linkListener);

            // Inflated without a parent; addView below attaches it to the container.
            View marketView = LayoutInflater.from(getActivity()).inflate(R.layout.list_section_recycler_title_layout, null);
            TextView titleText = marketView.findViewById(R.id.recycler_section_title);
            titleText.setText(adapter.getSectionTitle());

            // If the drawable is missing, the decoration keeps its default divider.
            Drawable divider = ContextCompat.getDrawable(getActivity(), R.drawable.recycler_divider);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL);
            if(divider != null){
                itemDecoration.setDrawable(divider);
            }

            // init recycler
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            adsRecycler = marketView.findViewById(R.id.item_recycler);
            adsRecycler.setLayoutManager(layoutManager);
            adsRecycler.addItemDecoration(itemDecoration);
            adsRecycler.setAdapter(adapter);

            // Recorded so that clearAdapters can later detach this adapter from the recycler.
            adapterList.add(adsRecycler);

            sectionContainer.addView(marketView);

        }
    }

    /**
     * 更新 ads 列表
     * */
    private void updateAds(ArrayList adsList)
    {
        // A null list leaves the current sections and adapters untouched. An empty list passes
        // through the clearing steps below, so it removes every section.
        if(adsList == null){
            return;
        }

        // The order is: detach old recyclers, strip the old adapters, remove the old views, then
        // build one section per Ads entry. For example, 3 entries leave 3 adapters in
        // HomeData.adsAdapters, 3 recyclers in adapterList and 3 views in the container.
        clearAdapters();

        adapterList = new ArrayList<>();

        // Empties adsAdapters so that a later refreshAdsViews rebuilds only this response's
        // sections.
        homeData.clearAdapterItems();

        sectionContainer.removeAllViews();

        RecyclerView adsRecycler;

        for(int i = 0 ; i < adsList.size() ; i++){
            Ads ads = (Ads) adsList.get(i);

            View marketView = LayoutInflater.from(getActivity()).inflate(R.layout.list_section_recycler_title_layout, null);
            TextView titleText = marketView.findViewById(R.id.recycler_section_title);
            String adsTitle = ads.getTitle();
            titleText.setText(adsTitle);

            Drawable divider = ContextCompat.getDrawable(getActivity(), R.drawable.recycler_divider);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL);
            if(divider != null){
                itemDecoration.setDrawable(divider);
            }

            // Each entry gets its own adapter. The title is stored in it so refreshAdsViews can
            // recreate the section header.
            AdsAdapter adapter = new AdsAdapter(getActivity().getApplicationContext());
            adapter.setSectionTitle(adsTitle);
            adapter.setOnItemClickListener(linkListener);
            adapter.setAds(ads);

            // init recycler
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            adsRecycler = marketView.findViewById(R.id.item_recycler);
            adsRecycler.setLayoutManager(layoutManager);
            adsRecycler.addItemDecoration(itemDecoration);
            adsRecycler.setAdapter(adapter);

            // Kept in HomeData so the section can be rebuilt after the view is recreated.
            homeData.adsAdapters.add(adapter);

            adapterList.add(adsRecycler);

            sectionContainer.addView(marketView);

        }
    }

    /**
     * These sale items feed promoTicketAdapter, which setupPromoCourses binds to the promo course
     * section.
     */
    private void updatePromoTickets(SaleItemList saleItemList)
    {
        homeData.promoTicketAdapter.setItems(saleItemList);
    }

    /**
     * A total of zero hides the section and keeps the adapter's previous items. Any other total
     * shows the section and replaces the items.
     */
    private void updateSmartCart(SaleItemList smartCartItemList)
    {
        if(smartCartItemList.getTotal() == 0){
            promoTicketSection.setVisibility(View.GONE);
        } else{

            promoTicketSection.setVisibility(View.VISIBLE);

            homeData.smartCartAdapter.setItems(smartCartItemList);

        }
    }

    /**
     * handle deep link string
     * */
    private void handleLink(String link)
    {
        // Null or empty links are ignored.
        if(link == null || link.isEmpty()) return;

        Uri uri = Uri.parse(link);
        // split drops trailing empty strings. For example, "a/courseInfo/123" gives three parts,
        // while "x/courseInfo/" gives only "x" and "courseInfo", so the type checked is "x".
        String[] splitLink = link.split("/");

        Log.v(TAG, "splitLink = " + Arrays.toString(splitLink));

        // The last two segments are read as type and id. For "a/courseInfo/123", the type is
        // "courseInfo" and the id is "123". A link without "/" yields one part and goes straight
        // to parseDeepLink.
        if(splitLink.length > 1){
            String linkType = splitLink[splitLink.length - 2];
            String id = splitLink[splitLink.length - 1];
            Log.v(TAG, "courseId = " + id);

            // Only the exact segment courseInfo opens a course detail with the last segment as its
            // id. Every other link goes to MainActivity's deep link parser as the full Uri.
            if( !linkType.isEmpty() && linkType.equals("courseInfo") ){
                MainActivity activity = (MainActivity) getActivity();
                activity.openCourseDetail(HomeFragment.this, id);
            } else{
                MainActivity activity = (MainActivity) getActivity();
                activity.parseDeepLink(uri);
            }

        }else{
            MainActivity activity = (MainActivity) getActivity();
            activity.parseDeepLink(uri);
        }

    }

    /**
     * Sends an asynchronous index request using the user session and the current language. It does
     * not show any progress itself: callers turn on either the loading indicator or the swipe
     * spinner, and each callback that finds a view turns both off.
     */
    private void fetchIndex()
    {

        ApiService.Companion apiClient = ApiService.Companion;

        apiClient.create(WelnenixUtility.getUserSession(getActivity()))
                 .getIndex(apiClient.getLanguage())
                 .enqueue(new ApiCallback(){
                     // Every callback checks getView() before touching views, because
                     // onDestroyView sets those fields to null.
                     @Override
                     public void onMaintain() {
                         Log.v(TAG, "onMaintain");
                         // After a detach there is nothing to update and no activity to use.
                         if(!isAdded()){
                             return;
                         }

                         if(getView() != null){
                             showLoading(false);
                             swipeRefresh.setRefreshing(false);
                         }

                         // Checked again before asking the activity for a fragment manager. A
                         // fresh transaction is handed to ApiService.clearStack.
                         FragmentActivity activity = getActivity();
                         if(activity == null){
                             return;
                         }

                         FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                         ApiService.Companion.clearStack(transaction);
                     }

                     @Override
                     public void onFailure(Call call, Throwable t) {

                         Log.e(TAG, "onResponseFail: " + t);
                         // Only UI feedback changes on failure, so the previously loaded content
                         // stays on screen.
                         if(!isAdded() || getView() == null){
                             return;
                         }

                         showLoading(false);
                         swipeRefresh.setRefreshing(false);

                         Toast.makeText(getActivity(), R.string.api_failure, Toast.LENGTH_SHORT).show();

                     }

                     @Override
                     public void onResponseSuccess(Call call, Response response) {

                         Log.v(TAG, "Response = " + response.body());
                         if(!isAdded() || getView() == null){
                             return;
                         }

                         showLoading(false);
                         swipeRefresh.setRefreshing(false);

                         // A missing body or inner response stops here, after the progress views
                         // are already hidden, and leaves the old content in place.
                         IndexResponse indexResponse = (IndexResponse) response.body();
                         if(indexResponse == null){
                             return;
                         }

                         IndexInternal index = indexResponse.getResponse();
                         if(index == null){
                             return;
                         }

                         // Each part of the index goes to its own update method, and each method
                         // decides how a null or empty part is shown.
                         ArrayList<Banner> bannerList = index.getBanner();
                         updateBanners(bannerList);

                         ArrayList<Ads> adsList = index.getAdsList();
                         updateAds(adsList);

                         ArrayList<WelnenixClassic> classicsList = index.getWelnenixClassicList();
                         updateClassics(classicsList);

                         SaleItemList saleItemList = index.getSmartCartItemList();
                         updateSmartCart(saleItemList);

                         ArrayList<Course> courseList = index.getCourseList();
                         updateCourses(courseList);

                         SaleItemList promoItemList = index.getSaleItemList();
                         updatePromoTickets(promoItemList);

                     }
                 });
    }

    /**
     * Returns the existing fragment while the weak reference still resolves, and a later arg is
     * then ignored. For example, newInstance("a") followed by newInstance("b") while the first
     * fragment is alive returns the fragment whose ARG is "a".
     */
    public static Fragment newInstance(String arg)
    {
        if(instance == null || instance.get() == null){
            Log.v(TAG, "createInstance");

            Fragment fragment = new HomeFragment();

            Bundle args = new Bundle();
            args.putString("ARG", arg);
            fragment.setArguments(args);

            instance = new WeakReference(fragment);
        }
        return (Fragment) instance.get();
    }

    /**
     * Creates a TicketSearchFragment from the reveal settings, category id and condition, and
     * shows it through MainActivity under the class name as tag. Callers pass 0 for plain and area
     * search and 1 for menu items 1 to 3.
     */
    private void openRevealSearch(RevealAnimationSetting settings, int categoryId, SearchCondition searchCondition)
    {
        MainActivity activity = (MainActivity) getActivity();
        String tag = TicketSearchFragment.class.getName();
        Fragment fragment = TicketSearchFragment.newInstanceWithCategoryCount(settings, categoryId, searchCondition);
        activity.showFragmentSimple(fragment, tag);
    }

    /**
     * Area taps go to areaClickListener, which maps the tapped position to a search area.
     */
    private void setupAreaList(View rootView)
    {
        areaAdapter = new PromoBannerAdapter();
        areaAdapter.setClickListener(areaClickListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        areaRecycler = rootView.findViewById(R.id.area_recycler);
        areaRecycler.setLayoutManager(layoutManager);
        areaRecycler.setAdapter(areaAdapter);

    }

    private void setupBannerPager(View rootView)
    {

        int screenWidth = WelnenixUtility.getScreenWidth(getActivity());
        int height;

        // tablets use the 1880 x 348 banner ratio, phones use half of the screen width
        if(WelnenixUtility.isTabletDevice(getActivity())){
            // For example, a 1200 pixel wide tablet gives 1200 / 1880 * 348 = 222.1, truncated to
            // 222. A 1080 pixel wide phone gives 540.
            height = (int) ((((double)screenWidth) / 1880.0) * 348.0);
        } else{
            height = screenWidth / 2;
        }

        Context context = getActivity().getApplicationContext();
        // The kept adapter lost its context in releaseAdapters, so it is set again for each new
        // view.
        homeData.bannerAdapter.setContext(context);

        LinearLayout.LayoutParams pagerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        bannerPager = rootView.findViewById(R.id.banners_pager);
        bannerPager.setLayoutParams(pagerParam);
        // Touches reach the gesture detector to detect taps. Page state changes pause auto scroll
        // while dragging and resume it afterwards.
        bannerPager.setOnTouchListener(bannerTouchListener);
        bannerPager.addOnPageChangeListener(bannerPageListener);
        bannerPager.setAdapter(homeData.bannerAdapter);

        // The kept adapter may already hold banners from an earlier view, so visibility follows
        // its getCount() value before any new response.
        if(homeData.bannerAdapter.getCount() > 0){
            bannerPager.setVisibility(View.VISIBLE);
        } else{
            bannerPager.setVisibility(View.GONE);
        }

        // A new task is needed for each view because it holds only a weak reference to this
        // particular pager.
        autoScrollTask = new BannerAutoScroll(bannerPager);
    }

    /**
     * Binds the kept classicAdapter, which holds WelnenixClassic items, inside the market section.
     * Taps go through promoCourseListener to onPromoCourseClicked.
     */
    private void setupCourseList(View rootView)
    {
        View marketView = rootView.findViewById(R.id.market_container);
        TextView titleText = marketView.findViewById(R.id.recycler_section_title);
        titleText.setText(R.string.home_market_title);

        Drawable divider = ContextCompat.getDrawable(getActivity(), R.drawable.recycler_divider);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL);
        if(divider != null){
            itemDecoration.setDrawable(divider);
        }

        Context context = getActivity().getApplicationContext();

        homeData.classicAdapter.setContext(context);
        homeData.classicAdapter.setOnItemClickListener(promoCourseListener);

        // init recycler
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        courseRecycler = marketView.findViewById(R.id.item_recycler);
        courseRecycler.addItemDecoration(itemDecoration);
        courseRecycler.setLayoutManager(layoutManager);
        courseRecycler.setAdapter(homeData.classicAdapter);

    }

    /**
     * menuClickListener switches on positions 0 to 4 in this same order, so reordering these
     * labels changes what each one opens.
     */
    private void setupMenu(View rootView)
    {
        String[] rawMenuItems = new String[]{
                getString(R.string.home_menu_item_search),
                getString(R.string.home_menu_item_promotion),
                getString(R.string.home_menu_item_early_bird),
                getString(R.string.home_menu_item_late_bird),
                getString(R.string.home_menu_item_booking_ticket)
        };
        ArrayList<String> menuItemList = new ArrayList<>(Arrays.asList(rawMenuItems));

        menuAdapter = new StringListAdapter();
        menuAdapter.setOnItemClickListener(menuClickListener);
        menuAdapter.setItems(menuItemList);

        // init recycler
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        menuRecycler = rootView.findViewById(R.id.menu_recycler);
        menuRecycler.setLayoutManager(layoutManager);
        menuRecycler.setAdapter(menuAdapter);

    }

    /**
     * Rebuilds ad sections only when HomeData already holds ad adapters from an earlier view. On
     * the first view, the sections come from updateAds.
     */
    private void setupAdsContainer(View rootView)
    {
        sectionContainer = rootView.findViewById(R.id.index_scroll_container);
        if(homeData.adsAdapters != null && homeData.adsAdapters.size() > 0){
            refreshAdsViews();
        }

    }

    /**
     * Binds promoTicketAdapter, the sale items from getSaleItemList, inside the promo course
     * section. Taps go through promoTicketClickListener to onPromoItemClicked.
     */
    private void setupPromoCourses(View rootView)
    {

        View marketView = rootView.findViewById(R.id.promo_course_container);
        TextView titleText = marketView.findViewById(R.id.recycler_section_title);
        titleText.setText(R.string.home_promo_courses_title);

        Drawable divider = ContextCompat.getDrawable(getActivity(), R.drawable.recycler_divider);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL);
        if(divider != null){
            itemDecoration.setDrawable(divider);
        }

        Context context = getActivity().getApplicationContext();

        homeData.promoTicketAdapter.setContext(context);
        homeData.promoTicketAdapter.setListener(promoTicketClickListener);

        // init recycler
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        promoCourseRecycler = marketView.findViewById(R.id.item_recycler);
        promoCourseRecycler.addItemDecoration(itemDecoration);
        promoCourseRecycler.setLayoutManager(layoutManager);
        promoCourseRecycler.setAdapter(homeData.promoTicketAdapter);

    }

    /**
     * Binds smartCartAdapter inside the smart-cart section, with the promotion menu label as its
     * title. Taps go through promoTicketListener to onPromoTicketClicked.
     */
    private void setupPromoTickets(View rootView)
    {

        promoTicketSection = rootView.findViewById(R.id.promo_ticket_container);
        TextView titleText = promoTicketSection.findViewById(R.id.recycler_section_title);
        titleText.setText(R.string.home_menu_item_promotion);

        Drawable divider = ContextCompat.getDrawable(getActivity(), R.drawable.recycler_divider);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL);
        if(divider != null){
            itemDecoration.setDrawable(divider);
        }

        Context context = getActivity().getApplicationContext();

        homeData.smartCartAdapter.setContext(context);
        homeData.smartCartAdapter.setListener(promoTicketListener);

        // init recycler
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        promoTicketRecycler = promoTicketSection.findViewById(R.id.item_recycler);
        promoTicketRecycler.addItemDecoration(itemDecoration);
        promoTicketRecycler.setLayoutManager(layoutManager);
        promoTicketRecycler.setAdapter(homeData.smartCartAdapter);

    }

    /**
     * Needs homeData, created in onCreate. The setup methods only attach its adapters and never create
     * them.
     */
    private void initViews(View rootView)
    {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(refreshListener);
        swipeRefresh.setColorSchemeResources(R.color.bookingSwipeColor1, R.color.bookingSwipeColor2,
                R.color.bookingSwipeColor3, R.color.bookingSwipeColor4);

        scrollView = rootView.findViewById(R.id.scroll_container);

        loadingIndicator = (AVLoadingIndicatorView) rootView.findViewById(R.id.home_indicator_view);
        loadingIndicator.setIndicator(new TextLoadingIndicator(getActivity()));

        searchButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
        searchButton.setOnClickListener(searchClickListener);

        cooperationText = (TextView) rootView.findViewById(R.id.cooperation_text);

        // onResume reads bannerPager's adapter and showLoading uses the scroll view and button, so
        // all of this must run in onViewCreated first.
        setupMenu(rootView);
        setupBannerPager(rootView);
        setupPromoTickets(rootView);
        setupAdsContainer(rootView);
        setupCourseList(rootView);
        setupPromoCourses(rootView);
        setupAreaList(rootView);
    }

    /**
     * Acts only for the fab id. Unlike the other tap handlers, this one does not consult
     * clickLocked.
     */
    private void onSearchClicked(View v)
    {

        int id = v.getId();

        if(id == R.id.fab){

            Application application = getActivity().getApplication();
            MixpanelUtility.trackAction(application, "Search Button Clicked");

            // The reveal starts from the tapped button inside the root view. The search opens with
            // category 0 and no condition.
            RevealAnimationSetting settings = WelnenixUtility.constructRevealSettings(getView(), v);
            openRevealSearch(settings, 0, null);

        }

    }

    /**
     * open link or a course detail page, when a market ads item has been clicked
     * @param link link string
     * @param courseId course object ID
     * */
    private void openLink(String link, String courseId)
    {
        Log.v(TAG, "link = " + link + " , courseId = " + courseId);
        // A non-null courseId takes priority over the link. ("x", "42") opens course 42, ("x",
        // null) parses "x" as a deep link, and a null link does nothing but leaves the lock set.
        if(clickLocked){
            return;
        }
        clickLocked = true;

        if(link != null){

            if(courseId != null){
                MainActivity activity = (MainActivity) getActivity();
                activity.openCourseDetail(HomeFragment.this, courseId);
            } else{
                Uri uri = Uri.parse(link);
                MainActivity activity = (MainActivity) getActivity();
                activity.parseDeepLink(uri);
            }

        }
    }

    /**
     * when a smart cart ticket has been clicked
     *
     * @param position adapter item view position clicked
     * */
    private void onPromoTicketClicked(int position)
    {

        // Reads the smart-cart item at the tapped position, records an analytics event through
        // MixpanelUtility, then opens the ticket detail.
        if(clickLocked){
            return;
        }
        clickLocked = true;

        SaleItem saleItem = homeData.smartCartAdapter.getItem(position);
        if(saleItem == null){
            return;
        }

        Application application = getActivity().getApplication();
        MixpanelUtility.trackPromotionTicketsClicked(application, saleItem);

        openTicketDetail(saleItem);

    }

    /**
     * when promo course has been clicked
     *
     * @param position adapter view item position clicked
     * */
    private void onPromoCourseClicked(int position)
    {

        // Maps the tapped position to a classic course, records its name as analytics data, and
        // opens the course detail by its id.
        if(clickLocked){
            return;
        }
        clickLocked = true;

        Log.v(TAG, "courseSelectListener: position = " + position);

        WelnenixClassic classicCourse = homeData.classicAdapter.getCourse(position);
        if(classicCourse == null){
            return;
        }

        Application application = getActivity().getApplication();
        MixpanelUtility.trackActionWithData(application, "Home Promotion Course Clicked", "course_name", classicCourse.getCourseName());

        MainActivity activity = (MainActivity) getActivity();
        activity.openCourseDetail(HomeFragment.this, classicCourse.getCourseId());

    }

    /**
     * when a promo ticket item has been clicked
     *
     * @param position adapter view item position clicked
     * */
    private void onPromoItemClicked(int position)
    {

        // Same flow as onPromoTicketClicked, but the item is read from promoTicketAdapter.
        if(clickLocked){
            return;
        }
        clickLocked = true;

        SaleItem saleItem = homeData.promoTicketAdapter.getItem(position);
        if(saleItem == null){
            return;
        }

        Application application = getActivity().getApplication();
        MixpanelUtility.trackPromotionTicketsClicked(application, saleItem);

        openTicketDetail(saleItem);

    }

    /**
     * open the news list for the given news id
     *
     * @param categoryId news object id
     * */
    private void openNews(String categoryId)
    {

        // Starts NewsListActivity with the id under ARG_NEWS_ID and a custom open animation. A
        // null id does nothing.
        if(categoryId == null){
            return;
        }

        Context context = getActivity();
        Intent intent = new Intent(context, NewsListActivity.class);
        intent.putExtra("ARG_NEWS_ID", categoryId);

        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.activity_open_in, R.anim.activity_open_not_move);
    }

    /**
     * open the ticket detail page
     *
     * @param item sale item object
     * */
    private void openTicketDetail(SaleItem item)
    {
        // The request code used here is matched in onActivityResult, which reloads the index when
        // the detail screen returns RESULT_OK.
        if(item == null){
            return;
        }

        Context context = getActivity();
        Intent intent = new Intent(context, TicketDetailActivity.class);
        intent.putExtra("ARG_SALE_ITEM", item);
        startActivityForResult(intent, 3990);

        getActivity().overridePendingTransition(R.anim.activity_open_in, R.anim.activity_open_not_move);
    }

    /**
     * Swaps the scroll content and the search button for the full-screen indicator. It is shown
     * only for the first load in onActivityCreated, and every fetch callback that finds a view
     * hides it again.
     */
    private void showLoading(boolean show)
    {
        if(show){
            scrollView.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            loadingIndicator.setVisibility(View.VISIBLE);
        } else{
            scrollView.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.GONE);
        }

    }

    private void startAutoScroll()
    {
        // A single post after 5000 ms. The run does not repost itself; the next post comes from
        // bannerPageListener when the pager settles back to idle after the page change.
        handler.postDelayed(autoScrollTask, 5000L);
    }

    private void stopAutoScroll()
    {
        handler.removeCallbacks(autoScrollTask);
        // The null token removes every pending callback and message on this handler, not only the
        // auto scroll task.
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Called by the title observer and by onActivityCreated. It skips the update when the text
     * view was never found or the value is null.
     */
    private void showCooperationCourses(StringBuffer cooperationCourses)
    {
        Log.v(TAG, "updateCooperationCourses: cooperationCourses = " + cooperationCourses);
        if(cooperationText != null && cooperationCourses != null){
            cooperationText.setText(cooperationCourses);
        }
    }

    /**
     * Detaches each ad recycler's adapter so the kept AdsAdapter objects no longer sit in old
     * recyclers. It is harmless when the list is already null, and the list is always null
     * afterwards.
     */
    private void clearAdapters()
    {

        if(adapterList != null){
            for(RecyclerView recyclerView : (ArrayList<RecyclerView>)adapterList){
                recyclerView.setAdapter(null);
            }
            adapterList.clear();
        }

        adapterList = null;

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.v(TAG, "onCreate");
        // Built once per fragment object with the activity as context.
        gestureDetector = new GestureDetector(getActivity(), bannerGestureListener);

        // Kept across onCreate calls while the fragment object lives, so loaded data survives view
        // recreation.
        if(homeData == null){
            homeData = new HomeData(getActivity().getApplicationContext());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated without being attached; all wiring happens in onViewCreated.
        return inflater.inflate(R.layout.index_home_layout, container, false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        Log.v(TAG, "onDestroyView");

        // The per-view adapters for the menu and the area list are dropped completely. The
        // HomeData adapters are only detached here and later stripped of context and listeners, so
        // they can be bound again.
        if(menuRecycler != null){
            menuRecycler.setAdapter(null);
            menuRecycler = null;
            menuAdapter.setOnItemClickListener(null);
            menuAdapter.setItems(null);
            menuAdapter = null;
        }

        if(areaRecycler != null){
            areaRecycler.setAdapter(null);
            areaRecycler = null;
            areaAdapter.setClickListener(null);
            areaAdapter = null;
        }

        if(promoTicketSection != null){
            promoTicketSection = null;
        }

        if(promoTicketRecycler != null){
            promoTicketRecycler.setAdapter(null);
            promoTicketRecycler = null;
        }

        if(promoCourseRecycler != null){
            promoCourseRecycler.setAdapter(null);
            promoCourseRecycler = null;
        }

        if(courseRecycler != null){
            courseRecycler.setAdapter(null);
            courseRecycler = null;
        }

        if(bannerPager != null){
            bannerPager.clearOnPageChangeListeners();
            bannerPager.setOnTouchListener(null);
            bannerPager.setAdapter(null);
            bannerPager = null;
        }

        clearAdapters();

        if(sectionContainer != null){
            sectionContainer.removeAllViews();
        }
        sectionContainer = null;

        // Runs after clearAdapters, so the ads adapters are already out of their recyclers when
        // they lose their context.
        homeData.releaseAdapters();

        if(loadingIndicator != null){
            loadingIndicator.getIndicator().setCallback(null);
            ((TextLoadingIndicator)loadingIndicator.getIndicator()).setContext(null);
        }
        loadingIndicator = null;

        // These two are used without a null check, so this relies on initViews having run for this
        // view.
        searchButton.setOnClickListener(null);
        searchButton = null;

        swipeRefresh.setOnRefreshListener(null);
        swipeRefresh = null;

    }

    @Override
    public void onPause()
    {
        super.onPause();

        // No page changes are posted while the screen is paused.
        stopAutoScroll();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Clearing the lock here lets one tap through again each time the screen comes back.
        clickLocked = false;

        // Assumes the pager was set up in onViewCreated. Auto scroll resumes only when there are
        // at least 2 banners.
        if(bannerPager.getAdapter().getCount() > 1){
            startAutoScroll();
        }

        // Every pass here reloads the index, in addition to the first load in onActivityCreated.
        swipeRefresh.setRefreshing(true);
        fetchIndex();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Log.v(TAG, "onViewCreated");

        // Runs before onActivityCreated, so showLoading can find its views there.
        initViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Log.v(TAG, "onActivityCreated");

        // The view model is scoped to the activity, so its title survives recreation of this
        // fragment's view. The observer is tied to the activity's lifecycle.
        ViewModelProvider provider = ViewModelProviders.of(getActivity());
        viewModel = (CourseViewModel) provider.get(CourseViewModel.class);
        viewModel.getTitle().observe(getActivity(), object -> showCooperationCourses((StringBuffer) object));

        StringBuffer cooperationCourses = (StringBuffer) viewModel.getTitle().getValue();
        // A null title means nothing has been loaded yet, so the full-screen indicator is shown
        // and a fetch is started. Otherwise the cached text appears at once and onResume fetches
        // fresh data.
        if(cooperationCourses == null){
            showLoading(true);
            fetchIndex();
        } else{
            showCooperationCourses(cooperationCourses);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        Log.v(TAG, "requestCode = " + requestCode + " , resultCode = " + resultCode);

        // Either request code with RESULT_OK reloads the index behind the swipe spinner. Any other
        // result is ignored.
        if(requestCode == 3990 && resultCode == Activity.RESULT_OK){

            swipeRefresh.setRefreshing(true);
            fetchIndex();

        } else if(requestCode == 3991 && resultCode == Activity.RESULT_OK){

            swipeRefresh.setRefreshing(true);
            fetchIndex();

        }

    }

    private final View.OnClickListener searchClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            onSearchClicked(v);

        }
    };

    private final View.OnTouchListener bannerTouchListener = new View.OnTouchListener()
    {
        // Returns whatever the detector returns. Because the tap handler returns the default
        // false, the pager still handles every event itself and swiping keeps working.
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {

            // let the gesture detector detect banner taps
            return gestureDetector.onTouchEvent(event);
        }
    };

    private final GestureDetector.SimpleOnGestureListener bannerGestureListener = new GestureDetector.SimpleOnGestureListener()
    {
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {

            // While locked, the tap is passed on without any action.
            if(clickLocked){

                return super.onSingleTapUp(e);
            }

            clickLocked = true;

            // The current page is the banner that was tapped.
            int position = bannerPager.getCurrentItem();
            Log.v(TAG, "position = " + position);

            Banner banner = homeData.bannerAdapter.getBanner(position);
            Application application = getActivity().getApplication();
            MixpanelUtility.trackBannerClicked(application, banner);

            // mobileLink selects the route. When it is null or empty, the plain link goes to
            // handleLink instead.
            String mobileLink = banner.getMobileLink();
            String bannerLink = banner.getLink();
            Log.v(TAG, "mobileLink = " + mobileLink + " , banner link = " + bannerLink);

            if(mobileLink != null && !mobileLink.isEmpty()){

                // Exact values are checked before prefixes. "APP_COURSEINFO_" on its own selects
                // the member center tab, while "APP_COURSEINFO_abc" falls to the default branch
                // and opens course abc.
                switch (mobileLink){
                    // open web page
                    case "WEB":

                        handleLink(bannerLink);
                        break;

                    // switch to the member center page
                    case "APP_COURSEINFO_":

                        // Obtained from the activity's ViewModelProvider and told to select
                        // MainTab.MemberCenter.
                        RegisterSuccessFragment fragment = (RegisterSuccessFragment) ViewModelProviders.of(getActivity()).get(RegisterSuccessFragment.class);
                        fragment.selectPage(MainTab.MemberCenter);

                        break;

                    // open ticket search page
                    case "APP_TICKETLIST_ALL":

                        RevealAnimationSetting settings = WelnenixUtility.constructRevealSettings(getView(), bannerPager);
                        openRevealSearch(settings, 0, null);

                        break;

                    default:

                        // the prefix of the mobile link tells which page the object id belongs to
                        if(mobileLink.startsWith("APP_TICKETINFO_")){

                            // The id is whatever follows the prefix. "APP_TICKETINFO_xyz" gives
                            // "xyz", which is passed to MainActivity.openTicketDetail.
                            String ticketObjectId = mobileLink.substring("APP_TICKETINFO_".length());
                            Log.v(TAG, "ticketObjectId = " + ticketObjectId);

                            MainActivity activity = (MainActivity) getActivity();
                            activity.openTicketDetail(HomeFragment.this, ticketObjectId);

                        } else if(mobileLink.startsWith("APP_COURSEINFO_")){

                            String courseObjectId = mobileLink.substring("APP_COURSEINFO_".length());
                            Log.v(TAG, "courseObjectId = " + courseObjectId);

                            MainActivity activity = (MainActivity) getActivity();
                            activity.openCourseDetail(HomeFragment.this, courseObjectId);

                        } else if(mobileLink.startsWith("APP_NEWSINFO_")){

                            // A value that matches no case and no prefix does nothing, and the
                            // lock stays set.
                            String newsObjectId = mobileLink.substring("APP_NEWSINFO_".length());
                            Log.v(TAG, "newsObjectId = " + newsObjectId);

                            openNews(newsObjectId);

                        }

                        break;
                }

            } else{

                handleLink(bannerLink);
            }

            return super.onSingleTapUp(e);
        }
    };


    private final ViewPager.OnPageChangeListener bannerPageListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
            // Dragging cancels the pending post. Returning to idle posts a fresh 5 second timer,
            // so the timer restarts after each manual swipe and after each automatic step.
            if(state == ViewPager.SCROLL_STATE_DRAGGING){
                stopAutoScroll();
            }

            if(state == ViewPager.SCROLL_STATE_IDLE){

                int bannersCount = bannerPager.getAdapter().getCount();
                if(bannersCount > 1){
                    startAutoScroll();
                }

            }
        }

        @Override
        public void onPageSelected(int position) {

        }
    };

    /**
     * A static class with a weak reference, so a pending post holds neither the fragment nor the
     * pager alive.
     */
    private static class BannerAutoScroll implements Runnable
    {

        final WeakReference pagerRef;

        BannerAutoScroll(ViewPager pager)
        {
            pagerRef = new WeakReference(pager);
        }

        @Override
        public void run()
        {
            ViewPager pager = (ViewPager) pagerRef.get();

            // Does nothing when the pager is gone or its adapter was removed in onDestroyView.
            if(pager == null || pager.getAdapter() == null){
                return;
            }

            int bannersCount = pager.getAdapter().getCount();
            if(bannersCount <= 1){
                return;
            }

            int currentPosition = pager.getCurrentItem();

            // Wraps from the last page to the first. With 3 banners, page 2 goes to 0 and page 0
            // goes to 1.
            if(currentPosition >= bannersCount - 1){
                currentPosition = 0;
            } else{
                currentPosition++;
            }

            pager.setCurrentItem(currentPosition);

        }
    }

    private final StringListAdapter.StringViewHolder.OnItemClickListener menuClickListener = new StringListAdapter.StringViewHolder.OnItemClickListener()
    {
        @Override
        public void onItemClick(int position)
        {
            if(clickLocked){
                return;
            }
            clickLocked = true;

            // Every option searches with the tapped label as its category name, except position 4,
            // which ignores the condition.
            RevealAnimationSetting settings = WelnenixUtility.constructRevealSettings(getView(), menuRecycler);
            SearchCondition condition = new SearchCondition();
            String title =  menuAdapter.getItem(position);
            condition.setCategoryName(title);

            // Position 0 is a plain search with category 0. Position 1 adds a single include
            // label, position 2 sets the early bird category, and position 3 sets a type; all
            // three use category 1. Position 4 opens a web page fragment through
            // WelnenixStoreActivity.
            switch (position){
                case 0:

                    // 搜尋
                    openRevealSearch(settings, 0, condition);
                    break;
                case 1:

                    // 活動
                    ArrayList<String> smartCategory = new ArrayList<>();
                    smartCategory.add("smartCart");
                    condition.setIncludeLabel(smartCategory);
                    openRevealSearch(settings, 1, condition);
                    break;
                case 2:

                    // 早鳥
                    condition.setEarlyBirdCategory();
                    openRevealSearch(settings, 1, condition);
                    break;
                case 3:

                    // 晚鳥
                    condition.setType("latebird");
                    openRevealSearch(settings, 1, condition);
                    break;
                case 4:

                    // 需求表單
                    WebPageFragment f = WebPageFragment.newInstance(getString(R.string.home_menu_item_booking_ticket), "https://tickets.shop.example/home/requirementForm");
                    WelnenixStoreActivity activity = (WelnenixStoreActivity) getActivity();
                    activity.showFragment(f, "https://tickets.shop.example/home/requirementForm", "back");
                    break;
            }

            // The analytics event is sent after the switch for any position, with the page name
            // MixpanelUtility derives from that position.
            Application application = getActivity().getApplication();
            MixpanelUtility.trackActionWithData(application, "Home Menu Clicked", "menu_name", MixpanelUtility.getSearchFromPageName(position));
        }
    };

    private final AdsAdapter.AdsViewHolder.OnAdItemClickListener linkListener = new AdsAdapter.AdsViewHolder.OnAdItemClickListener()
    {
        @Override
        public void onItemClick(String link, String courseId)
        {
            // Ad item taps pass both the link and the course id, and openLink decides between
            // course detail and deep link.
            openLink(link, courseId);
        }
    };

    private final SaleItemAdapter.SaleItemViewHolder.OnSaleItemClickListener promoTicketListener = new SaleItemAdapter.SaleItemViewHolder.OnSaleItemClickListener()
    {
        @Override
        public void onItemClick(int position)
        {
            onPromoTicketClicked(position);
        }
    };

    private final ClassicCourseAdapter.CourseViewHolder.OnItemClickListener promoCourseListener = new ClassicCourseAdapter.CourseViewHolder.OnItemClickListener()
    {
        @Override
        public void onItemClick(int position)
        {
            onPromoCourseClicked(position);
        }
    };

    private final SaleItemAdapter.SaleItemViewHolder.OnSaleItemClickListener promoTicketClickListener = new SaleItemAdapter.SaleItemViewHolder.OnSaleItemClickListener()
    {
        @Override
        public void onItemClick(int position)
        {
            onPromoItemClicked(position);
        }
    };

    private final PromoBannerAdapter.PromoViewHolder.OnPromoActionListener areaClickListener = new PromoBannerAdapter.PromoViewHolder.OnPromoActionListener()
    {
        @Override
        public void onAction(int position)
        {
            if(clickLocked){
                return;
            }
            clickLocked = true;

            SearchCondition searchCondition = new SearchCondition();

            // Positions 0 to 3 set one fixed area name each. Position 4 shows a toast and returns
            // before tracking and search, leaving the lock set. Any higher position searches with
            // no area set.
            switch (position){
                case 0:

                    searchCondition.setSelectedArea("北部");
                    break;

                case 1:

                    searchCondition.setSelectedArea("中部");
                    break;

                case 2:

                    searchCondition.setSelectedArea("南部");
                    break;

                case 3:

                    searchCondition.setSelectedArea("東部");
                    break;

                case 4:

                    Toast.makeText(getActivity(), R.string.booking_time_end_msg, Toast.LENGTH_SHORT).show();
                    return;
            }

            Application application = getActivity().getApplication();
            MixpanelUtility.trackActionWithData(application, "Search From Area Clicked", "area", searchCondition.getSelectedArea());

            RevealAnimationSetting settings = WelnenixUtility.constructRevealSettings(getView(), areaRecycler);
            openRevealSearch(settings, 0, searchCondition);

        }
    };

    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {

            // A pull while the first full-screen load is in flight starts no second request. The
            // spinner started by the pull is stopped by that load's callback.
            if(!isAdded()){
                return;
            }

            if(loadingIndicator.getVisibility() == View.VISIBLE){
                return;
            }

            fetchIndex();
        }
    };

    /**
     * Created once per fragment object. The adapters are built with the application context and
     * keep their items across views, while each view resets their contexts and listeners.
     */
    private class HomeData
    {
        /**
         * One AdsAdapter per ads section, in response order, filled by updateAds.
         */
        ArrayList adsAdapters;
        BannerPagerAdapter bannerAdapter;
        SaleItemAdapter smartCartAdapter;
        ClassicCourseAdapter classicAdapter;
        SaleItemAdapter promoTicketAdapter;
        final HashMap cache;

        HomeData(Context context)
        {

            adsAdapters = new ArrayList<>();
            bannerAdapter = new BannerPagerAdapter(context);
            smartCartAdapter = new SaleItemAdapter(context);
            classicAdapter = new ClassicCourseAdapter(context);
            promoTicketAdapter = new SaleItemAdapter(context);

            cache = new HashMap();
        }

        /**
         * Strips listeners and context from every kept adapter but keeps their items, so the next
         * view can show the same data after its setup methods reattach them. bannerAdapter has
         * only its context cleared.
         */
        void releaseAdapters()
        {

            for(AdsAdapter adapter : (ArrayList<AdsAdapter>)adsAdapters){
                Log.v(TAG, "clear marketAdapter");
                adapter.setOnItemClickListener(null);
                adapter.setContext(null);

            }

            bannerAdapter.setContext(null);

            smartCartAdapter.setListener(null);
            smartCartAdapter.setContext(null);

            classicAdapter.setOnItemClickListener(null);
            classicAdapter.setContext(null);

            promoTicketAdapter.setListener(null);
            promoTicketAdapter.setContext(null);
        }

        /**
         * Drops each ads adapter's data, listener and context, then forgets the adapters.
         * updateAds calls it before building new ones.
         */
        void clearAdapterItems()
        {
            for(AdsAdapter adapter : (ArrayList<AdsAdapter>)adsAdapters){

                adapter.setAds(null);
                adapter.setOnItemClickListener(null);
                adapter.setContext(null);

            }

            adsAdapters.clear();

        }
    }


}
