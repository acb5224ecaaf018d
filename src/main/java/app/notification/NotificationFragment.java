/*
 * Shows the signed-in user's notifications on two swipeable pages with matching tabs: a news page
 * fed by SYSTEM and NEWS items and a message page fed by PUSH items. onViewCreated sets the
 * toolbar title and builds the pager, then loadNotifications fetches the list and splits the items
 * between the two NotificationListView pages held by NewsPagerAdapter. Tapping an item goes
 * through itemListener, which opens its target via handleTargetType. For an unread item it also
 * marks the item read locally and sends that to the server, with the reply handled by
 * notificationCallback. The pagerAdapter, viewPager, tabLayout and loadingIndicator fields are
 * assigned in setupViewPager and used by every later step.
 */
package app.notification;

import app.resources.MainTab;

import app.register.RegisterSuccessFragment;

import api.request.NotificationReadRequest;

import app.booking.ConfirmDialog;
import app.booking.NotificationListView;
import app.booking.TextLoadingIndicator;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.wang.avi.AVLoadingIndicatorView;

import app.order.action.TicketViewModel2;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.Notification;
import welnenix.com.tw.golfacestore.api.response.NotificationInternal;
import welnenix.com.tw.golfacestore.api.response.NotificationResponse;
import welnenix.com.tw.golfacestore.ui.more.NewsListActivity;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import api.callback.ApiCallback;

import retrofit2.Call;
import retrofit2.Response;

public class NotificationFragment extends Fragment {

    private static final String TAG = "NotificationFragment";
    /**
     * Holds the one fragment that newInstance hands out. It is a weak reference, so once nothing
     * else holds the fragment it can be collected, and the next call builds a new one.
     */
    private static WeakReference<Fragment> instanceRef = null;

    public NotificationFragment() { }

    /**
     * Returns the live instance if there is one. The data passed in is stored under "ARG" only
     * when a new fragment is created; when a live instance already exists, the argument is
     * ignored.
     */
    public static Fragment newInstance(final String data) {

        if (instanceRef == null || instanceRef.get() == null) {
            Log.v(TAG, "createInstance");

            Fragment fragment = new NotificationFragment();

            Bundle args = new Bundle();
            args.putString("ARG", data);
            fragment.setArguments(args);

            instanceRef = new WeakReference<>(fragment);
        }

        return instanceRef.get();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbar(view);
        setupViewPager(view);

        // Load data
        loadNotifications();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the adapter and the tab wiring from the views being destroyed. On the next
        // onViewCreated, setupViewPager builds a fresh adapter and fresh pages.
        viewPager.setAdapter(null);
        tabLayout.setupWithViewPager(null);
    }

    // When single item is selected

    public final NotificationAdapter.ItemSelectedListener itemListener = new NotificationAdapter.ItemSelectedListener () {

        // Handles news-page taps. The target always opens. An unread item is then flagged read,
        // its icon row at the given position is refreshed, and the read mark is sent to the
        // server; an already read item makes no request.
        @Override
        public void onNewsItemSelected(int position, final Notification info) {
            Log.v(TAG, "onNewsItemSelected " + position);

            // Open the notification's target
            handleTargetType(info);

            // Update data source
            if (!info.isRead()) {
                // The flag is set first so the item passed to updateItem already carries the read
                // state.
                info.setRead(true);
                pagerAdapter.newsList.updateItem(position,
                        NotificationAdapter.NotificationViewHolder.ICON, info);

                // Send to cloud
                ApiService.Companion factory = ApiService.Companion;
                // The request carries the current session. Its reply goes to notificationCallback,
                // which acts only on an unauthorized answer.
                factory.create(WelnenixUtility.getUserSession(getActivity()))
                        .markNotificationRead(NotificationReadRequest.Companion.toRequestBody(info.getNotificationId()))
                        .enqueue(notificationCallback);
            }
        }

        // Handles message-page taps the same way as news taps, except that when isConfirmed is
        // true the target is not opened and only the read state is updated.
        @Override
        public void onMessageItemSelected(int position, final Notification info, boolean isConfirmed) {
            Log.v(TAG, "onMessageItemSelected " + position);

            // Open the notification's target
            if (!isConfirmed) {
                handleTargetType(info);
            }

            // Update data source
            if (!info.isRead()) {
                info.setRead(true);
                // Uses messageList rather than newsList, so position refers to a row on the
                // message page.
                pagerAdapter.messageList.updateItem(position,
                        NotificationAdapter.NotificationViewHolder.ICON, info);

                // Send to cloud
                ApiService.Companion factory = ApiService.Companion;
                factory.create(WelnenixUtility.getUserSession(getActivity()))
                        .markNotificationRead(NotificationReadRequest.Companion.toRequestBody(info.getNotificationId()))
                        .enqueue(notificationCallback);
            }
        }
    };

