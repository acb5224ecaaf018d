/*
 * Logs a member in against a StandInServer, opens MainActivity on the member center tab, turns
 * maintenance on and clicks the saved card button, then checks that the shared MaintenanceFragment
 * dialog shows the server's message and end time. It then opens NewsListActivity and checks that
 * no second notice appears, and that the close button removes the notice and finishes the
 * activity. Setup detaches the shared notice and the shared member center from any earlier
 * activity, and teardown closes launched screens before stopping the server.
 */
package maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.membercenter.MemberCenterFragment;
import server.StandInServer;
import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.Screens;
import welnenix.com.tw.golfacestore.activity.MainActivity;
import welnenix.com.tw.golfacestore.ui.more.NewsListActivity;

/** The maintenance notice: a 503 reply shows the server's message and end time; close leaves the app. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {
    private StandInServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void startServer() {
        // the app keeps one notice and one member center; a screen an earlier test left open may
        // still hold them
        for (Fragment cached : new Fragment[]{MaintenanceFragment.Companion.getSharedInstance(), MemberCenterFragment.newInstance("")}) {
            if (cached.isAdded()) {
                // commitNowAllowingStateLoss detaches the fragment at once, even if its old
                // activity has already saved state, so each test starts with isAdded() false.
                cached.getParentFragmentManager().beginTransaction().remove(cached).commitNowAllowingStateLoss();
            }
        }
        server = StandInServer.start(0);
    }

    @After
    public void stopServer() {
        // Destroying the launched activities releases the shared fragments they hold before the
        // next test's setup looks at them.
        Screens.closeAll();
        server.stop();
    }

    @Test
    public void aMemberCallDuringMaintenanceShowsTheServersNoticeAndCloseLeaves() throws Exception {
        Screens.logIn(server, "0912345678", "golf1234");
        controller = Screens.launch(server);
        MainActivity activity = controller.get();
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavBar)).setSelectedItemId(R.id.tab_button_member_center);
        // The supplier never returns true, so this just runs the main looper for about 200 ms and
        // lets the tab switch and its replies finish.
        Screens.waitFor(() -> false, 200);
        // Maintenance goes on only after the tab has loaded, so the 503 answers the click below
        // rather than the tab's own calls.
        server.setMaintenance(true);
        activity.findViewById(R.id.saved_card_button).performClick();
        MaintenanceFragment notice = MaintenanceFragment.Companion.getSharedInstance();
        // Only the "Back at 20" prefix of the end time is asserted; the rest of the time text is
        // left unchecked.
        assertTrue(Screens.waitFor(() -> notice.getDialog() != null && notice.getDialog().isShowing()
                && ((TextView) notice.getDialog().findViewById(R.id.end_date_text)).getText().toString().startsWith("Back at 20"), 5000));
        TextView message = notice.getDialog().findViewById(R.id.message_text);
        assertEquals("Golface Store is being upgraded. Please come back after the end time.", message.getText().toString());

        // another screen's header now reports the maintenance too: the notice already shown stays the only one
        Robolectric.buildActivity(NewsListActivity.class).setup();
        Screens.waitFor(() -> false, 1000);
        // A showing dialog that holds a message_id view would be the main screen's own notice,
        // which here would be a second notice beside the shared one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("no second notice", dialog.isShowing() && dialog.findViewById(R.id.message_id) != null);
        }

        notice.getDialog().findViewById(R.id.close_button).performClick();
        Screens.waitFor(activity::isFinishing, 1000);
        assertFalse(notice.isAdded());
        // waitFor's result above is ignored, so this line is what fails if close does not finish
        // the activity within the second.
        assertTrue("close leaves the app", activity.isFinishing());
    }
}
