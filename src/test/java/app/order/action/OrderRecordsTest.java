/*
 * Walks the purchase record tab, an order's detail, the date and player change with card payment,
 * refunds and gifts, all against a StandInServer that is started before each test and stopped
 * after it. Robolectric only records activity starts, so the tests capture each intent and build
 * TicketActionActivity or ChangeOrderPaymentActivity from it by hand. Results travel back through
 * receiveResult on the shadows. After each flow, the server's order JSON is checked, with
 * orderNo() predicting the numbers the server gives. TPDCard's test prime is static, so a test
 * sets it before paying and teardown clears it.
 */
package app.order.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import api.request.OrderCancelRequest;
import api.request.OrderJsonRequest;
import api.request.OrderPaymentRequest;
import api.request.OrderTransferRequest;
import app.login.LoginFragment;
import orderlist.OrderListAdapter;
import server.StandInServer;
import tech.cherri.tpdirect.api.TPDCard;
import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.Screens;
import welnenix.com.tw.golfacestore.activity.MainActivity;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.ContactInfo;
import welnenix.com.tw.golfacestore.api.data_class.OrderInfo;
import welnenix.com.tw.golfacestore.api.data_class.Product;
import welnenix.com.tw.golfacestore.ui.member_center.SettingsActivity;
import welnenix.com.tw.golfacestore.ui.purchase_record.ChangeOrderPaymentActivity;
import welnenix.com.tw.golfacestore.ui.purchase_record.TicketActionActivity;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

