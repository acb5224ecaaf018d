/*
 * Tests MainActivity's own jobs under Robolectric against a fresh StandInServer: the forced-update
 * dialog and its buttons, badge counts on the bottom tabs, a single maintenance notice, deep-link
 * and push routing, the first-launch log-in prompt, and back navigation. Each test launches
 * through Screens, and teardown closes every launched screen before stopping the server. Dialogs
 * are found in ShadowDialog's list of shown dialogs, either by their alert title or by a
 * message_id view, with helpers that poll the main looper while replies arrive.
 */
package welnenix.com.tw.golfacestore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.course.HomeFragment;
import app.course.TicketSearchFragment;
import app.order.action.OrderListFragment;
import maintenance.MaintenanceFragment;
import server.StandInServer;
import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.Screens;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.ui.course_detail.CourseDetailActivity;

/** The main screen's own jobs: header check, maintenance notice, deep links, log-in prompt, back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The site prefix that parseDeepLink routes by path; the test below also uses a link on
     * another host to check the fallback.
     */
    private static final String LINK = "https://tickets.greens.example";

    private StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start(0);
    }

    @After
    public void stopServer() {
        Screens.closeAll();
        server.stop();
    }

    @Test
    public void olderAppThanTheServerServesMustUpdate() {
        // The server names 9.0 as the version to force, which the test takes as newer than the
        // app, so launching shows the non-cancelable "New version" dialog.
        server.setForceUpdateVersion("9.0");
        MainActivity activity = Screens.launch(server).get();
        AlertDialog update = waitForAlert("New version");
        assertNotNull("the forced-update dialog shows", update);
        assertFalse(shadowOf(update).isCancelable());

        // The positive button starts a market intent for the app's own package; the short wait
        // lets the click's work run before the started intent is read.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> false, 100);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=welnenix.com.tw.golfacestore", store.getDataString());

        // A second launch shows the same dialog again, and its negative button finishes the
        // activity instead of opening the store.
        MainActivity again = Screens.launch(server).get();
        waitForAlert("New version").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.waitFor(() -> false, 100);
        assertTrue("dismiss leaves the app", again.isFinishing());
    }

    @Test
    public void headerCountsShowOnTheEventAndNotificationTabs() throws Exception {
        Screens.logIn(server, "0912345678", "golf1234");
        MainActivity activity = Screens.launch(server).get();
        BottomNavigationView tabs = activity.findViewById(R.id.bottomNavBar);
        // The badges appear only after the header reply arrives, so the test polls for the
        // notification badge before reading either count.
        assertTrue(Screens.waitFor(() -> tabs.getBadge(R.id.notification_center) != null, 5000));
        BadgeDrawable events = tabs.getBadge(R.id.tab_button_member_center);
        // Both counts come from the logged-in account's data on the server: two unclaimed gift
        // events and two unread notifications.
        assertEquals("two gift events not claimed yet", 2, events.getNumber());
        assertEquals("two unread notifications", 2, tabs.getBadge(R.id.notification_center).getNumber());
    }

    @Test
    public void maintenanceShowsOneNoticeWhicheverReplyComesFirstAndItsButtonCloses() {
        // Read before launch so the checks below look at the same object the home page's 503 would
        // add.
        MaintenanceFragment shared = MaintenanceFragment.Companion.getSharedInstance();
        server.setMaintenance(true);
        MainActivity activity = Screens.launch(server).get();
        // the header's reply (the main screen's notice) and the home page's 503 (the shared one)
        assertTrue(Screens.waitFor(() -> maintainDialog() != null || shared.isAdded(), 5000));
        // One more second lets the slower reply arrive too, so a second notice, if one were shown,
        // would be on screen for the check below.
        Screens.waitFor(() -> false, 1000);
        // Runs clearStack with a fresh transaction, as the comment's later 503 would, so the
        // one-notice check also covers a reply that comes after the first notice.
        ApiService.Companion.clearStack(activity.getSupportFragmentManager().beginTransaction());   // a later 503
        Dialog header = maintainDialog();
        // True only when exactly one of the two notices is present; both or neither fails.
        assertTrue("one notice", (header != null) != shared.isAdded());

        Dialog notice = header != null ? header : shared.getDialog();
        assertTrue(Screens.waitFor(() -> Screens.visibleTexts(notice.getWindow().getDecorView())
                .contains("Golface Store is being upgraded. Please come back after the end time."), 3000));
        (header != null ? ((AlertDialog) header).getButton(DialogInterface.BUTTON_POSITIVE) : notice.findViewById(R.id.close_button)).performClick();
        Screens.waitFor(activity::isFinishing, 1000);
        assertTrue("its button closes the screens", activity.isFinishing());
    }

    @Test
    public void deepLinksOpenTheirScreens() {
        MainActivity activity = Screens.launch(server).get();

        // The courseInfo path's last segment becomes the ARG_COURSE_ID extra of a
        // CourseDetailActivity intent, here c2.
        activity.parseDeepLink(Uri.parse(LINK + "/home/courseInfo/c2"));
        Intent course = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("c2", course.getStringExtra("ARG_COURSE_ID"));
        // The query string and the fragment after the hash are dropped, so the id is still c2.
        activity.parseDeepLink(Uri.parse(LINK + "/home/courseInfo/c2?utm_source=line#top"));
        assertEquals("a tracking link keeps the id", "c2", shadowOf(activity).getNextStartedActivity().getStringExtra("ARG_COURSE_ID"));

        // A ticketList link, with a percent-encoded region, replaces the content container with
        // TicketSearchFragment after the looper runs.
        activity.parseDeepLink(Uri.parse(LINK + "/home/ticketList?region=%E5%8C%97%E9%83%A8&player=2"));
        Screens.waitFor(() -> false, 200);
        assertTrue(shown(activity) instanceof TicketSearchFragment);

        activity.parseDeepLink(Uri.parse(LINK + "/user/manage/orderList"));
        Screens.waitFor(() -> false, 200);
        assertTrue(shown(activity) instanceof OrderListFragment);

        // A push's open_page extra of main_page selects the main page tab through onNewIntent.
        activity.onNewIntent(new Intent(activity, MainActivity.class).putExtra("open_page", "main_page"));
        Screens.waitFor(() -> false, 200);
        assertEquals("a push opens its page", R.id.tab_button_main_page,
                ((BottomNavigationView) activity.findViewById(R.id.bottomNavBar)).getSelectedItemId());

        // A link on another host is not routed inside the app; it is handed on as an ACTION_VIEW
        // intent.
        activity.parseDeepLink(Uri.parse("https://www.greens.example/about"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void linkReceiverHandsTheLinkToTheMainScreen() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "/home/ticketInfo/s1"));
        // The receiver passes the same Uri on to MainActivity; 300 ms of looper time lets it start
        // that activity before the check.
        DeepLinkReceiveActivity receiver = Robolectric.buildActivity(DeepLinkReceiveActivity.class, link).setup().get();
        Screens.waitFor(() -> false, 300);
        Intent main = shadowOf(receiver).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(link.getData(), main.getData());
    }

    @Test
    public void firstLaunchPromptsLogInOnce() {
        MainActivity activity = Screens.launch(server).get();
        // With no log-in beforehand the first launch shows the prompt at once, without waiting on
        // the looper.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.ok_button).performClick();
        Screens.waitFor(() -> false, 200);
        BottomNavigationView tabs = activity.findViewById(R.id.bottomNavBar);
        assertEquals("OK goes to the member center to log in", R.id.tab_button_member_center, tabs.getSelectedItemId());

        // Clearing the recorded dialogs makes a null below mean the second launch showed nothing,
        // since the earlier prompt would still be listed otherwise.
        ShadowDialog.reset();
        Screens.launch(server);
        assertNull("the prompt shows only once", ShadowDialog.getLatestDialog());
    }

    @Test
    public void backGoesHomeThenLeaves() {
        MainActivity activity = Screens.launch(server).get();
        BottomNavigationView tabs = activity.findViewById(R.id.bottomNavBar);
        tabs.setSelectedItemId(R.id.purchase_record);
        Screens.waitFor(() -> false, 200);

        // Back from a tab other than home switches to HomeFragment instead of leaving.
        activity.onBackPressed();
        Screens.waitFor(() -> false, 200);
        assertTrue("back from a tab goes home", shown(activity) instanceof HomeFragment);

        // Back from home starts DummyActivity and finishes MainActivity; both are read right after
        // the call, without a looper wait.
        activity.onBackPressed();
        assertEquals(DummyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue("back from home leaves", activity.isFinishing());
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Returns the first showing dialog that holds a message_id view, or null if none does.
     */
    private static Dialog maintainDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.message_id) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static AlertDialog waitForAlert(String title) {
        // A one-element array carries the match out of the lambda, which cannot assign to a local;
        // it stays null if no showing dialog with that alertTitle appears within 5 seconds.
        AlertDialog[] found = new AlertDialog[1];
        Screens.waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView titleView = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
                if (dialog.isShowing() && titleView != null && title.contentEquals(titleView.getText())) {
                    found[0] = (AlertDialog) dialog;
                    return true;
                }
            }
            return false;
        }, 5000);
        return found[0];
    }
}
