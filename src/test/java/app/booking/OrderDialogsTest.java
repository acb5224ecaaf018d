/*
 * Drives the dialogs on a held ticket's card in the records tab against a StandInServer.
 * openRecords logs in, launches MainActivity, switches to the records tab, waits for the card to
 * be laid out and reads the order number from its "Order no. " text. The tests then open dialogs
 * through openDialog, fill them in and compare what they show with the server's account and order
 * data. settle runs pending main-thread work so clicks and posted tasks finish before the next
 * lookup, and stopServer closes the screens before stopping the server.
 */
package app.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import server.StandInServer;
import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.Screens;
import welnenix.com.tw.golfacestore.activity.MainActivity;

/** The dialogs of a held ticket's card in the records tab: give it away, the refund rules. */
@RunWith(RobolectricTestRunner.class)
public class OrderDialogsTest {
    private StandInServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private String orderNumber;

    @Before
    public void openRecords() throws Exception {
        server = StandInServer.start(0);
        Screens.logIn(server, "0912345678", "golf1234");
        controller = Screens.launch(server);
        activity = controller.get();
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavBar)).setSelectedItemId(R.id.purchase_record);
        View root = activity.getWindow().getDecorView();
        // The card is a row of a list, laid out on a later frame.
        assertTrue(Screens.waitFor(() -> {
            settle();
            return root.findViewById(R.id.cart_screen_checkout_button) != null;
        }, 5000));
        // If several visible texts start with the prefix, the last one wins; if none does,
        // orderNumber stays null.
        for (String text : Screens.visibleTexts(root)) {
            if (text.startsWith("Order no. ")) {
                orderNumber = text.substring("Order no. ".length());
            }
        }
    }

    @After
    public void stopServer() {
        Screens.closeAll();
        server.stop();
    }

    @Test
    public void givingTheTicketToTheSecondMemberMovesItOnTheServer() {
        View dialog = openDialog(R.id.cart_screen_checkout_button);
        // search switches the dialog to e-mail mode before typing, so the address goes into the
        // e-mail field rather than the phone field.
        search(dialog, "meiling@example.com");
        assertTrue(Screens.waitFor(() -> dialog.findViewById(R.id.result_panel).isShown(), 5000));
        assertEquals("Lin Mei-ling", text(dialog, R.id.recipient_name));
        ((CheckBox) dialog.findViewById(R.id.confirm_terms)).setChecked(true);
        dialog.findViewById(R.id.transfer_button).performClick();

        assertTrue(Screens.waitFor(() -> dialog.findViewById(R.id.success_panel).isShown(), 5000));
        assertEquals("Lin Mei-ling", text(dialog, R.id.receiver_name));
        // The transfer is checked on the server as well: the order's owner id must now equal the
        // recipient account's id.
        assertEquals(server.getAccount("meiling@example.com").get("id"), server.getOrder(orderNumber).get("_ownerId"));
    }

    @Test
    public void unknownMembersAndRefusedGiftsShowTheirMessages() {
        View dialog = openDialog(R.id.cart_screen_checkout_button);
        ((EditText) dialog.findViewById(R.id.phone_input)).setText("0933000111");
        dialog.findViewById(R.id.search_button).performClick();
        assertTrue(Screens.waitFor(() -> dialog.findViewById(R.id.not_found_panel).isShown(), 5000));
        assertTrue(Screens.visibleTexts(dialog).contains(activity.getString(R.string.transfer_not_found)));
        // Closing and settling lets the dialog go away before the card's button is tapped again
        // for a fresh dialog.
        dialog.findViewById(R.id.close_button).performClick();
        settle();

        // The member's own account is found, but the server will not give the ticket to its holder.
        View again = openDialog(R.id.cart_screen_checkout_button);
        search(again, "daming@example.com");
        assertTrue(Screens.waitFor(() -> again.findViewById(R.id.result_panel).isShown(), 5000));
        // This first tap, made before the terms are ticked, must only show the accept-terms toast.
        again.findViewById(R.id.transfer_button).performClick();
        assertEquals(activity.getString(R.string.msg_accept_terms), ShadowToast.getTextOfLatestToast());
        ((CheckBox) again.findViewById(R.id.confirm_terms)).setChecked(true);
        again.findViewById(R.id.transfer_button).performClick();
        assertTrue(Screens.waitFor(() -> again.findViewById(R.id.fail_panel).isShown(), 5000));
        // The refusal shows the message mapped for server code 923, and the order keeps its owner.
        assertEquals(activity.getString(R.string.api_error_923), text(again, R.id.error_text));
        assertEquals(server.getAccount("daming@example.com").get("id"), server.getOrder(orderNumber).get("_ownerId"));
    }

    @Test
    public void theRefundRulesShowTheOrdersFeeSteps() {
        View dialog = openDialog(R.id.cart_screen_x_image);
        List<String> texts = Screens.visibleTexts(dialog);
        // The seeded order costs 4,700; its steps take 10%, 30% and 50%.
        assertTrue(texts.toString(), texts.contains("Refund fee: $470"));
        assertTrue(texts.contains("Refund fee: $1,410"));
        assertTrue(texts.contains("Refund fee: $2,350"));
        // The last step runs until the order's tee-off date and time, as the server stores them,
        // joined by one space.
        assertTrue(texts.contains("Until " + server.getOrder(orderNumber).get("teeOffDate").getAsString() + " "
                + server.getOrder(orderNumber).get("teeOffTime").getAsString()));
    }

    /** Taps a button of the ticket's card; the view of the dialog it opens. */
    private View openDialog(int button) {
        // Returns the view of the dialog fragment tagged "dialog"; the settle lets the fragment
        // transaction commit and create that view before the lookup.
        activity.getWindow().getDecorView().findViewById(button).performClick();
        settle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
    }

    private static void search(View dialog, String email) {
        dialog.findViewById(R.id.switch_mode_text).performClick();
        ((EditText) dialog.findViewById(R.id.email_input)).setText(email);
        dialog.findViewById(R.id.search_button).performClick();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void settle() {
        // Advances the main looper's clock by 300 ms and runs the tasks that fall due by then.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }
}
