/*
 * Launches MainActivity against a fresh StandInServer and polls up to 5 seconds until the home
 * screen shows a seeded ticket text. It then selects each bottom tab in turn and checks which
 * fragment class fills the R.id.content container. The list ends on the main page, so the last
 * step also checks going back home from another tab.
 */
package welnenix.com.tw.golfacestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.course.HomeFragment;
import app.fragments.MoreFragment;
import app.membercenter.MemberCenterFragment;
import app.notification.NotificationFragment;
import app.order.action.OrderListFragment;
import server.StandInServer;
import welnenix.com.tw.golfacestore.activity.MainActivity;

/** The start: the home tab shows what the server holds, and each bottom tab opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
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
    public void homeShowsTheServersTicketsAndTabsOpenTheirScreens() {
        MainActivity activity = Screens.launch(server).get();
        assertTrue("home shows the seeded tickets", Screens.waitFor(() ->
                Screens.visibleTexts(activity.getWindow().getDecorView()).contains("Lakeside round tomorrow"), 5000));
        assertTrue(shown(activity) instanceof HomeFragment);

        BottomNavigationView tabs = activity.findViewById(R.id.bottomNavBar);
        // Each row pairs a menu item id with the fragment class expected in the container after
        // selecting it.
        Object[][] expected = {
                {R.id.purchase_record, OrderListFragment.class},
                {R.id.tab_button_member_center, MemberCenterFragment.class},
                {R.id.notification_center, NotificationFragment.class},
                {R.id.tab_button_more, MoreFragment.class},
                {R.id.tab_button_main_page, HomeFragment.class},
        };
        for (Object[] tab : expected) {
            tabs.setSelectedItemId((Integer) tab[0]);
            // About 200 ms of looper time lets the tab's fragment transaction run before the
            // container is read.
            Screens.waitFor(() -> false, 200);
            assertEquals(tab[1], shown(activity).getClass());
        }
    }

    /**
     * Returns whatever fragment fills the content container, or null if there is none, so an
     * instanceof check on the result fails rather than throws.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
