/*
 * Drives EditPlayerListActivity against a fresh server for each test. startServer logs in and
 * reads the first listed order's number into orderNumber, which open needs for its intent. Each
 * test opens the editor, types into rows or picks remembered names, then checks three things: what
 * the server stored, what the activity handed back, and what the account remembers. Saving and
 * clearing finish asynchronously, so the tests poll with Screens.waitFor before asserting.
 */
package welnenix.com.tw.golfacestore.ui.player_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import api.request.AvailabilityRequests;
import server.StandInServer;
import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.Screens;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

/** Editing the players of a paid order (the seeded s6 order for two of the first member). */
@RunWith(RobolectricTestRunner.class)
public class EditPlayerListActivityTest {
    private StandInServer server;
    private String orderNumber;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        // Login has to come first, because the API client below is built from the user session
        // that login stores.
        Screens.logIn(server, "0912345678", "golf1234");
        // Takes element 0 of the member's order list, so the tests depend on the seeded order
        // coming first.
        orderNumber = ApiService.Companion.create(WelnenixUtility.getUserSession(RuntimeEnvironment.getApplication()))
                .getOrderList(AvailabilityRequests.FACTORY.build(true)).execute().body()
                .getResponse().getList().get(0).getOrderNumber();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void savedNamesReachTheServerAndReturnToTheCaller() {
        // Only row 1 (the second player) is retyped, so the saved list keeps the first name and
        // replaces the second.
        EditPlayerListActivity editor = open("Wang Da-ming", "Chen Zhi-wei");
        row(editor, 1).setText("Lee Ming");
        editor.findViewById(R.id.save_button).performClick();

        // Saving is a network round trip; without this wait the server and result checks would
        // race it.
        assertTrue(Screens.waitFor(editor::isFinishing, 5000));
        // The server's playerList is compared as JSON text, so order, quoting and spelling must
        // all match.
        assertEquals("[\"Wang Da-ming\",\"Lee Ming\"]", server.getOrder(orderNumber).get("playerList").toString());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Four slots went in but two names come back, matching ARG_PLAYER_COUNT 2.
        assertEquals(Arrays.asList("Wang Da-ming", "Lee Ming"),
                shadowOf(editor).getResultIntent().getStringArrayListExtra("ARG_PLAYER_LIST"));
    }

    @Test
    public void rememberedNamesFillTheChosenRowAndClearForgetsThem() {
        // This first save records the names on the account, so the second editor has something to
        // offer.
        EditPlayerListActivity first = open("Wang Da-ming", "Chen Zhi-wei");
        first.findViewById(R.id.save_button).performClick();
        assertTrue(Screens.waitFor(first::isFinishing, 5000));

        EditPlayerListActivity editor = open("", "");
        // The condition is never true, so this simply lets 300 ms pass for the remembered names to
        // load.
        Screens.waitFor(() -> false, 300);
        // Focusing a row is what shows its area of remembered names.
        row(editor, 1).requestFocus();
        settle();
        ViewGroup chips = ((ListView) editor.findViewById(R.id.player_list_view)).getChildAt(1).findViewById(R.id.list_record_area);
        assertTrue(chips.isShown());
        // Two chips appear, one per name saved earlier, in the order they were saved.
        assertEquals(2, chips.getChildCount());
        chips.getChildAt(1).performClick();
        settle();
        assertEquals("Chen Zhi-wei", row(editor, 1).getText().toString());

        ((View) chips.getParent()).findViewById(R.id.clear_record).performClick();
        // Waits on the account's playerCache on the server rather than on the screen, since
        // clearing is a request.
        assertTrue(Screens.waitFor(() -> server.getAccount("0912345678").getAsJsonArray("playerCache").size() == 0, 5000));
        settle();
        // The chips' parent hides once nothing is remembered.
        assertEquals(View.GONE, ((View) chips.getParent()).getVisibility());
    }

    /** The editor as the purchase result opens it: four slots, two players. */
    private EditPlayerListActivity open(String first, String second) {
        // The intent mirrors the after-purchase caller: four slots, two of them filled, and a
        // count of 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPlayerListActivity.class)
                .putExtra("ARG_ACTION_FROM", "After Purchase")
                .putExtra("ARG_ORDER_NUMBER", orderNumber)
                .putExtra("ARG_PLAYER_LIST", new ArrayList<>(Arrays.asList(first, second, "", "")))
                .putExtra("ARG_PLAYER_COUNT", 2);
        // setup() runs the activity through create, start and resume, so its views exist before
        // settle runs posted work.
        EditPlayerListActivity editor = Robolectric.buildActivity(EditPlayerListActivity.class, intent).setup().get();
        settle();
        return editor;
    }

    private static EditText row(EditPlayerListActivity editor, int position) {
        // getChildAt indexes the laid-out children, so it equals the adapter position only while
        // the list is scrolled to its top.
        return ((ListView) editor.findViewById(R.id.player_list_view)).getChildAt(position).findViewById(R.id.player_edit_text);
    }

    private static void settle() {
        // Advances the main looper by 100 ms and runs whatever work falls due in that time.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
}
