/*
 * Opens TicketDetailActivity against a fresh server by sale item id, as
 * MainActivity.openTicketDetail does. open points the API client at this server before launching.
 * One test waits for the page to load, checks its texts and the same-day listing, then follows
 * that listing to another ticket and books it. The other opens an item the server reports as off
 * sale and expects an alert whose OK closes the activity.
 */
package welnenix.com.tw.golfacestore.ui.ticket_detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import server.StandInServer;
import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.Screens;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.SaleItem;
import welnenix.com.tw.golfacestore.ui.purchase_step.TicketConfirmActivity;

/** The ticket page, opened by id as MainActivity.openTicketDetail opens it. */
@RunWith(RobolectricTestRunner.class)
public class TicketDetailTest {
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
    public void ticketPageShowsTheTicketAndOtherTicketsThatDayAndBuysIt() {
        TicketDetailActivity activity = open("s1");
        View root = activity.getWindow().getDecorView();
        // The scroll view turns visible once the ticket has loaded; the first load gets up to 15
        // seconds.
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE, 15000));
        assertTrue(Screens.visibleTexts(root).containsAll(Arrays.asList("Linkou weekday morning round",
                "Linkou Highland Golf Club", "NT$2,400", "Green fee", "Caddy fee", "Player insurance")));

        // s2 tees off at the same course that day.
        RecyclerView others = activity.findViewById(R.id.rv_sale_item_list);
        // Exactly one other ticket is listed, and the ticket being shown is not among them.
        assertEquals(1, others.getAdapter().getItemCount());
        // Clicking a listed ticket reloads this same activity in place, so the wait watches its
        // texts rather than a new activity.
        others.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(Screens.waitFor(() -> Screens.visibleTexts(root).contains("Linkou smart-cart round")
                && activity.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE, 5000));
        assertTrue(Screens.visibleTexts(root).contains("What is a smart cart?"));

        activity.findViewById(R.id.btn_book_now).performClick();
        // Booking starts TicketConfirmActivity, whose intent is taken from the shadow without
        // running it.
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        assertEquals(TicketConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // The extra is the ticket now shown (s2), not the one the page was opened with.
        assertEquals("s2", ((SaleItem) confirm.getSerializableExtra("ARG_SALE_ITEM_CONTENT")).getSaleItemId());
    }

    @Test
    public void aTicketNoLongerOnSaleSaysSoAndCloses() {
        TicketDetailActivity activity = open("s9");
        // The off-sale reply comes as a dialog instead of page content.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null, 15000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Screens.visibleTexts(dialog.getWindow().getDecorView()).contains("This ticket is no longer on sale."));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK finishes the activity.
        assertTrue(Screens.waitFor(activity::isFinishing, 2000));
    }

    private TicketDetailActivity open(String saleItemId) {
        // Must run before the activity is built, so that its first request goes to this test's
        // server.
        ApiService.Companion.setBaseUrl(server.getBaseUrl());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketDetailActivity.class)
                .putExtra("ARG_SALE_ITEM_ID", saleItemId);
        return Robolectric.buildActivity(TicketDetailActivity.class, intent).setup().get();
    }
}
