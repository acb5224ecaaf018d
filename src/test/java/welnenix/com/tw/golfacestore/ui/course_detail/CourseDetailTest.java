/*
 * Opens CourseDetailActivity with a course id and a cooperation-course name array, as
 * MainActivity.openCourseDetail does, and waits up to 15 seconds for its scroll view to become
 * visible. For a logged-in member it checks the course texts, the video player and the map
 * fragment, toggles the favourite off and back on against the server's account record, and taps
 * the only date to reach a TicketSearchFragment showing two tickets. For a guest it checks that
 * the favourite button is gone. Teardown only stops the server, since no screen here goes through
 * Screens.launch.
 */
package welnenix.com.tw.golfacestore.ui.course_detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.course.TicketSearchFragment;
import server.StandInServer;
import ui.courseinfo.CourseInfoFragment;
import ui.courseinfo.MapFragment;
import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.Screens;
import welnenix.com.tw.golfacestore.api.ApiService;

/** The course page, opened as MainActivity.openCourseDetail opens it. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailTest {
    private StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void coursePageShowsTheCourseTheServerHoldsTheFavouriteAndADateOpensItsTickets() throws Exception {
        // The session is stored before the activity is built, so the page loads as this member and
        // shows the favourite button.
        Screens.logIn(server, "0912345678", "golf1234");    // c1 is one of his favourites
        CourseDetailActivity activity = open("c1");
        View root = activity.getWindow().getDecorView();
        assertTrue(Screens.visibleTexts(root).containsAll(Arrays.asList("Linkou Highland Golf Club", "From NT$2,800",
                "Up to NT$3,600", "Summer morning special", "Notes: Soft spikes only. Check in 30 minutes before tee-off.")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.youtube_player_view).getVisibility());
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(page.getChildFragmentManager().findFragmentById(R.id.layout_map) instanceof MapFragment);

        View favourite = activity.findViewById(R.id.btn_favorite);
        favourite.performClick();
        // c1 starts as a favourite, so the first click removes it; RESULT_OK is the signal that
        // the call finished before the server's account is read.
        assertTrue(Screens.waitFor(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK, 5000));
        assertFalse(server.getAccount("0912345678").get("favorites").toString().contains("c1"));
        favourite.performClick();
        // The second click adds c1 back, and the test polls the server's record until it does.
        assertTrue(Screens.waitFor(() -> server.getAccount("0912345678").get("favorites").toString().contains("c1"), 5000));

        // c1's only day holds s1 and s2.
        RecyclerView dates = activity.findViewById(R.id.recycler_view_tickets);
        assertEquals(1, dates.getAdapter().getItemCount());
        // The view holder exists only because setup() laid out the list; the click opens that
        // day's tickets in the content container.
        dates.findViewHolderForAdapterPosition(0).itemView.performClick();
        Screens.waitFor(() -> false, 200);
        Fragment search = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(search instanceof TicketSearchFragment);
        // The count text arrives after the search reply, so it is polled; two matches c1's tickets
        // s1 and s2.
        assertTrue(Screens.waitFor(() -> Screens.visibleTexts(search.getView()).contains("2 tickets"), 5000));
    }

    @Test
    public void aGuestIsNotOfferedTheFavourite() {
        // No logIn here, so the page opens as a guest.
        CourseDetailActivity activity = open("c2");
        assertFalse(Screens.visibleTexts(activity.getWindow().getDecorView()).isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_favorite).getVisibility());
    }

    private CourseDetailActivity open(String courseId) {
        // Set here because this activity is built directly rather than through Screens.launch,
        // which sets the base URL itself.
        ApiService.Companion.setBaseUrl(server.getBaseUrl());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class)
                .putExtra("ARG_COURSE_ID", courseId)
                .putExtra("ARG_COOPERATION_COURSE_ARRAY", new String[]{"Linkou Highland Golf Club"});
        CourseDetailActivity activity = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
        // The scroll view becoming visible is the sign that the course reply has filled the page.
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE, 15000));
        return activity;
    }
}
