/*
 * Tests the ticket search that the home page's floating button opens, against a StandInServer. One
 * test pads the server with copies of a sale item and checks a first page of 20 results. It then
 * fails the second page with maintenance on, retries it and compares the whole list with the
 * server's own one-page answer from serverAnswer. The other test narrows the 9 unfiltered results
 * by area, sort order, minimum price and players, checking each step's list with expect.
 */
package app.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.request.SearchRequest;
import server.StandInServer;
import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.Screens;
import welnenix.com.tw.golfacestore.activity.MainActivity;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.SaleItem;
import welnenix.com.tw.golfacestore.utility.SearchCondition;

/** The ticket search opened by the home page's search button. */
@RunWith(RobolectricTestRunner.class)
public class TicketSearchTest {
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
    public void searchPagesThroughTheServersAnswerAndRetriesAFailedPage() throws IOException {
        // Adds 25 copies of s7 to the seeded items; the server's full answer checked below holds
        // 34 ids, more than the first page of 20.
        server.addSaleItemCopies("s7", 25);
        RecyclerView results = openSearch().findViewById(R.id.recycler_sale_items);
        assertTrue(Screens.waitFor(() -> HomeTest.ids(results).size() == 20, 15000));

        // The second page fails while the server is down; its retry asks for the same page again.
        server.setMaintenance(true);
        results.scrollToPosition(19);
        // The poll scrolls to the last position every time, because the list's length can change
        // while the failed page settles, and the retry button lives in a row at the end.
        assertTrue(Screens.waitFor(() -> {
            results.scrollToPosition(results.getAdapter().getItemCount() - 1);
            View retry = results.findViewById(R.id.retry_button);
            return retry != null && retry.getVisibility() == View.VISIBLE;
        }, 5000));
        // Maintenance is lifted before the retry, so the repeated request for the same page
        // succeeds.
        server.setMaintenance(false);
        results.findViewById(R.id.retry_button).performClick();

        // The expected ids come straight from the server, for an unfiltered condition, all on one
        // page.
        List<String> all = serverAnswer(new SearchCondition());
        assertEquals(34, all.size());
        // The result of this wait is not asserted; the equality check below reports the mismatch
        // if the list never reaches 34.
        Screens.waitFor(() -> HomeTest.ids(results).size() == all.size(), 5000);
        assertEquals(all, HomeTest.ids(results));
    }

    @Test
    public void areaOrderPlayersAndPriceFilterTheResults() {
        View screen = openSearch();
        RecyclerView results = screen.findViewById(R.id.recycler_sale_items);
        // With no filters set, the search lists 9 items.
        assertTrue(Screens.waitFor(() -> HomeTest.ids(results).size() == 9, 15000));

        ((Spinner) screen.findViewById(R.id.spinner_area)).setSelection(3);     // 南部
        ((Spinner) screen.findViewById(R.id.spinner_order)).setSelection(3);    // highest price first
        // The south area sorted by highest price first leaves three items, in this order.
        expect(results, "s5", "s7", "s6");

        screen.findViewById(R.id.btn_filter).performClick();
        ((EditText) screen.findViewById(R.id.et_price_min)).setText("2000");
        screen.findViewById(R.id.btn_apply_filter).performClick();
        // A minimum price of 2000 keeps only s5 of those three.
        expect(results, "s5");

        ((Spinner) screen.findViewById(R.id.spinner_players)).setSelection(3);
        View empty = screen.findViewById(R.id.tv_search_empty);
        // Position 3 of the players spinner matches nothing, so the empty label must show and the
        // list must hold no ids.
        assertTrue(Screens.waitFor(() -> empty.getVisibility() == View.VISIBLE, 5000));
        assertEquals(Arrays.asList(), HomeTest.ids(results));
    }

    private View openSearch() {
        controller = Screens.launch(server);
        MainActivity activity = controller.get();
        activity.findViewById(R.id.fab).performClick();
        // Lets 200 ms of main-thread work run so the search fragment replaces the content before
        // its view is read.
        Screens.waitFor(() -> false, 200);
        return activity.getSupportFragmentManager().findFragmentById(R.id.content).getView();
    }

    private static void expect(RecyclerView results, String... ids) {
        Screens.waitFor(() -> HomeTest.ids(results).equals(Arrays.asList(ids)), 5000);
        assertEquals(Arrays.asList(ids), HomeTest.ids(results));
    }

    /** What the server's search holds for the condition, all on one page. */
    private List<String> serverAnswer(SearchCondition condition) throws IOException {
        // A max of 100 fits every matching item on one page, instead of the 20 the screen's first
        // page shows.
        condition.setMax(100);
        List<String> ids = new ArrayList<>();
        for (SaleItem item : ApiService.Companion.create(null)
                .getSaleItemList(SearchRequest.Companion.toRequestBody(condition)).execute().body().getResponse().getList()) {
            ids.add(item.getSaleItemId());
        }
        return ids;
    }
}