    private NewsPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AVLoadingIndicatorView loadingIndicator;

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        TextView titleView = toolbar.findViewById(R.id.toolbarTitle);
        titleView.setText(R.string.app_title_news);
    }

    /**
     * Only onTabSelected reacts, moving the pager to the tab's position; the other two do nothing.
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) { }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) { }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int item = tab.getPosition();
            viewPager.setCurrentItem(item);
        }
    };

    /**
     * Must run before loadNotifications, which uses the loadingIndicator and viewPager assigned
     * here. The adapter gets its listeners before it is attached, and setupWithViewPager creates
     * one tab per adapter page.
     */
    private void setupViewPager(View view) {
        String[] titles = {getString(R.string.select_reservation_notift),
                getString(R.string.select_reservation_news_update)};

        pagerAdapter = new NewsPagerAdapter();
        pagerAdapter.setItemListener(itemListener);
        pagerAdapter.setDataListener(dataChangedListener);

        viewPager = view.findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = view.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // The tab count follows the adapter's fixed count of 2, which matches the two entries in
        // titles, so titles[i] stays in range.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabItem = tabLayout.getTabAt(i);
            tabItem.setText(titles[i]);
        }

        // Keep the tabs in sync with page swipes
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // The indicator is shown here; loadNotifications then decides whether it stays visible.
        loadingIndicator = view.findViewById(R.id.loadingIndicator);
        loadingIndicator.setIndicator(new TextLoadingIndicator(getActivity()));
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Without a login, no request is made and the pager is shown at once with empty pages.
     * Otherwise the pager is hidden behind the indicator until one of the callbacks below runs.
     */
    private void loadNotifications() {
        // Load notification only when login state
        if (!WelnenixUtility.isLoginWelnenix(getActivity())) {
            loadingIndicator.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            return;
        }

        // Start loading data
        loadingIndicator.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);

        String session = WelnenixUtility.getUserSession(getActivity());
        ApiService.Companion factory = ApiService.Companion;
        Call<NotificationResponse> call = factory.create(session)
                .getNotificationList(factory.getLanguage());

        call.enqueue(new ApiCallback() {
            @Override
            public void onUnauthorized() {
                loadingIndicator.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);

                // The activity may be gone by the time the reply arrives. In that case the login
                // prompt is skipped, but the views above have already been reset.
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                ApiService.Companion.showLoginPrompt(transaction);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                loadingIndicator.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponseSuccess(Call call, Response response) {

                // When isAdded() is false nothing is touched, not even the loading indicator.
                if (!isAdded()) {
                    return;
                }

                loadingIndicator.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);

                NotificationResponse body = (NotificationResponse) response.body();
                // The body, its response wrapper and its list may each be null; any null ends the
                // handling here and leaves both pages as they were.
                if (body == null) {
                    return;
                }

                NotificationInternal internal = body.getResponse();
                if (internal == null) { return; }

                // Filter list
                ArrayList<Notification> notifiList = internal.getList();
                if (notifiList == null) { return; }

                ArrayList<Notification> newsList = new ArrayList<>();
                ArrayList<Notification> messageList = new ArrayList<>();

                // Items are split by getType: SYSTEM and NEWS go to the news page, PUSH goes to
                // the message page, and any other type is dropped. For example, types NEWS, PUSH,
                // SYSTEM and OTHER give a news list of two and a message list of one. A null type
                // throws, because a switch on a String dereferences it.
                for (Notification data : notifiList) {
                    switch (data.getType()) {
                        case "SYSTEM":
                        case "NEWS":
                            newsList.add(data);
                            break;
                        case "PUSH":
                            messageList.add(data);
                            break;
                    }
                }

                // Update data source
                pagerAdapter.setNotifications(NotificationAdapter.NotificationItemListener.NEWS, newsList);
                // Every successful load hands both pages a list, which may be empty.
                pagerAdapter.setNotifications(NotificationAdapter.NotificationItemListener.MESSAGE, messageList);
            }
        });
    }

    /**
     * Opens what the notification points at, chosen by getTargetType. NEWS starts NewsListActivity
     * with the target id. LINK opens the target id as a web address if it is non-empty. ORDER
     * switches the main tab to purchase records and asks TicketViewModel2 to open that ticket.
     * MESSAGE shows the message text in a confirm dialog. Any other type does nothing, and a null
     * type throws in the switch.
     */
    private void handleTargetType(Notification info) {

        // Notification target type: NEWS, LINK, ORDER, MESSAGE
        String targetType = info.getTargetType();

        switch (targetType) {
            case "NEWS":

                Intent newsDetailIntent = new Intent(getActivity(), NewsListActivity.class);
                newsDetailIntent.putExtra("ARG_NEWS_ID", info.getTargetId());
                newsDetailIntent.putExtra("ARG_ANIM", R.anim.slide_from_right);
                startActivity(newsDetailIntent);

                // Activity animation for new activity
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.scale_out);
                break;

            case "LINK":

                String url = info.getTargetId();
                if (url != null && !url.isEmpty()) {
                    WelnenixUtility.openWebsite(getActivity(), url);
                }
                break;

            // Both objects come from the activity-scoped ViewModelProviders store, so every screen
            // sharing this activity sees the page change and the ticket request.
            case "ORDER":
                ((RegisterSuccessFragment)ViewModelProviders.of(getActivity()).get(RegisterSuccessFragment.class)).selectPage(MainTab.PurchaseRecord);
                ((TicketViewModel2)ViewModelProviders.of(getActivity()).get(TicketViewModel2.class)).openTicket(info.getTargetId());
                break;

            case "MESSAGE":
                ConfirmDialog dialog = ConfirmDialog.create(getActivity());
                dialog.setMessage(info.getMessage());
                dialog.setPositiveText(getString(R.string.news_title_confirm));
                // The positive button only closes the dialog; dismissDialog ignores the clicked
                // view.
                dialog.setPositiveListener(v -> dismissDialog(dialog, v));
                dialog.show();
                break;
        }
    }

    private static void dismissDialog(ConfirmDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Passed to both pages through setDataListener, but it does nothing with the change reports.
     */
    private final NotificationListView.DataChangedListener dataChangedListener = new NotificationListView.DataChangedListener() {
        @Override
        public void onDataChanged(int what, int size) { }
    };

    /**
     * Receives the replies to mark-read requests. Only an unauthorized reply does anything: it
     * resets the views and, while an activity is attached, shows the login prompt. Failures and
     * successes are ignored, so the local read flag stays set either way.
     */
    private final ApiCallback notificationCallback = new ApiCallback() {
        @Override
        public void onUnauthorized() {
            loadingIndicator.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);

            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            ApiService.Companion.showLoginPrompt(transaction);
        }

        @Override
        public void onFailure(final Call call, Throwable t) { }

        @Override
        public void onResponseSuccess(final Call call, final Response response) { }
    };

    /**
     * Serves the two list views built once in the constructor as page 0 (news) and page 1
     * (messages). The same view objects are added and removed as the pager instantiates and
     * destroys pages. isViewFromObject matches by identity because each page's key is the view
     * itself.
     */
    private class NewsPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        private final NotificationListView newsList;
        private final NotificationListView messageList;

        /**
         * Uses getActivity(), so it must be built while the fragment has an activity, as setupViewPager
         * does.
         */
        NewsPagerAdapter() {
            newsList = new NotificationListView(getActivity(), NotificationAdapter.NotificationItemListener.NEWS, 0);
            messageList = new NotificationListView(getActivity(), NotificationAdapter.NotificationItemListener.MESSAGE, 1);
        }

        @Override
        public int getCount() {
            // Fixed 2 pages
            return 2;
        }

        /**
         * Any value other than NEWS goes to the message page.
         */
        public void setNotifications(NotificationAdapter.NotificationItemListener which,
                                     ArrayList<Notification> data) {

            if (which == NotificationAdapter.NotificationItemListener.NEWS) {
                newsList.setDataSource(data);
            }
            else {
                messageList.setDataSource(data);
            }
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            // Any position other than 0 yields the message page. An addView error, such as the
            // view still having a parent, is printed, and the view is returned anyway.
            if (position == 0) {
                try {
                    container.addView(newsList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return newsList;
            }
            else {
                try {
                    container.addView(messageList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return messageList;
            }
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((NotificationListView)object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        /**
         * Both pages receive the same listener instance.
         */
        public void setDataListener(NotificationListView.DataChangedListener listener) {
            newsList.setDataChangedListener(listener);
            messageList.setDataChangedListener(listener);
        }

        public void setItemListener(NotificationAdapter.ItemSelectedListener listener) {
            newsList.setItemSelectedListener(listener);
            messageList.setItemSelectedListener(listener);
        }
    }
}
