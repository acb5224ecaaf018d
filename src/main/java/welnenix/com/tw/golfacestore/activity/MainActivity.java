/*
 * Hosts the bottom-navigation shell that swaps one fragment at a time into R.id.content. It also
 * routes deep links, intent extras, push "open_page" values and EventBus actions to a tab, a
 * member-center sub page or a detail activity. Every tab switch goes through selectBottomTab or
 * selectTabForPage, which set the selected item and so fire navigationListener, the only place
 * that maps a tab to a fragment. currentFragment carries a ticket-search fragment across tab
 * switches. The two dialog fields are created once and then reused. A SharedPreferences flag
 * decides whether the first-login promotion appears.
 */
package welnenix.com.tw.golfacestore.activity;

import app.register.RegisterSuccessFragment;

import app.login.PhoneVerificationFragment;
import app.login.ProfileEditFragment;
import app.login.VerificationCodeFragment;

import app.course.CourseViewModel;
import app.course.HomeFragment;
import app.course.TicketSearchFragment;

import app.membercenter.CardListFragment;
import app.membercenter.CouponEventFragment;
import app.membercenter.CouponTabsFragment;
import app.membercenter.MemberCenterFragment;
import app.membercenter.MemberCenterPage;
import app.membercenter.MemberCenterViewModel;
import app.membercenter.ReferFragment;

import app.fragments.MoreFragment;
import app.fragments.PolicyFragment;
import app.fragments.ThanksFragment;
import app.fragments.WebPageFragment;

import app.notification.NotificationFragment;

import app.order.action.OrderRecordFragment;
import app.order.action.OrderListFragment;

import app.resources.MainTab;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import welnenix.com.tw.golfacestore.WelnenixStoreApp;
import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.service.WelnenixService;
import welnenix.com.tw.golfacestore.ui.course_detail.CourseDetailActivity;
import welnenix.com.tw.golfacestore.ui.ticket_detail.TicketDetailActivity;
import welnenix.com.tw.golfacestore.utility.EventBusAction;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;
import welnenix.com.tw.golfacestore.utility.MixpanelUtility;
import welnenix.com.tw.golfacestore.utility.SearchCondition;
import welnenix.com.tw.golfacestore.utility.fb.AnalyticsUtility;

public class MainActivity extends WelnenixStoreActivity {
    private static final String logTag = MainActivity.class.getName();

    private BottomNavigationView bottomNavigation;

    /**
     * Set only by serviceConnection when a bind delivers the service's LocalBinder; it stays null
     * until then.
     */
    private WelnenixService welnenixService;

    /**
     * Its page LiveData is observed in onCreate, and each emitted MainTab switches the bottom tab
     * through selectTabForPage.
     */
    private RegisterSuccessFragment tabViewModel;
    /**
     * Carries the member-center badge count and the member-center sub page that deep links ask
     * for.
     */
    private MemberCenterViewModel memberCenterViewModel;

    /**
     * onServiceConnected unwraps the binder into welnenixService; disconnection leaves that field
     * unchanged.
     */
    private ServiceConnection serviceConnection = new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            welnenixService = ((WelnenixService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // do nothing;
        }
    };

    private AlertDialog promotionDialog;    // dialog 避免掛載時重疊

    // the key to determine if the first login promote dialog is shown
    private static final String SHOW_FIRST_LOGIN_PROMOTE_DIALOG = "Show_First_Login_Promote_Dialog";

    private AlertDialog systemMaintainDialog;   // dialog 避免掛載時重疊

    private Fragment currentFragment;   // 回上頁時離開旅遊票券分類時用

    public MainActivity() {
    }

