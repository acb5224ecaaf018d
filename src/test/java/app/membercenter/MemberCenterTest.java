/*
 * Covers the member center tab of the main screen against a local test server: profile and
 * log-out, coupons, gift claims, the referral code and saved cards. Each test logs a seeded member
 * in on the server, then launches the main activity and switches to the member center tab through
 * memberCenter. The helpers wait for content that arrives later, such as event buttons found by
 * tag, message dialogs and pager pages. They also read the server's stored account to check what
 * an action saved.
 */
package app.membercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.login.LoginFragment;
import server.StandInServer;
import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.Screens;
import welnenix.com.tw.golfacestore.activity.MainActivity;
import welnenix.com.tw.golfacestore.ui.member_center.SettingsActivity;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

/** The member center: profile and log-out, coupons, gift events, referral, saved cards. */
@RunWith(RobolectricTestRunner.class)
public class MemberCenterTest {
    private StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start(0);
    }

    @After
    public void stopServer() {
        // Every screen is closed before the server stops, so none carries over into the next test.
        Screens.closeAll();
        server.stop();
    }

    @Test
    public void profileWhenLoggedInAndLogOutLeavesTheLogInEntry() throws Exception {
        Screens.logIn(server, "0912345678", "golf1234");
        MainActivity activity = memberCenter();
        View root = activity.findViewById(R.id.content);
        assertTrue(Screens.visibleTexts(root).contains("Wang Da-ming"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.logged_in_view).getVisibility());

        Toolbar toolbar = root.findViewById(R.id.toolbar);
        // Runs the toolbar's log-out item directly rather than through a view click.
        toolbar.getMenu().performIdentifierAction(R.id.logout, 0);
        assertFalse(WelnenixUtility.isLoginWelnenix(activity));
        assertEquals(View.GONE, root.findViewById(R.id.logged_in_view).getVisibility());

        root.findViewById(R.id.login_welnenix_textView).performClick();
        // Robolectric records the started activity instead of running it; its intent shows the
        // log-in entry opens the settings screen on the log-in form.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginFragment.class.getName(), login.getStringExtra("ARG_FRAGMENT_NAME"));
        // the log-in screen stores the session and answers OK
        Screens.logIn(server, "0922333444", "swing5678");
        // With RESULT_OK and no data, the member center then shows the second member's name.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(Screens.visibleTexts(root).contains("Lin Mei-ling"));
    }

    @Test
    public void aLinkToTheSavedCardsOpensThemOnceAfterTabSwitches() throws Exception {
        Screens.logIn(server, "0912345678", "golf1234");
        MainActivity activity = memberCenter();
        BottomNavigationView tabs = activity.findViewById(R.id.bottomNavBar);
        // Two round trips between the main page and the member center happen before the link is
        // handled.
        for (int i = 0; i < 2; i++) {
            tabs.setSelectedItemId(R.id.tab_button_main_page);
            Screens.waitFor(() -> false, 100);
            tabs.setSelectedItemId(R.id.tab_button_member_center);
            Screens.waitFor(() -> false, 100);
        }
        activity.parseDeepLink(Uri.parse("https://tickets.greens.example/user/manage/userCardList"));
        assertTrue(Screens.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CardListFragment, 2000));
        Screens.waitFor(() -> false, 200);
        // Exactly one back-stack entry means the card list was pushed once, despite the earlier
        // tab visits.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void myCouponsShowTheServersValidAndUsedCoupons() throws Exception {
        Screens.logIn(server, "0912345678", "golf1234");
        MainActivity activity = memberCenter();
        activity.findViewById(R.id.coupon_button).performClick();
        Screens.waitFor(() -> false, 200);
        ViewPager pager = activity.findViewById(R.id.pager);
        // Page 0 holds valid coupons and page 1 used ones. page gives an empty list until a page
        // exists, so the wait can poll both without failing.
        assertTrue(Screens.waitFor(() -> page(pager, 0).contains("Weekday treat") && page(pager, 1).contains("Spring sale"), 5000));
        assertFalse(page(pager, 0).contains("Spring sale"));
        assertTrue("the used coupon is marked", page(pager, 1).contains("Used"));
    }

    @Test
    public void claimingAGiftPutsItsCouponWithTheMember() throws Exception {
        Screens.logIn(server, "0912345678", "golf1234");
        MainActivity activity = memberCenter();
        View spring = openEvents(activity);
        spring.performClick();
        assertEquals("The coupon is in My Coupons.", messageOfDialog());
        // The claim added exactly one coupon whose source is this event.
        assertEquals(1, couponsFrom("0912345678", "ge-spring"));
        // The claimed button becomes a disabled "Received".
        assertEquals("Received", ((Button) spring).getText().toString());
        assertFalse(spring.isEnabled());
    }

    @Test
    public void aSecondClaimIsRefusedAsAlreadyClaimed() throws Exception {
        Screens.logIn(server, "0912345678", "golf1234");
        // This button stays on the first main screen and is not refreshed by the claim made on the
        // second.
        View stale = openEvents(memberCenter());
        // the same member claims it meanwhile on another screen
        MainActivity other = launch();
        other.showFragment(CouponEventFragment.newInstance(""), CouponEventFragment.class.getName(), "back_stack");
        View button = eventButton(other);
        button.performClick();
        // Dismisses the first claim's dialog so the stale tap below brings up a new one.
        messageOfDialog();

        stale.performClick();
        // The server refuses the second claim, the stale button is disabled, and the coupon count
        // stays at one.
        assertEquals("You have already received this gift", messageOfDialog());
        assertFalse(stale.isEnabled());
        assertEquals(1, couponsFrom("0912345678", "ge-spring"));
    }

    @Test
    public void referralShowsTheMembersCodeAndSharesItsLink() throws Exception {
        Screens.logIn(server, "0912345678", "golf1234");
        MainActivity activity = memberCenter();
        activity.findViewById(R.id.reference_container).performClick();
        Screens.waitFor(() -> false, 200);
        View share = activity.findViewById(R.id.refer_share_button);
        // The share button is enabled only once the referral data has loaded.
        assertTrue(Screens.waitFor(share::isEnabled, 5000));
        assertTrue(Screens.visibleTexts(activity.findViewById(R.id.content)).contains("DAMING88"));
        share.performClick();
        // The share opens a chooser; its EXTRA_INTENT is the send intent carrying the registration
        // link with the code.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://tickets.greens.example/register?referCode=DAMING88", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void savedCardsAreListedAndRemoved() throws Exception {
        Screens.logIn(server, "0912345678", "golf1234");
        MainActivity activity = memberCenter();
        activity.findViewById(R.id.saved_card_button).performClick();
        assertTrue(Screens.waitFor(() -> Screens.visibleTexts(activity.findViewById(R.id.content)).contains("VISA **** 4242"), 5000));

        activity.findViewById(R.id.card_remove_button).performClick();
        // The remove button opens its confirmation right away, so the latest dialog is that one.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View empty = activity.findViewById(R.id.card_empty);
        assertTrue(Screens.waitFor(() -> empty.getVisibility() == View.VISIBLE, 5000));
        // The removal reached the server: the account's card list is empty.
        assertEquals(0, server.getAccount("0912345678").getAsJsonArray("cards").size());
    }

    /** Launches the app and opens the member center tab. */
    private MainActivity memberCenter() {
        MainActivity activity = launch();
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavBar)).setSelectedItemId(R.id.tab_button_member_center);
        Screens.waitFor(() -> false, 200);
        return activity;
    }

    private MainActivity launch() {
        return Screens.launch(server).get();
    }

    /** Opens the gift events from the member center; the Spring gift's button, once loaded. */
    private View openEvents(MainActivity activity) {
        activity.findViewById(R.id.get_coupon_button).performClick();
        return eventButton(activity);
    }

    private static View eventButton(MainActivity activity) {
        // A one-element array lets the lambda keep the found view; it stays null if the tag never
        // appears within the wait.
        View[] button = new View[1];
        Screens.waitFor(() -> (button[0] = activity.findViewById(R.id.content).findViewWithTag("ge-spring")) != null, 5000);
        return button[0];
    }

    /** Waits for the message dialog, reads its text and closes it. */
    private static String messageOfDialog() {
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The texts are read before OK dismisses the dialog.
        List<String> texts = Screens.visibleTexts(dialog.getWindow().getDecorView());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> false, 100);
        // Returns the second visible text, which the tests compare with the message.
        return texts.get(1);
    }

    private int couponsFrom(String member, String source) {
        int count = 0;
        // Counts the coupons whose source field matches; the member's account must exist, since
        // getAccount returns null for a missing one.
        for (JsonElement coupon : server.getAccount(member).getAsJsonArray("coupons")) {
            if (source.equals(coupon.getAsJsonObject().get("source").getAsString())) {
                count++;
            }
        }
        return count;
    }

    private static List<String> page(ViewPager pager, int position) {
        // A page the ViewPager has not created yet counts as empty.
        return pager.getChildCount() > position ? Screens.visibleTexts(pager.getChildAt(position)) : List.of();
    }
}
