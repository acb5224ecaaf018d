/*
 * Drives the notices tab of MainActivity against a StandInServer that is started before each test
 * and stopped after it. Each test logs a member in, launches the app and selects the notification
 * tab through notices(). It then clicks list rows that row() finds by their text. Robolectric
 * records started activities instead of launching them, so they are read from the activity's
 * shadow. Read state is checked in the server's account JSON through isRead(), and it is polled
 * because the update lands after the click returns.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import api.request.EventRequests;
import api.request.LoginRequests;
import app.order.action.OrderListFragment;
import server.StandInServer;
import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.Screens;
import welnenix.com.tw.golfacestore.activity.MainActivity;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.ui.more.NewsListActivity;

/** The notices tab: the member's notifications in two tabs; a tap opens the target and marks it read. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * New for each test; notices(), session() and isRead() all talk to this instance.
     */
    private StandInServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void startServer() {
        // the app keeps one notices and one records screen; a screen an earlier test left open may still hold it
        for (Fragment cached : new Fragment[]{NotificationFragment.newInstance(""), OrderListFragment.createInstance("")}) {
            // A cached instance that is still added to an earlier activity's fragment manager is
            // removed here, so this test's activity can attach it again.
            if (cached.isAdded()) {
                // commitNowAllowingStateLoss runs the removal at once and does not throw when the
                // older activity has already saved its state.
                cached.getParentFragmentManager().beginTransaction().remove(cached).commitNowAllowingStateLoss();
            }
        }
        // Must exist before notices() or session() run, since both read its base URL.
        server = StandInServer.start(0);
    }

    @After
    public void stopServer() {
        // Closes whatever the test launched before the server shuts down.
        Screens.closeAll();
        server.stop();
    }

    @Test
    public void tapOpensTheNewsAndTheServerHoldsItRead() throws Exception {
        MainActivity activity = notices();
        // The welcome notice is on the list before anything is tapped.
        assertTrue(Screens.visibleTexts(activity.findViewById(R.id.viewPager)).contains("Welcome back, Da-ming!"));
        row(activity, "Smart carts arrive at Linkou").performClick();

        // getNextStartedActivity takes the recorded intent off the shadow's queue, so a second
        // call would not return it again.
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsListActivity.class.getName(), news.getComponent().getClassName());
        // The read flag is checked on the server's copy and polled, because the request completes
        // after performClick returns.
        assertTrue(Screens.waitFor(() -> isRead("Smart carts arrive at Linkou"), 5000));

        // The recorded intent is launched by hand to check what the news screen shows.
        NewsListActivity detail = Robolectric.buildActivity(NewsListActivity.class, news).setup().get();
        // A one-slot array lets the lambda below store the WebView it finds, since a lambda may
        // only capture effectively final locals.
        WebView[] content = new WebView[1];
        assertTrue(Screens.waitFor(() -> (content[0] = Screens.ofType(WebView.class, detail.getWindow().getDecorView())) != null
                && shadowOf(content[0]).getLastLoadDataWithBaseURL() != null, 5000));
        // The HTML passed to loadDataWithBaseURL must carry the news body text.
        assertTrue(shadowOf(content[0]).getLastLoadDataWithBaseURL().data.contains("smart carts"));
        assertTrue(Screens.visibleTexts(detail.getWindow().getDecorView()).contains("Smart carts arrive at Linkou"));
    }

    @Test
    public void aLinkOpensTheBrowserAndAMessageShowsInADialog() throws Exception {
        // the second member joins with the first one's refer code; the first is told so
        ApiService.Companion.create(session("0922333444", "swing5678"))
                .triggerSPEvent(EventRequests.FACTORY.build("refer", "DAMING88")).execute();

        MainActivity activity = notices();
        row(activity, "The spring gift is here: get your coupon").performClick();
        // A notice with a link starts an ACTION_VIEW intent for its URL rather than an app screen.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://tickets.greens.example/events/spring", link.getDataString());

        String joined = "Your friend joined with your refer code. A coupon is waiting in My Coupons.";
        row(activity, joined).performClick();
        // A plain message notice opens a dialog instead of starting an activity, so the latest
        // shadow dialog is inspected.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Screens.visibleTexts(dialog.getWindow().getDecorView()).contains(joined));
        dialog.findViewById(R.id.positive_button).performClick();
        assertFalse(dialog.isShowing());
        // Both tapped notices, the link and the message, end up read on the server.
        assertTrue(Screens.waitFor(() -> isRead(joined) && isRead("The spring gift is here: get your coupon"), 5000));
    }

    /** A session of the member, from the server. */
    private String session(String member, String password) throws Exception {
        // The base URL is set before the client below is built, so the login call goes to this
        // test's server.
        ApiService.Companion.setBaseUrl(server.getBaseUrl());
        // A client with no session makes the login call; the session it returns then authorises
        // the refer event above for the second member.
        return ApiService.Companion.create(null).getUserSession(LoginRequests.FACTORY.build(member, password))
                .execute().body().getResponse().getSession();
    }

    private MainActivity notices() throws Exception {
        // Notices are always opened for the first member, the same account that isRead() inspects.
        return notices("0912345678", "golf1234");
    }

    /** Logs the member in, launches the app and opens the notices tab, once loaded. */
    private MainActivity notices(String member, String password) throws Exception {
        Screens.logIn(server, member, password);
        controller = Screens.launch(server);
        MainActivity activity = controller.get();
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavBar)).setSelectedItemId(R.id.notification_center);
        // The smart-carts notice showing in the pager marks the list as loaded; both tests later
        // click or check that row.
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.viewPager) != null
                && Screens.visibleTexts(activity.findViewById(R.id.viewPager)).contains("Smart carts arrive at Linkou"), 5000));
        return activity;
    }

    private boolean isRead(String message) {
        // Reads the first member's account whatever member is logged in.
        for (JsonElement n : server.getAccount("0912345678").getAsJsonArray("notifications")) {
            // Matches the whole message exactly; the first match decides the result.
            if (message.equals(n.getAsJsonObject().get("message").getAsString())) {
                return n.getAsJsonObject().get("isRead").getAsBoolean();
            }
        }
        // A message the account lacks fails the test instead of counting as unread.
        throw new AssertionError("no notification " + message);
    }

    /** The list row that shows the text. */
    private static View row(MainActivity activity, String text) {
        // Starts at the text view showing the text.
        View view = Screens.withText(activity.findViewById(R.id.viewPager), text);
        // Climbs to the direct child of the RecyclerView, the whole row view that the tests click.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