    @Override
    public void onBackPressed() {
        // The inherited viewModel is the lookup for whatever fragment currently fills the content
        // container.
        Fragment fragment = viewModel.findFragmentById(R.id.content);
        Log.v(logTag, "fragment = " + fragment);

        // 旅遊票券分類頁的返回處理
        if (fragment instanceof TicketSearchFragment) {
            // Leaving ticket search always lands on a fresh home fragment, and clearing
            // currentFragment stops the main tab from reopening the search page later.
            showFragmentSimple(HomeFragment.newInstance(""), HomeFragment.class.getName());
            currentFragment = null;
            return;
        }

        // 自行添加的 fragment 交給預設的返回處理
        if (fragment instanceof OrderRecordFragment || fragment instanceof ProfileEditFragment || fragment instanceof VerificationCodeFragment
                || fragment instanceof PhoneVerificationFragment || fragment instanceof CouponTabsFragment
                || fragment instanceof CouponEventFragment || fragment instanceof ReferFragment || fragment instanceof CardListFragment
                || fragment instanceof PolicyFragment || fragment instanceof ThanksFragment || fragment instanceof WebPageFragment) {
            super.onBackPressed();
            return;
        } else if (fragment instanceof OrderListFragment || fragment instanceof MemberCenterFragment
                || fragment instanceof NotificationFragment || fragment instanceof MoreFragment) {
            // Sibling tab pages do not pop; selecting the main tab sends the switch through
            // navigationListener, so the home page or a remembered ticket search is shown.
            selectBottomTab(R.id.tab_button_main_page);
            return;
        }

        // 其他情況開啟 DummyActivity
        Intent intent = new Intent(this, DummyActivity.class);
        // Any other fragment, such as the home page, falls through here: DummyActivity is started
        // and this activity finishes, which takes the place of closing the app.
        startActivity(intent);
        this.supportFinishAfterTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(logTag, "onCreate");

        // updateUserProfile runs before setContentView because it only reads preferences and never
        // touches views.
        AnalyticsUtility.registerAnalytics(this);   // Firebase Analytics

        if (WelnenixUtility.isLoginWelnenix(this)) {
            updateUserProfile();
        }

        // construct the resource for the activities
        setContentView(R.layout.activity_main);

        // initialize bottom navigation control
        bottomNavigation = findViewById(R.id.bottomNavBar);
        // Labeled mode is needed for item text to show, and that text is limited to one line.
        bottomNavigation.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);    // 用 labeled 才會顯示 text (唯 item text 只能是一行)
        bottomNavigation.setItemHorizontalTranslationEnabled(false); // 選取時，非選取時的大小不會變，自然就會看到每個 item 里面 layout 的設計
        bottomNavigation.setItemIconTintList(null); // 用 drawable list 或 layer-list 來指定 selector 取代 default，才能同時指定 selected 及 unselected icon
        bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);

        Fragment fragment;
        // display the first navigation menu item
        if (savedInstanceState == null) {
            fragment = HomeFragment.newInstance("");
        } else {
            // On recreation the fragment saved under "SAVED_FRAGMENT" by onSaveInstanceState is
            // restored instead of a new home page.
            fragment = viewModel.getFragment(savedInstanceState, "SAVED_FRAGMENT");
        }
        viewModel.beginTransaction().replace(R.id.content, fragment).commit();

        // May show the permission prompt; when permission is granted, onRequestPermissionsResult
        // calls this again to fetch the location.
        requestLocation();

        String openPage = getIntent().getStringExtra("open_page");
        Log.v(logTag, "openPage = " + openPage);
        if (openPage != null && openPage.equals("purchase_record")) {
            // Selecting the tab fires navigationListener, which replaces the fragment that was
            // just committed with the order list.
            selectBottomTab(R.id.purchase_record);
        }

        WelnenixService.startWelnenixService(this);

        checkFirstLoginPromote();

        // set up for changing tab to different target
        tabViewModel = ViewModelProviders.of(this).get(RegisterSuccessFragment.class);
        // The observer is bound to this activity's lifecycle, so page requests are acted on only
        // while it is active.
        tabViewModel.getPage().observe(this, this::selectTabForPage);

        memberCenterViewModel = ViewModelProviders.of(this).get(MemberCenterViewModel.class);

        /**
         * 點 deeplink 進來
         */
        Intent intent = getIntent();
        // A data URI and extras can both be present; handleRestoredState runs last, so a nonzero
        // restored_state or profile ends on the notification tab even after a deep link picked
        // another tab.
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                parseDeepLink(uri);
            }

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                handleRestoredState(bundle);
            }
        }

        Log.v(logTag, "userSession set = " + (WelnenixUtility.getUserSession(this) != null));
    }

    @Override
    protected void onDestroy() {
        Log.v(logTag, "onDestroy");

        super.onDestroy();

        // hide keyboard to avoid leaks
        WelnenixUtility.hideSoftKeyboard(this);

        ((WelnenixStoreApp)getApplication()).flushMixpanel();

        WelnenixUtility.fixInputMethodManagerLeak(this.getApplicationContext());

        // Stops the service started in onCreate, pairing its lifetime with this activity.
        WelnenixService.stopWelnenixService(this);
    }

    /**
     * The MAIN thread mode makes the dialog and tab calls below run on the UI thread, whichever
     * thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusAction eventAction) {
        if (eventAction == null) {
            return;
        }

        String action = eventAction.getAction();

        Log.v(logTag, "get event bus: action = " + action);

        if (action == null) {
            return;
        }

        switch (action) {
            case "CLOSE_ALL_ACTIVITY":
                // Finishes this activity and the ones below it in the same task, which closes the
                // app's screens once maintenance is confirmed.
                finishAffinity();
                break;

            case "CHANGE_TO_LOGIN_PAGE":  // promotion dialog
                selectBottomTab(R.id.tab_button_member_center);
                break;

            case "SHOW_SYSTEM_MAINTAIN_DIALOG":
                if (promotionDialog != null && promotionDialog.isShowing()) {
                    promotionDialog.dismiss();
                    // Dismissing fires dismissListener, which marks the promotion as shown. This
                    // delayed reset writes false afterwards, so a promotion interrupted by
                    // maintenance still appears on the next start.
                    new Handler().postDelayed(this::resetFirstLoginPromoteFlag, 50);    // 等 dismiss 處理完再重設旗標
                }

                showSystemMaintainDialog(eventAction.getSystemMaintainMessage(), eventAction.getSystemMaintainEndDate());
                break;

            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.v(logTag, "onNewIntent");

        // 設置新的intent作為當前的intent
        setIntent(intent);

        Uri uri = getIntent().getData();
        if (uri != null) {    // 1. 點深層 連結進來
            parseDeepLink(uri);
        } else {
            // Unlike onCreate, "open_page" is read only when there is no data URI, and "main_page"
            // is also accepted here.
            String openPage = intent.getStringExtra("open_page");
            Log.v(logTag, "onNewIntent: openPage = " + openPage);
            if (openPage != null) {
                // 從推播開APP開到購物紀錄頁
                if (openPage.equals("purchase_record")) {
                    selectBottomTab(R.id.purchase_record);
                } else if (openPage.equals("main_page")) {
                    selectBottomTab(R.id.tab_button_main_page);
                }
            }
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            handleRestoredState(bundle);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked and the request code is ignored; a denial does nothing,
        // so no location is stored.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Log.v(logTag, "onSaveInstanceState");

        Fragment fragment = viewModel.findFragmentById(R.id.content);

        if (fragment != null) {
            // The fragment is stored under the same key that onCreate reads; with no fragment in
            // the container, nothing is saved.
            viewModel.putFragment(savedInstanceState, "SAVED_FRAGMENT", fragment);
        }
    }

    @Override
    public void onStart() {
        Log.v(logTag, "onStart");
        super.onStart();
        // Registration runs only from onStart to onStop, so events posted while the activity is
        // stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        Log.v(logTag, "onStop");
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    /**
     * Takes count off the badge at menu position tabIndex. For position 2 it also stores count
     * itself, not the remaining badge number, in the member center. Example: badge 5, count 2
     * gives a badge of 3 and a member-center count of 2. That update is skipped when no count was
     * set yet or the value is unchanged.
     */
    public void changeBadgeTab(int tabIndex, int count) {
        Log.v(logTag, "changeBadgeTab badgeCount = " + count);

        adjustBadgeCount(tabIndex, -count);

        if (tabIndex == 2) {
            Integer oldCount = (Integer) memberCenterViewModel.getCount().getValue();
            if (oldCount != null) {
                if (oldCount != count) {
                    memberCenterViewModel.setCount(count);
                }
            }
        }
    }

    // set bottom navigation as requested
    public void selectBottomTab(final int tab) {
        // Fires navigationListener as a side effect, which is what swaps the displayed fragment.
        bottomNavigation.setSelectedItemId(tab);
    }

    public void openCourseDetail(final Fragment fragment, final String courseId) {
        // Only null is rejected; an empty id from a deep link such as "/home/courseInfo/" still
        // opens the detail screen.
        if (courseId == null) {
            return;
        }

        Intent intent = new Intent(this, CourseDetailActivity.class);
        intent.putExtra("ARG_COURSE_ID", courseId);

        CourseViewModel courseViewModel = ViewModelProviders.of(this).get(CourseViewModel.class);
        // The array may be null if the course list has not been loaded, and it is then passed
        // through as-is.
        String[] courseNames = (String[]) courseViewModel.getCourseNames().getValue();
        intent.putExtra("ARG_COOPERATION_COURSE_ARRAY", courseNames);

        if (fragment != null) {
            // When a fragment starts the activity, the result goes to that fragment's
            // onActivityResult; otherwise it comes back to this activity.
            fragment.startActivityForResult(intent, 3991);
        } else {
            startActivityForResult(intent, 3991);
        }

        // Must follow the start call so the new screen slides up from the bottom while this one
        // stays still.
        overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.slide_no_anim);
    }

    public void openTicketDetail(final Fragment fragment, final String saleItemId) {
        if (saleItemId == null) {
            return;
        }

        Intent intent = new Intent(this, TicketDetailActivity.class);
        intent.putExtra("ARG_SALE_ITEM_ID", saleItemId);

        if (fragment != null) {
            fragment.startActivityForResult(intent, 3990);
        } else {
            startActivityForResult(intent, 3990);
        }

        overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.slide_no_anim);
    }

    public void parseDeepLink(Uri uri) {
        Log.v(logTag, "uri = " + uri);

        if (uri != null) {
            final String CLIENT_HOST_URL = "https://tickets.greens.example";

            String uriString = uri.toString();
            // Only URLs with this host prefix are routed inside the app; any other URI goes to
            // WelnenixUtility.openWebsite.
            boolean fromDeepLink = uriString.startsWith(CLIENT_HOST_URL);

            Log.v(logTag, "parseDeepLink uri = " + uriString + " , fromDeepLink = " + fromDeepLink);

            if (fromDeepLink) {
                String pathPattern = uriString.substring(CLIENT_HOST_URL.length());
                Log.v(logTag, "pathPattern = " + pathPattern);

                if (pathPattern.startsWith("/home/ticketList")) {
                    String subPattern = pathPattern.substring("/home/ticketList".length());
                    Log.v(logTag, "subPattern = " + subPattern);

                    if (subPattern.startsWith("?")) {
                        // A query string after ticketList becomes a SearchCondition, and its
                        // filter count goes to the search fragment with it. Without a query, a
                        // plain search page opens.
                        SearchCondition condition = WelnenixUtility.composeSearchConditionFromUri(uri);

                        int filterCount = WelnenixUtility.getFilterCount(condition);
                        Log.v(logTag, "filterCount = " + filterCount);

                        showFragmentSimple(TicketSearchFragment.newInstanceWithCategoryCount(null, filterCount, condition), TicketSearchFragment.class.getName());
                    } else {
                        showFragmentSimple(TicketSearchFragment.newInstance(), TicketSearchFragment.class.getName());
                    }
                } else if (pathPattern.startsWith("/home/courseInfo/")) {
                    // The id runs up to the first '?' or '#'. Example:
                    // "/home/courseInfo/123?src=x" leaves "123?src=x" after the prefix, and
                    // splitting gives "123".
                    String courseId = pathPattern.substring("/home/courseInfo/".length()).split("[?#]")[0];
                    openCourseDetail(null, courseId);
                } else if (pathPattern.startsWith("/home/ticketInfo/")) {
                    String ticketId = pathPattern.substring("/home/ticketInfo/".length()).split("[?#]")[0];
                    Log.v(logTag, "ticketId = " + ticketId);
                    openTicketDetail(null, ticketId);
                } else if (pathPattern.startsWith("/user/manage/orderList")) {
                    selectBottomTab(R.id.purchase_record);
                } else if (pathPattern.startsWith("/user/manage/profile")) {
                    selectBottomTab(R.id.tab_button_member_center);
                } else if (pathPattern.startsWith("/user/manage/couponList")) {
                    selectBottomTab(R.id.tab_button_member_center);

                    // The sub page is set 100 ms after the tab switch so the member-center
                    // fragment from that switch exists before the page change is emitted.
                    new Handler().postDelayed(this::showMyCoupon, 100);
                } else if (pathPattern.startsWith("/user/manage/userCardList")) {
                    selectBottomTab(R.id.tab_button_member_center);

                    new Handler().postDelayed(this::showSavedCard, 100);
                } else if (pathPattern.startsWith("/user/manage/eventCouponList")) {
                    selectBottomTab(R.id.tab_button_member_center);

                    new Handler().postDelayed(this::showReferCode, 100);
                }
            } else {
                WelnenixUtility.openWebsite(this, uriString);
            }
        }
    }

    // switch the bottom tab to the requested page
    private void selectTabForPage(MainTab page) {
        // MainTab values with no matching branch, including null, leave the tab unchanged.
        if (page == MainTab.Main) {
            bottomNavigation.setSelectedItemId(R.id.tab_button_main_page);
        } else if (page == MainTab.PurchaseRecord) {
            bottomNavigation.setSelectedItemId(R.id.purchase_record);
        } else if (page == MainTab.MemberCenter) {
            bottomNavigation.setSelectedItemId(R.id.tab_button_member_center);
        } else if (page == MainTab.NotificationCenter) {
            bottomNavigation.setSelectedItemId(R.id.notification_center);
        } else if (page == MainTab.More) {
            bottomNavigation.setSelectedItemId(R.id.tab_button_more);
        }
    }

    private void checkFirstLoginPromote() {
        // The flag defaults to false, so a logged-out user sees the promotion until a dismiss
        // stores true.
        if (!WelnenixUtility.isLoginWelnenix(getApplicationContext())) {  // 未登入時才檢查是否要顯示首次登入 dialog
            boolean showDialog = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(SHOW_FIRST_LOGIN_PROMOTE_DIALOG, false);

            if (!showDialog) {
                showFirstLoginPromoteDialog();
            }
        }
    }

    private void handleRestoredState(Bundle savedInstanceState) {
        Log.v(logTag, "bundle = " + savedInstanceState);

        int restoredState = savedInstanceState.getInt("restored_state", 0);
        long profile = savedInstanceState.getLong("profile", 0);

        Log.v(logTag, "restored_state = " + restoredState + " , profile = " + profile);

        // restored_state 與 profile 皆為 0 時不切換頁面
        if (restoredState != 0 || profile != 0) {
            selectBottomTab(R.id.notification_center);
        }
    }

    /**
     * Runs for both promotion buttons and any other dismissal, and stores true so
     * checkFirstLoginPromote skips the dialog afterwards.
     */
    private void onPromoteDialogDismissed(DialogInterface dialogInterface) {
        Log.v(logTag, "onDismissListener");
        // avoid showing first login dialog problem
        PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit().
                putBoolean(SHOW_FIRST_LOGIN_PROMOTE_DIALOG, true).apply();
    }

    /**
     * Undoes onPromoteDialogDismissed. It is used only when the maintenance dialog forces the
     * promotion closed.
     */
    private void resetFirstLoginPromoteFlag() {
        // followed the dismiss dialog process
        PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit()
                .putBoolean(SHOW_FIRST_LOGIN_PROMOTE_DIALOG, false).apply();

        Log.v(logTag, "SHOW_FIRST_LOGIN_PROMOTE_DIALOG set to false");
    }

    /**
     * Setting the page on the shared view model is how the member-center fragment is told to open
     * a sub page.
     */
    private void showMyCoupon() {
        memberCenterViewModel.setPage(MemberCenterPage.MyCoupon);
    }

    private void showSavedCard() {
        memberCenterViewModel.setPage(MemberCenterPage.SavedCard);
    }

    private void showReferCode() {
        Log.v(logTag, "EVENT_COUPON_LIST");

        memberCenterViewModel.setPage(MemberCenterPage.ReferCode);
    }

    private void requestLocation() {
        // request location
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Asks for fine location only; the answer comes back through
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 9983);
        } else {
            // get location
            FusedLocationProviderClient locationProviderClient = LocationServices.getFusedLocationProviderClient(this);

            // Listeners tied to the activity are dropped when it stops, so a late result is not
            // delivered to a stopped screen.
            locationProviderClient.getLastLocation()
                    .addOnSuccessListener(this, this::saveCurrentLocation)
                    .addOnFailureListener(this, MainActivity::onLocationError);
        }
    }

    private void saveCurrentLocation(Location location) {
        // Got last known location. In some rare situations this can be null.
        if (location != null) {
            Log.v(logTag, "location = " + location.getLongitude() + " , " + location.getLatitude());

            SharedPreferences userSettings = PreferenceManager.getDefaultSharedPreferences(this);
            // Longitude is written first. Example: longitude 121.5 and latitude 25.0 are stored as
            // "121.5, 25.0".
            String locationString = location.getLongitude() + ", " + location.getLatitude();
            userSettings.edit().putString("Current_Location", locationString).apply();
        } else {
            Log.v(logTag, "location = null");
        }
    }

    private static void onLocationError(Exception exception) {
        // Nothing is written on failure, so any earlier "Current_Location" value stays in
        // preferences.
        Log.d(logTag, "Error trying to get last GPS location = null");
        exception.printStackTrace();
    }

    private void showFirstLoginPromoteDialog() {
        if (promotionDialog != null && promotionDialog.isShowing()) {
            return;     // 避免 dialog 重複 show
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        // Both buttons share promoClickListener, which tells them apart by view id.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.first_login_guide, null);

        AppCompatButton loginButton = view.findViewById(R.id.ok_button);
        loginButton.setOnClickListener(promoClickListener);

        TextView cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(promoClickListener);

        builder.setView(view);

        // With cancel turned off, only the two buttons close the dialog, and each path goes
        // through dismissListener.
        builder.setCancelable(false);

        if (promotionDialog == null) {
            // The dialog is built only once. Later calls show the same instance with the view it
            // was first built with, and the newly inflated view goes unused.
            promotionDialog = builder.create();
        }

        promotionDialog.setOnDismissListener(dismissListener);

        promotionDialog.show();
    }

    private void showSystemMaintainDialog(String message, String endDate) {
        // 避免 dialog 重複 show （收到的通知可能不只一個）
        if (systemMaintainDialog != null && systemMaintainDialog.isShowing()) {
            return;
        }

        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.system_maintain, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setView(view);
        builder.setCancelable(false);   // can't cancel the dialog box
        // Confirming posts CLOSE_ALL_ACTIVITY, so the only way out of this non-cancelable dialog
        // is to close the app.
        builder.setPositiveButton(R.string.confirm, MainActivity::onMaintainDialogConfirmed);

        float fontScale = getResources().getConfiguration().fontScale;

        TextView content = view.findViewById(R.id.message_id);
        if (content != null) {
            content.setText(message);

            // Past a system font scale of 1.0 the texts get fixed sp sizes of 20 and 16, keeping
            // the message readable inside the dialog.
            if (fontScale > 1.0) {
                content.setTextSize(20);
            }
        }

        TextView viewEndDate = view.findViewById(R.id.end_date);
        if (viewEndDate != null) {
            // The end date is placed into the maintenance_end_date format string through its
            // format placeholder.
            viewEndDate.setText(String.format(getString(R.string.maintenance_end_date), endDate));

            if (fontScale > 1.0) {
                viewEndDate.setTextSize(16);
            }
        }

        if (systemMaintainDialog == null) {
            // Like the promotion dialog, it is created once, and later shows reuse the first
            // instance.
            systemMaintainDialog = builder.create();
        }

        systemMaintainDialog.show();
    }

    private static void onMaintainDialogConfirmed(DialogInterface dialog, int id) {
        // Posted rather than handled directly, so every registered subscriber, including this
        // activity's onEventMainThread, can react.
        EventBus.getDefault().post(new EventBusAction("CLOSE_ALL_ACTIVITY"));
    }

    private void updateUserProfile() {
        SharedPreferences userPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Preference keys that were never written give null, and those nulls are passed as-is to
        // Mixpanel and Crashlytics.
        String screenName = userPreferences.getString("Parse_User_Name", null);   // user name to show in Mixpanel
        String userId = userPreferences.getString("Parse_Real_Name", null);  // real name to show in Mixpanel
        String email = userPreferences.getString("Parse_Email", null);
        String phoneNumber = userPreferences.getString("Parse_Phone_Number", null);
        String gender = userPreferences.getString("Parse_Sex", null);

        // The value stored under Parse_Real_Name is passed as userId here and again to
        // setCrashlytics.
        MixpanelUtility.trackPeople(getApplication(), screenName, userId, email, phoneNumber, gender);
        MixpanelAPI.People people = MixpanelUtility.getPeople(getApplication());
        if (people != null) {
            // A pending Mixpanel in-app notification is shown on this activity only when a People
            // instance is available.
            people.showNotificationIfAvailable(this);
        }

        // crash report
        WelnenixUtility.setCrashlyticsUser(screenName, userId);
    }

    private void adjustBadgeCount(int tabIndex, int adjustCount) {
        // tabIndex is a menu position, not an item id. getBadge returns null when updateBadgeCount
        // has not yet created a badge, so adjusting then does nothing.
        BadgeDrawable badge = bottomNavigation.getBadge(bottomNavigation.getMenu().getItem(tabIndex).getItemId());
        if (badge != null) {
            // The count never goes below zero, and a zero badge is hidden. Example: badge 3
            // adjusted by -5 gives max(-2, 0) = 0.
            int number = Math.max(badge.getNumber() + adjustCount, 0);
            badge.setNumber(number);
            badge.setVisible(number > 0);
        }
    }

    // Shows count on the badge of the tab at tabIndex (2: events, 3: notifications); the event
    // count also goes to the member center.
    public void updateBadgeCount(int tabIndex, int count) {
        // Unlike adjustBadgeCount, this creates the badge if needed and sets an absolute value; 0
        // hides it.
        BadgeDrawable badge = bottomNavigation.getOrCreateBadge(bottomNavigation.getMenu().getItem(tabIndex).getItemId());
        badge.setNumber(count);
        badge.setVisible(count > 0);
        if (tabIndex == 2) {
            memberCenterViewModel.setCount(count);
        }
    }

    private final View.OnClickListener promoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ok_button:// promotion dialog clicked
                    MixpanelUtility.trackAction(getApplication(), "Click OK In Coupon Promotion Window");
                    getPromotionDialog().dismiss();
                    // The event comes back through onEventMainThread, which switches to the
                    // member-center tab.
                    EventBus.getDefault().post(new EventBusAction("CHANGE_TO_LOGIN_PAGE"));
                    break;

                case R.id.cancel_button:
                    MixpanelUtility.trackAction(getApplication(), "Click NO In Coupon Promotion Window");
                    // Cancel only dismisses, and the dismiss listener still marks the promotion as
                    // shown.
                    getPromotionDialog().dismiss();
                    break;
            }
        }
    };

    /**
     * Kept in a field so showFirstLoginPromoteDialog attaches the same listener every time it
     * shows the dialog.
     */
    private final DialogInterface.OnDismissListener dismissListener = this::onPromoteDialogDismissed;


    private AlertDialog getPromotionDialog() {
        // The click handlers reach the dialog through this getter; those clicks come from its
        // view, which exists only after the dialog was created.
        return promotionDialog;
    }

    /**
     * Callback for active tab changes
     * <p/>
     * This method manages the action on each tab's menu item.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            Log.v(logTag, "OnNavigationItemSelectedListener: item = " + item);

            // 離開旅遊票券分類前先記住該 Fragment，回首頁時沿用
            Fragment fragment = viewModel.findFragmentById(R.id.content);

            // A ticket search being left is remembered so the main tab can show it again.
            // currentFragment is cleared only when back is pressed on ticket search.
            if (fragment instanceof TicketSearchFragment) {
                currentFragment = fragment;
            }

            String tag = "";

            switch (item.getItemId()) {
                case R.id.tab_button_main_page:    // tag 只用於切換 fragment，並非 bundle key！
                    if (currentFragment != null) {
                        Bundle bundle = currentFragment.getArguments();
                        Log.v(logTag, "bundle = " + bundle);
                        if (bundle != null) {
                            // The remembered fragment's ARG_SHOW_ANIMATE argument is removed
                            // before it is shown again.
                            bundle.remove("ARG_SHOW_ANIMATE");
                        }

                        fragment = currentFragment;
                    } else {
                        fragment = HomeFragment.newInstance("");
                    }
                    tag = fragment.getClass().getName();
                    break;

                case R.id.purchase_record:
                    // Every tab except the main one gets a new fragment instance on each
                    // selection.
                    fragment = OrderListFragment.createInstance("");
                    tag = OrderListFragment.class.getName();
                    break;

                case R.id.notification_center:
                    fragment = NotificationFragment.newInstance("");
                    tag = NotificationFragment.class.getName();
                    break;

                case R.id.tab_button_member_center:
                    fragment = MemberCenterFragment.newInstance("");
                    tag = MemberCenterFragment.class.getName();
                    break;

                case R.id.tab_button_more:
                    fragment = MoreFragment.newInstance("");
                    tag = MoreFragment.class.getName();
                    break;

                default:
                    break;
            }

            // An unknown item id leaves the tag empty, and returning false tells the navigation
            // view not to select that item.
            if (!tag.isEmpty()) {
                showFragmentSimple(fragment, tag);
                return true;
            } else {
                return false;
            }
        }
    };
}
