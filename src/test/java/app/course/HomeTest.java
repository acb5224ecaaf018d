/*
 * Checks the home page of MainActivity against a StandInServer's index: its rows, course list and
 * five banners must appear. Tapping a ticket, a course, the first banner and the "Early bird"
 * entry must then start the right screen with the right extra, or open the search with its filter.
 * After each started screen, backToHome pauses and resumes the activity and waits for the refresh
 * spinner to stop before the next tap. ids and tap are shared with TicketSearchTest, to read a
 * result list's sale item ids and to click the nearest clickable ancestor of a text.
 */
package app.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.golf.adapter.SaleItemListAdapter;
import server.StandInServer;
import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.Screens;
import welnenix.com.tw.golfacestore.activity.MainActivity;
import welnenix.com.tw.golfacestore.api.data_class.SaleItem;
import welnenix.com.tw.golfacestore.ui.course_detail.CourseDetailActivity;
import welnenix.com.tw.golfacestore.ui.ticket_detail.TicketDetailActivity;

/** The home page: what the server's index holds, and where its taps lead. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private StandInServer server;
    private ActivityController<MainActivity> controller;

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
    public void homeShowsTheIndexAndItsTapsOpenTicketsCoursesAndSearches() {
        controller = Screens.launch(server);
        MainActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        // The launch loads the whole index before the first text can show, hence the 15000 ms
        // budget.
        assertTrue(Screens.waitFor(() -> Screens.visibleTexts(root).contains("Lakeside round tomorrow"), 15000));
        assertTrue(Screens.visibleTexts(root).containsAll(Arrays.asList("Linkou smart-cart round", "Golf trips",
                "Kaohsiung golf weekend", "Classic courses", "Sunrise", "Linkou Highland Golf Club、Taichung Lakeside Golf Course"
                        + "、Kaohsiung Sunrise Golf Club、Hualien Pacific Golf Resort")));
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.banners_pager)).getAdapter().getCount());

        tap(root, "Lakeside round tomorrow");
        // getNextStartedActivity hands out and removes the oldest started intent not yet read, so
        // each tap's intent is read only once.
        Intent ticket = shadowOf(activity).getNextStartedActivity();
        assertEquals(TicketDetailActivity.class.getName(), ticket.getComponent().getClassName());
        // A ticket row passes the whole SaleItem, while the banner below passes only an id;
        // TicketDetailActivity builds its fragment from either extra.
        assertEquals("s10", ((SaleItem) ticket.getSerializableExtra("ARG_SALE_ITEM")).getSaleItemId());

        backToHome(controller);
        tap(root, "Sunrise");
        Intent course = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("c3", course.getStringExtra("ARG_COURSE_ID"));

        // The first banner links to the smart-cart ticket ("APP_TICKETINFO_s2").
        backToHome(controller);
        View banners = activity.findViewById(R.id.banners_pager);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at (40, 40) in the pager's own coordinates make a tap on
        // its current, first page.
        banners.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 40, 0));
        banners.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 40, 40, 0));
        assertEquals("s2", shadowOf(activity).getNextStartedActivity().getStringExtra("ARG_SALE_ITEM_ID"));

        backToHome(controller);
        tap(root, "Early bird");
        // The condition never holds, so this only lets 200 ms of main-thread work run, enough for
        // the fragment swap to finish.
        Screens.waitFor(() -> false, 200);
        TicketSearchFragment search = (TicketSearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        RecyclerView results = search.getView().findViewById(R.id.recycler_sale_items);
        assertTrue(Screens.waitFor(() -> ids(results).equals(Arrays.asList("s3")), 5000));
        // The "Early bird" entry applies one filter, which shows as the count on the filter
        // button.
        assertEquals("Filters (1)", ((TextView) search.getView().findViewById(R.id.btn_filter)).getText().toString());
    }

    @Test
    public void homeTellsWhenTheIndexCannotBeLoaded() {
        // Stopping the server before launch makes the index request fail, which must raise the
        // pull-down-to-retry toast.
        server.stop();
        controller = Screens.launch(server);
        assertTrue(Screens.waitFor(() -> "Could not load the page. Pull down to try again."
                .equals(ShadowToast.getTextOfLatestToast()), 15000));
    }


    /** Back from a started screen: the home resumes, reloads the index and takes taps again. */
    private static void backToHome(ActivityController<MainActivity> controller) {
        // Pausing and then resuming mimics a return from the started screen; the resume reloads
        // the index, and waiting for the refresh to end keeps the next tap on the reloaded views.
        controller.pause().resume();
        View refresh = controller.get().findViewById(R.id.swipe_refresh);
        Screens.waitFor(() -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) refresh).isRefreshing(), 5000);
    }

    static List<String> ids(RecyclerView results) {
        List<String> ids = new ArrayList<>();
        // An adapter with no submitted list gives an empty id list rather than failing.
        if (((SaleItemListAdapter) results.getAdapter()).getCurrentList() != null) {
            for (SaleItem item : ((SaleItemListAdapter) results.getAdapter()).getCurrentList()) {
                ids.add(item.getSaleItemId());
            }
        }
        return ids;
    }

    static void tap(View root, String text) {
        View view = Screens.withText(root, text);
        // Climbs from the view showing the text to its first ancestor that has a click listener,
        // since rows often take the click on a parent.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