/** The record tab, an order's detail, changing its date or players, refunding it, and opening it from a notice. */
@RunWith(RobolectricTestRunner.class)
public class OrderRecordsTest {
    /**
     * New for each test; helpers such as openDetail() and giveAway() reach it through the app's
     * stored session.
     */
    private StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start(0);
    }

    @After
    public void stopServer() {
        // Clears the static prime so a prime set by one test cannot let a later test's payment
        // through.
        TPDCard.setTestPrime(null);
        Screens.closeAll();
        server.stop();
    }

    private MainActivity launch() {
        return Screens.launch(server).get();
    }

    @Test
    public void recordTabShowsTheHeldTicketsAndAllRecords() throws Exception {
        Screens.logIn(server, "0912345678", "golf1234");
        MainActivity main = openRecordTab();
        // Tab 0 holds tickets still usable; the member starts with exactly one.
        RecyclerView available = page(main, 0);
        assertTrue(Screens.waitFor(() -> available.getChildCount() == 1, 5000));
        List<String> card = Screens.visibleTexts(available.getChildAt(0));
        assertTrue(card.toString(), card.contains("Sunrise afternoon round"));
        assertTrue(card.contains("Order no. " + orderNo(1)));
        assertTrue(card.toString(), card.contains("Change players"));

        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Tab 1 lists every record as a short card with the order total.
        RecyclerView all = page(main, 1);
        assertTrue(Screens.waitFor(() -> all.getChildCount() == 1, 5000));
        assertTrue(Screens.visibleTexts(all.getChildAt(0)).contains("Total $4,700"));
    }

    @Test
    public void loggedOutRecordTabOffersTheLogIn() {
        MainActivity main = openRecordTab();
        // With no session the pager is hidden and only the log-in button shows.
        assertEquals(View.GONE, main.findViewById(R.id.pager).getVisibility());
        View logIn = main.findViewById(R.id.login_button);
        assertTrue(logIn.isShown());

        logIn.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // The log-in opens SettingsActivity hosting LoginFragment, with 1 as the entry point
        // extra.
        assertEquals(LoginFragment.class.getName(), next.getStringExtra("ARG_FRAGMENT_NAME"));
        assertEquals(1, next.getIntExtra("ARG_ACTION_FROM", 0));
    }

    @Test
    public void orderDetailShowsTheOrderAndItsQrCode() throws Exception {
        Screens.logIn(server, "0912345678", "golf1234");
        MainActivity main = openDetail();
        List<String> texts = Screens.visibleTexts(main.findViewById(R.id.content));
        assertTrue(texts.toString(), texts.contains("Order no. " + orderNo(1)));
        assertTrue(texts.contains("Price $4,700"));
        assertTrue(texts.contains("Wang Da-ming"));
        assertTrue(texts.contains("Two-part invoice - Mobile barcode: /ABC1234"));
        // This button starts the refund flow in later tests; it is enabled for the member's own
        // paid order and disabled for a received gift.
        assertTrue(main.findViewById(R.id.cart_screen_confirm_uc_button).isEnabled());
        ImageView qr = main.findViewById(R.id.qr_code_img_view);
        // The QR image is loaded asynchronously, so its drawable is polled for.
        assertTrue("the QR image from qrcodeLink", Screens.waitFor(() -> qr.getDrawable() != null, 5000));
    }

    @Test
    public void aGiftAfterAVisitToAnOrdersDetailLeavesTheAvailableTickets() throws Exception {
        Screens.logIn(server, "0912345678", "golf1234");
        MainActivity main = openDetail();
        main.onBackPressed();   // the pager's pages are made anew, all records first
        // Back returns to the list, whose pager is rebuilt with the all-records tab showing.
        assertTrue(Screens.waitFor(() -> shown(main) instanceof OrderListFragment && main.findViewById(R.id.tab_layout) != null, 3000));
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(0).select();
        // page() returns null while the rebuilt pager has no matching child, hence the null check.
        assertTrue(Screens.waitFor(() -> page(main, 0) != null && page(main, 0).getChildCount() == 1, 5000));

        // The checkout button on a held ticket's card opens the gift dialog, a DialogFragment
        // tagged "dialog".
        page(main, 0).findViewById(R.id.cart_screen_checkout_button).performClick();
        // The condition never holds, so this only lets the given span pass before the dialog
        // fragment is looked up.
        Screens.waitFor(() -> false, 300);
        View gift = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        // Switches the gift search from phone to email before the address is entered.
        gift.findViewById(R.id.switch_mode_text).performClick();
        ((EditText) gift.findViewById(R.id.email_input)).setText("meiling@example.com");
        gift.findViewById(R.id.search_button).performClick();
        // The recipient panel appears only after the server answers the search.
        assertTrue(Screens.waitFor(() -> gift.findViewById(R.id.result_panel).isShown(), 5000));
        ((CheckBox) gift.findViewById(R.id.confirm_terms)).setChecked(true);
        gift.findViewById(R.id.transfer_button).performClick();
        assertTrue(Screens.waitFor(() -> gift.findViewById(R.id.success_panel).isShown(), 5000));
        gift.findViewById(R.id.close_button).performClick();
        // Once given away, the ticket drops out of tab 0.
        assertTrue("the given ticket leaves the available ones", Screens.waitFor(() -> page(main, 0).getChildCount() == 0, 5000));
    }

    @Test
    public void changePlayersPaidByCardReplacesTheOrder() throws Exception {
        Screens.logIn(server, "0912345678", "golf1234");
        MainActivity main = openDetail();
        // The edit button starts the player change in TicketActionActivity.
        Intent actionIntent = tapForActivity(main, R.id.cart_screen_edit_button);
        TicketActionActivity action = Robolectric.buildActivity(TicketActionActivity.class, actionIntent).setup().get();
        assertTrue(Screens.waitFor(() -> shown(action) instanceof ChangeSpecFragment, 5000));
        ((RecyclerView) action.findViewById(R.id.spec_recycler_view)).getChildAt(1).performClick();
        // Confirming the change opens the card payment screen.
        ChangeOrderPaymentActivity pay = confirmChange(action);
        pay.findViewById(R.id.action_ticket_order_detail).performClick();
        List<String> sheet = Screens.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The order sheet shows the new total before anything is paid.
        assertTrue(sheet.toString(), sheet.contains("Total $6,400"));
        ShadowDialog.getLatestDialog().dismiss();

        enterCard(pay, "4242424242424242");
        TPDCard.setTestPrime("prime-ok");
        // Payment goes through only because the test prime was set on the line above.
        pressPay(pay);
        assertTrue(Screens.waitFor(() -> shown(pay) instanceof TicketDetailFragment, 5000));
        List<String> result = Screens.visibleTexts(pay.findViewById(R.id.content));
        assertTrue(result.toString(), result.contains("3 players"));
        // The replacement is the day's second order, so orderNo(2).
        assertTrue(result.contains("Order no. " + orderNo(2)));

        // The old order is kept but marked CHANGED, while the new one is ACTIVATE with 3 guests
        // and price "6400", a string in the JSON.
        assertEquals("CHANGED", server.getOrder(orderNo(1)).get("status").getAsString());
        JsonObject changed = server.getOrder(orderNo(2));
        assertEquals("ACTIVATE", changed.get("status").getAsString());
        assertEquals(3, changed.getAsJsonObject("purchaseInfo").get("guestNumber").getAsInt());
        assertEquals("6400", changed.get("orderPrice").getAsString());

        // Done closes the payment, the change and the detail; the record tab shows the new order.
        pay.findViewById(R.id.button).performClick();
        // Done finishes the payment activity first.
        assertTrue(pay.isFinishing());
        // confirmChange only peeked at the payment intent, so it is still queued and can be fed
        // back to the change screen as an OK result.
        shadowOf(action).receiveResult(shadowOf(action).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(action.isFinishing());
        // Feeding the change screen's intent back to main as OK is what returns it to the record
        // list with the new order.
        shadowOf(main).receiveResult(actionIntent, Activity.RESULT_OK, null);
        assertTrue(Screens.waitFor(() -> shown(main) instanceof OrderListFragment
                && Screens.visibleTexts(main.findViewById(R.id.pager)).contains("Order no. " + orderNo(2)), 5000));
    }

    @Test
    public void changeDateNeedsTheTermsAndACardThatGetsAPrime() throws Exception {
        Screens.logIn(server, "0912345678", "golf1234");
        // Opens the date change on the held ticket and picks the tee-off whose name ends with this
        // text.
        TicketActionActivity action = changeDateTo(openRecordTab(), "(later date)");
        ((RecyclerView) action.findViewById(R.id.spec_recycler_view)).getChildAt(0).performClick();
        // Next goes from the spec list to the terms and confirm page.
        action.findViewById(R.id.next_button).performClick();
        assertTrue(Screens.waitFor(() -> action.findViewById(R.id.btn_confirm_change) != null
                && action.findViewById(R.id.btn_confirm_change).isShown(), 5000));
        // Confirming before the terms box is ticked only shows a toast and starts nothing.
        action.findViewById(R.id.btn_confirm_change).performClick();
        assertEquals("Please agree to the change terms first", ShadowToast.getTextOfLatestToast());
        agreeAndConfirm(action);
        // agreeAndConfirm peeked, so getNextStartedActivity here still returns the payment intent
        // and takes it off the queue.
        ChangeOrderPaymentActivity pay = Robolectric.buildActivity(ChangeOrderPaymentActivity.class,
                shadowOf(action).getNextStartedActivity()).setup().get();

        // Only eight digits: the payment is refused on the field itself before any dialog.
        enterCard(pay, "42424242");
        pay.findViewById(R.id.fragment_order_change_btn_confirm).performClick();
        assertNotNull("a short card number is refused",
                ((EditText) pay.findViewById(R.id.fragment_order_change_cet_card_number)).getError());

        // Differs from the accepted number only in its last digit.
        enterCard(pay, "4242424242424241");
        // With the prime set, the failure dialog below comes from the card number rather than from
        // a missing prime.
        TPDCard.setTestPrime("prime-ok");
        pressPay(pay);
        assertTrue("a card that fails the check gets no prime", Screens.waitFor(() ->
                Screens.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString()
                        .contains(pay.getString(R.string.order_change_message_can_not_get_prime)), 3000));
        // No order changed, so the original stays ACTIVATE.
        assertEquals("ACTIVATE", server.getOrder(orderNo(1)).get("status").getAsString());
        ShadowDialog.getLatestDialog().dismiss();

        // The prime is still set from the earlier attempt, so the corrected card goes through.
        enterCard(pay, "4242424242424242");
        pressPay(pay);
        assertTrue(Screens.waitFor(() -> shown(pay) instanceof TicketDetailFragment, 5000));
        // The new order takes the chosen tee-off's sale item, and the original becomes CHANGED.
        assertEquals("s7", server.getOrder(orderNo(2)).get("saleItemId").getAsString());
        assertEquals("CHANGED", server.getOrder(orderNo(1)).get("status").getAsString());
    }

    @Test
    public void aChangeToATicketWithAnEventPriceShowsAndChargesThatPrice() throws Exception {
        Screens.logIn(server, "0912345678", "golf1234");
        // Giving order 1 away leaves this member without a ticket until the next line buys order
        // 2.
        giveAway(orderNo(1), "0922333444");
        // The purchase uses the session of the member currently logged in.
        buy(ApiService.Companion.create(WelnenixUtility.getUserSession(RuntimeEnvironment.getApplication())), "s1", "s1-4");
        TicketActionActivity action = changeDateTo(openRecordTab(), "Linkou smart-cart round");
        RecyclerView specs = action.findViewById(R.id.spec_recycler_view);
        // The chosen tee-off offers two specs.
        assertTrue(Screens.waitFor(() -> specs.getChildCount() == 2, 3000));
        // 4 players at $8,000, less the event's $200 a player
        assertTrue(Screens.visibleTexts(specs.getChildAt(1)).toString(), Screens.visibleTexts(specs.getChildAt(1)).contains("$7,200"));
        specs.getChildAt(1).performClick();
        // confirmChange moves on from the spec list; the confirm page stays in the action activity
        // behind the payment screen.
        ChangeOrderPaymentActivity pay = confirmChange(action);
        List<String> confirm = Screens.visibleTexts(action.findViewById(R.id.content));
        // The price is read as the fifth visible text after the "After the change" label, so this
        // ties to the confirm page's layout order.
        assertEquals(confirm.toString(), "$7,200", confirm.get(confirm.indexOf("After the change") + 5));
        assertTrue(Screens.visibleTexts(pay.findViewById(R.id.content)).contains("New order total: $7,200"));

        enterCard(pay, "4242424242424242");
        TPDCard.setTestPrime("prime-ok");
        pressPay(pay);
        assertTrue(Screens.waitFor(() -> shown(pay) instanceof TicketDetailFragment, 5000));
        // Orders 1 and 2 exist already, so the changed order is the third of the day.
        assertEquals("7200", server.getOrder(orderNo(3)).get("orderPrice").getAsString());
    }

    @Test
    public void refundIsHeldWithTheFeeOfItsRules() throws Exception {
        Screens.logIn(server, "0912345678", "golf1234");
        MainActivity main = openDetail();
        Intent actionIntent = tapForActivity(main, R.id.cart_screen_confirm_uc_button);
        // Opens the refund page and waits until its fee figures are loaded.
        TicketActionActivity action = openRefund(actionIntent);
        List<String> page = Screens.visibleTexts(action.findViewById(R.id.content));
        // Ten percent more than 48 hours before tee-off, waived on the member's first refund.
        assertTrue(page.toString(), page.containsAll(List.of("-$470", "+$470", "You get back", "$4,700")));
        View submit = action.findViewById(R.id.submit_button);
        // Submit stays disabled until a refund reason is ticked.
        assertFalse("no reason, no refund", submit.isEnabled());
        ((CheckBox) ((LinearLayout) action.findViewById(R.id.reason_container)).getChildAt(1)).setChecked(true);
        assertTrue(submit.isEnabled());

        submit.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The result page replaces the refund form after the server accepts.
        assertTrue(Screens.waitFor(() -> shown(action) instanceof ResultFragment, 5000));
        assertTrue(Screens.visibleTexts(action.findViewById(R.id.content)).contains("Refund requested"));
        JsonObject order = server.getOrder(orderNo(1));
        assertEquals("REFUND", order.get("status").getAsString());
        // The fee is waived as the member's first refund, so the server keeps 0 and records
        // useFirstRefund.
        assertEquals(0, order.get("_refundFee").getAsInt());
        assertTrue(order.get("useFirstRefund").getAsBoolean());

        action.findViewById(R.id.button_submit).performClick();
        // Closing the result page returns RESULT_OK, which the record tab receives next and
        // redraws the order as refunded.
        assertEquals(Activity.RESULT_OK, shadowOf(action).getResultCode());
        shadowOf(main).receiveResult(actionIntent, Activity.RESULT_OK, null);
        assertTrue(Screens.waitFor(() -> Screens.visibleTexts(main.findViewById(R.id.pager)).contains("Refunded"), 5000));
    }

    @Test
    public void laterRefundsLoseTheFeeOfTheirStep() throws Exception {
        Screens.logIn(server, "0912345678", "golf1234");
        ApiService api = ApiService.Companion.create(WelnenixUtility.getUserSession(RuntimeEnvironment.getApplication()));
        // The first refund is spent through the API on order 1, so no waiver is left for the
        // second ticket.
        assertTrue(api.userOrderRefund(OrderCancelRequest.Companion.toRequestBody(orderNo(1), "plans changed"))
                .execute().body().getErrorMsg() == null);
        // A second ticket: s7 for two, $4,200, more than 48 hours ahead (10% fee).
        OrderInfo bought = buy(api, "s7", "s7-2");

        // The first all-records row must be the new ticket, since the figures below are its own.
        MainActivity main = openDetail();
        TicketActionActivity action = openRefund(tapForActivity(main, R.id.cart_screen_confirm_uc_button));
        List<String> page = Screens.visibleTexts(action.findViewById(R.id.content));
        // Worked: 10% of $4,200 is $420, and $4,200 − $420 leaves $3,780.
        assertTrue(page.toString(), page.containsAll(List.of("-$420", "You get back", "$3,780")));
        // Without the first-refund waiver, no +$420 line offsets the fee.
        assertFalse("no fee waived", page.contains("+$420"));
        ((CheckBox) ((LinearLayout) action.findViewById(R.id.reason_container)).getChildAt(2)).setChecked(true);
        action.findViewById(R.id.submit_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> shown(action) instanceof ResultFragment, 5000));
        JsonObject refunded = server.getOrder(bought.getOrderNumber());
        assertEquals("REFUND", refunded.get("status").getAsString());
        // The server keeps the full $420 fee.
        assertEquals(420, refunded.get("_refundFee").getAsInt());
    }

    @Test
    public void refundTheServerRefusesShowsItsMessage() throws Exception {
        Screens.logIn(server, "0912345678", "golf1234");
        MainActivity main = openDetail();
        TicketActionActivity action = openRefund(tapForActivity(main, R.id.cart_screen_confirm_uc_button));
        // The order is given away after the refund page has loaded, so the server refuses the
        // submit below.
        giveAway(orderNo(1), "0922333444");   // meanwhile, on another device

        ((CheckBox) ((LinearLayout) action.findViewById(R.id.reason_container)).getChildAt(0)).setChecked(true);
        action.findViewById(R.id.submit_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server's message is shown as a toast.
        assertTrue(Screens.waitFor(() -> "This order cannot be changed now".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The test stays on the refund form, and the order status is unchanged.
        assertTrue(shown(action) instanceof RefundSpecFragment);
        assertEquals("ACTIVATE", server.getOrder(orderNo(1)).get("status").getAsString());
    }

    @Test
    public void notificationOfAGiftOpensTheOrderOnTheRecordTab() throws Exception {
        Screens.logIn(server, "0912345678", "golf1234");
        // The gift is made while the giver is logged in, because giveAway() uses the stored
        // session; only then does the receiver log in.
        giveAway(orderNo(1), "0922333444");
        Screens.logIn(server, "0922333444", "swing5678");
        MainActivity main = launch();
        BottomNavigationView tabs = main.findViewById(R.id.bottomNavBar);
        tabs.setSelectedItemId(R.id.notification_center);
        View root = main.getWindow().getDecorView();
        // The gift notice is found by part of its text anywhere in the window.
        assertTrue(Screens.waitFor(() -> find(root, "gave you a ticket") != null, 5000));
        View notice = find(root, "gave you a ticket");
        // Climbs from the text to the nearest view with a click listener, which need not be the
        // list row.
        while (!notice.hasOnClickListeners()) {
            notice = (View) notice.getParent();
        }
        notice.performClick();

        // Tapping the gift notice switches to the record tab and opens the order's detail.
        assertTrue(Screens.waitFor(() -> shown(main) instanceof OrderRecordFragment
                && main.findViewById(R.id.content_scroll_view).isShown(), 5000));
        assertEquals(R.id.purchase_record, tabs.getSelectedItemId());
        List<String> texts = Screens.visibleTexts(main.findViewById(R.id.content));
        assertTrue(texts.toString(), texts.contains("Order no. " + orderNo(1)));
        assertTrue(texts.containsAll(List.of("Gift records", "From Wang Da-ming")));
        // A received gift has its refund button disabled.
        assertFalse("a gift cannot be refunded", main.findViewById(R.id.cart_screen_confirm_uc_button).isEnabled());
    }

    // ---- helpers ----

    private static String orderNo(int n) {
        // Builds "GA", today's date as yyMMdd, then n padded to four digits; n = 2 ends the number
        // with "0002".
        return String.format("GA%s%04d", LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")), n);
    }

    private static Fragment shown(FragmentActivity activity) {
        // The fragment in the content container, or null when none is there.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Used both logged in and logged out; the tab layout appears in both cases.
     */
    private MainActivity openRecordTab() {
        MainActivity main = launch();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavBar)).setSelectedItemId(R.id.purchase_record);
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.tab_layout) != null, 3000));
        return main;
    }

    /** The list of a tab: 0 shows full cards (OrderListAdapter), 1 short ones. */
    private static RecyclerView page(MainActivity main, int position) {
        ViewPager pager = main.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.rlWelcomeList);
            if ((list.getAdapter() instanceof OrderListAdapter) == (position == 0)) {
                return list;
            }
        }
        return null;
    }

    /** The first order of the all-records tab, opened. */
    private MainActivity openDetail() {
        // Taps the first row of the all-records tab and waits until the order detail's scroll view
        // shows.
        MainActivity main = openRecordTab();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        assertTrue(Screens.waitFor(() -> page(main, 1).getChildCount() > 0, 5000));
        page(main, 1).getChildAt(0).performClick();
        assertTrue(Screens.waitFor(() -> shown(main) instanceof OrderRecordFragment
                && main.findViewById(R.id.content_scroll_view).isShown(), 5000));
        return main;
    }

    private static Intent tapForActivity(Activity activity, int id) {
        // The click only records the start; the intent is taken off the shadow's queue and
        // returned for the caller to build.
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Change date on the one held ticket's card, then the tee-off whose ticket name ends so: its specs show. */
    private static TicketActionActivity changeDateTo(MainActivity main, String ticket) {
        // Needs the member to hold exactly one ticket, whose card has the change-date button.
        assertTrue(Screens.waitFor(() -> page(main, 0).getChildCount() == 1, 5000));
        TicketActionActivity action = Robolectric.buildActivity(TicketActionActivity.class,
                tapForActivity(main, R.id.cart_screen_secondary_button)).setup().get();
        // The new activity first asks for a tee-off in an AlertDialog list.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        ListView teeOffs = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int chosen = -1;
        for (int i = 0; i < teeOffs.getCount(); i++) {
            // The loop does not stop at a match, so the last item ending with the text wins; with
            // none, chosen stays -1.
            if (teeOffs.getItemAtPosition(i).toString().endsWith(ticket)) {
                chosen = i;
            }
        }
        shadowOf(teeOffs).performItemClick(chosen);
        assertTrue(Screens.waitFor(() -> shown(action) instanceof ChangeSpecFragment, 5000));
        return action;
    }

    private static TicketActionActivity openRefund(Intent intent) {
        TicketActionActivity action = Robolectric.buildActivity(TicketActionActivity.class, intent).setup().get();
        // The refund form counts as ready only once its loading indicator is hidden, so the fee
        // lines are filled.
        assertTrue(Screens.waitFor(() -> shown(action) instanceof RefundSpecFragment
                && !action.findViewById(R.id.loading_indicator).isShown(), 5000));
        return action;
    }

    /** Next on the spec list, then the terms and the confirm button: the card payment opens. */
    private static ChangeOrderPaymentActivity confirmChange(TicketActionActivity action) {
        action.findViewById(R.id.next_button).performClick();
        assertTrue(Screens.waitFor(() -> action.findViewById(R.id.btn_confirm_change) != null
                && action.findViewById(R.id.btn_confirm_change).isShown(), 5000));
        agreeAndConfirm(action);
        // Peeks rather than takes, so the payment intent stays queued for a later
        // getNextStartedActivity.
        return Robolectric.buildActivity(ChangeOrderPaymentActivity.class,
                shadowOf(action).peekNextStartedActivity()).setup().get();
    }

    private static void agreeAndConfirm(TicketActionActivity action) {
        ((CheckBox) action.findViewById(R.id.cb_agree)).setChecked(true);
        action.findViewById(R.id.btn_confirm_change).performClick();
        // Peeks so the intent stays queued for the caller.
        Intent pay = shadowOf(action).peekNextStartedActivity();
        assertEquals(ChangeOrderPaymentActivity.class.getName(), pay.getComponent().getClassName());
    }

    private static void enterCard(Activity pay, String number) {
        ((EditText) pay.findViewById(R.id.fragment_order_change_cet_card_number)).setText(number);
        ((Spinner) pay.findViewById(R.id.fragment_order_change_spinner_month)).setSelection(12);
        ((Spinner) pay.findViewById(R.id.fragment_order_change_spinner_year)).setSelection(3);
        ((EditText) pay.findViewById(R.id.fragment_order_change_cet_cvv)).setText("123");
    }

    private static void pressPay(Activity pay) {
        pay.findViewById(R.id.fragment_order_change_btn_confirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** A ticket of the spec, bought and paid for by the logged-in member. */
    private static OrderInfo buy(ApiService api, String saleItemId, String specId) throws Exception {
        OrderInfo order = new OrderInfo();
        order.setSaleItemId(saleItemId);
        Product ticket = new Product();
        ticket.setProductId(saleItemId + "-ticket");
        ticket.setSpecId(specId);
        ticket.setQuantity(1);
        order.setProductList(new ArrayList<>(List.of(ticket)));
        ContactInfo contact = new ContactInfo();
        contact.setName("Wang Da-ming");
        contact.setPhone("0912345678");
        order.setContactInfo(contact);
        OrderInfo bought = api.orderCreate(OrderJsonRequest.Companion.toRequestBody(order)).execute().body().getResponse();
        // Paying with a prime directly on the server call, so TPDCard's test prime is not
        // involved.
        bought.setPayType("payByPrime");
        bought.setPrime("prime-ok");
        assertTrue(api.orderPay(OrderPaymentRequest.Companion.toRequestBody(bought)).execute().isSuccessful());
        return bought;
    }

    private static void giveAway(String orderNumber, String to) throws Exception {
        // Uses the stored session, so the ticket is given by whoever is logged in at the time.
        String session = WelnenixUtility.getUserSession(RuntimeEnvironment.getApplication());
        assertTrue(ApiService.Companion.create(session)
                .orderTransfer(OrderTransferRequest.Companion.toRequestBody(orderNumber, to)).execute().isSuccessful());
    }

    private static View find(View view, String text) {
        // Depth-first: returns the first TextView whose text contains the substring, or null when
        // none does.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
