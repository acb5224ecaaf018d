/*
 * Walks TicketConfirmActivity through a ticket purchase on a 900dp-tall screen, with room for the
 * rows the tests reach through getChildAt. The steps are: choose a plan and add-ons, fill the
 * order form (discount, invoice, contact), then pay by card. open logs in, fetches a sale item and
 * launches the activity with it. toOrderForm leaves the plan step, and createOrder agrees and
 * submits, returning the server's copy of the order. enterCard and pay drive the card step.
 * TPDCard.setTestPrime decides what card tokenisation yields. stopServer resets it, so a prime set
 * in one test cannot reach the next.
 */
package welnenix.com.tw.golfacestore.ui.purchase_step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import api.request.SaleItemRequest;
import app.booking.LoadingDialog;
import server.StandInServer;
import tech.cherri.tpdirect.api.TPDCard;
import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.Screens;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.OrderInfo;
import welnenix.com.tw.golfacestore.api.data_class.SaleItem;

/** Buying a ticket: spec and add-ons, the order form with its discount and invoice, card payment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class TicketConfirmActivityTest {
    private StandInServer server;
    /**
     * Set by open; a test that calls open twice replaces it with the newer activity.
     */
    private TicketConfirmActivity confirm;

    @Before
    public void startServer() {
        server = StandInServer.start(0);
    }

    @After
    public void stopServer() {
        // Cleared before the server stops, so the next test starts with no prime.
        TPDCard.setTestPrime(null);
        server.stop();
    }

    @Test
    public void orderWithPlayersAddonPromoCodeAndPaperInvoiceIsCreatedAtTheShownPrice() throws Exception {
        open("s2");
        ExpandableListView specs = confirm.findViewById(R.id.spec_list_view);
        // performItemClick and getChildAt take flat positions, so the packed position of group 1
        // (the second plan) is converted first.
        int flat = specs.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
        specs.performItemClick(specs.getChildAt(flat), flat, 0);
        settle();
        RecyclerView addons = confirm.findViewById(R.id.addon_products_recycler_view);
        // The first add-on card opens a DialogFragment tagged "dialog", which is looked up by that
        // tag next.
        addons.getChildAt(0).performClick();
        settle();
        View addonDialog = ((DialogFragment) confirm.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        // Two clicks here produce the quantity 2 that the created order later lists for the
        // add-on.
        addonDialog.findViewById(R.id.addon_dialog_sub_count_text).performClick();
        addonDialog.findViewById(R.id.addon_dialog_sub_count_text).performClick();
        addonDialog.findViewById(R.id.addon_dialog_purchase_button).performClick();
        settle();
        // This total includes the two add-ons at 350 each (700). Less the 100 promo below, it
        // becomes the 7,800 that is shown and stored.
        assertEquals("Total $7,900", text(R.id.confirm_total_price));
        toOrderForm();

        confirm.findViewById(R.id.radio_promo).performClick();
        ((EditText) confirm.findViewById(R.id.input_promo)).setText("GOLF100");
        // The code is checked by the server, so the message appears only once the reply arrives.
        confirm.findViewById(R.id.btn_discount).performClick();
        TextView message = confirm.findViewById(R.id.txt_discount_message);
        assertTrue(Screens.waitFor(() -> message.isShown(), 5000));
        assertEquals("Applied: Promo GOLF100 NT$100 off", message.getText().toString());
        assertEquals("Total $7,800", text(R.id.total_price_text));

        confirm.findViewById(R.id.radio_personal).performClick();
        confirm.findViewById(R.id.radio_paper).performClick();
        // The city and township positions feed the stored address. Its four parts are joined with
        // ":::", the last being the typed detail.
        select(R.id.city_spinner, 1);
        select(R.id.township_spinner, 2);
        ((EditText) confirm.findViewById(R.id.edit_text_detail_address)).setText("No. 5, Lane 3");
        JsonObject order = createOrder();

        assertEquals("Amount due $7,800", text(R.id.ticket_payment_price_text));
        // A created but unpaid order is CONFIRM; the card tests check that paying turns it into
        // ACTIVATE.
        assertEquals("CONFIRM", order.get("status").getAsString());
        assertEquals("7800", order.get("orderPrice").getAsString());
        assertEquals(4, order.getAsJsonObject("purchaseInfo").get("guestNumber").getAsInt());
        // Add-ons are compared as exact JSON text, with name, unit price and quantity.
        assertEquals("[{\"name\":\"Lunch set\",\"price\":350,\"quantity\":2}]", order.get("addonList").toString());
        assertEquals("GOLF100", order.get("discountCode").getAsString());
        assertEquals("paper", order.get("deviceType").getAsString());
        assertEquals("103:::台北市:::大同區:::No. 5, Lane 3", order.get("orderContactAddress").getAsString());
    }

    @Test
    public void payingWithoutAPrimeFailsAndWithOneActivatesTheCouponOrder() throws Exception {
        String number = orderWithCoupon();
        enterCard("4242424242424242", "123");
        // No prime has been set yet, so paying fails with the invalid-card alert and the order
        // stays CONFIRM.
        confirm.findViewById(R.id.ticket_payment_pay_button).performClick();
        assertEquals(confirm.getString(R.string.invalid_card), dialogMessage());
        assertEquals("CONFIRM", server.getOrder(number).get("status").getAsString());

        // A non-empty prime lets the payment go through.
        TPDCard.setTestPrime("prime-test");
        confirm.findViewById(R.id.ticket_payment_pay_button).performClick();
        // The result page replaces the payment form; its record number view exists only after the
        // server confirms.
        assertTrue(Screens.waitFor(() -> confirm.findViewById(R.id.tvRecordNumber) != null, 5000));
        assertEquals("Order no. " + number, text(R.id.tvRecordNumber));
        // Paid equals the coupon order's price: 5,200 less 150 gives 5,050.
        assertEquals("Paid $5,050", text(R.id.tvTotalPrice));
        assertEquals("ACTIVATE", server.getOrder(number).get("status").getAsString());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(confirm).getResultCode());
    }

    @Test
    public void badCardsAreRefusedBeforeAnyRequestAndADeclineShowsTheFailure() throws Exception {
        String number = orderWithCoupon();
        // A short number is refused with a field error before any request, as is a two-digit code
        // just after.
        enterCard("4242", "123");
        pay();
        assertEquals(confirm.getString(R.string.Please_input_card_number),
                ((EditText) confirm.findViewById(R.id.ticket_payment_card_number_edit)).getError().toString());
        enterCard("4242424242424242", "12");
        pay();
        assertEquals(confirm.getString(R.string.Please_input_cvv),
                ((EditText) confirm.findViewById(R.id.ticket_payment_card_security_code_edit)).getError().toString());
        enterCard("4242424242424242", "123");
        // Month position 0 counts as no month chosen. Its toast, with no loading dialog, shows no
        // request was started.
        select(R.id.ticket_payment_expiration_month_spinner, 0);
        pay();
        assertEquals(confirm.getString(R.string.Please_select_expired_month), ShadowToast.getTextOfLatestToast());
        assertFalse(LoadingDialog.isShowing());

        TPDCard.setTestPrime("prime-test");
        // This number differs from the accepted one only in its last digit, and is refused even
        // with a prime set.
        enterCard("4242424242424241", "123");
        pay();
        assertEquals(confirm.getString(R.string.invalid_card), dialogMessage());
        assertEquals("CONFIRM", server.getOrder(number).get("status").getAsString());

        // An empty prime is what the bank declines (10003): the failure result, then pay again.
        TPDCard.setTestPrime("");
        enterCard("4242424242424242", "123");
        pay();
        // The failure page shows the decline message in tvRetryError.
        assertTrue(Screens.waitFor(() -> confirm.findViewById(R.id.tvRetryError) != null, 5000));
        assertEquals(confirm.getString(R.string.api_error_10003), text(R.id.tvRetryError));
        // Booking another from the failure page brings back the payment form. The order is still
        // CONFIRM, so it can be paid again.
        confirm.findViewById(R.id.btnBookAnother).performClick();
        settle();
        assertTrue(confirm.findViewById(R.id.ticket_payment_pay_button).isShown());
        assertEquals("CONFIRM", server.getOrder(number).get("status").getAsString());
    }

    @Test
    public void theOrderFormRefusesMissingDetailsAndBadCodes() throws Exception {
        open("s1");
        toOrderForm();
        confirm.findViewById(R.id.radio_promo).performClick();
        // An empty promo code gets a field error without asking the server.
        confirm.findViewById(R.id.btn_discount).performClick();
        assertEquals(confirm.getString(R.string.invalid),
                ((EditText) confirm.findViewById(R.id.input_promo)).getError().toString());
        ((EditText) confirm.findViewById(R.id.input_promo)).setText("NOPE");
        confirm.findViewById(R.id.btn_discount).performClick();
        // The hidden loading view marks the reply's arrival. A refused code shows no message and
        // leaves the 5,200 total unchanged.
        assertTrue(Screens.waitFor(() -> !confirm.findViewById(R.id.av_loading).isShown(), 5000));
        assertFalse(confirm.findViewById(R.id.txt_discount_message).isShown());
        assertEquals("Total $5,200", text(R.id.total_price_text));

        ((EditText) confirm.findViewById(R.id.edit_text_contact_email)).setText("daming@");
        // Each next click here stops at the first problem left in the form, so the fixes are
        // applied one at a time.
        confirm.findViewById(R.id.next_button).performClick();
        assertEquals(confirm.getString(R.string.msg_invalid_email),
                ((EditText) confirm.findViewById(R.id.edit_text_contact_email)).getError().toString());
        ((EditText) confirm.findViewById(R.id.edit_text_contact_email)).setText("daming@example.com");
        // A donated invoice with no donation number is refused with a toast.
        confirm.findViewById(R.id.radio_public).performClick();
        confirm.findViewById(R.id.next_button).performClick();
        assertEquals(confirm.getString(R.string.message_hint_writing), ShadowToast.getTextOfLatestToast());
        confirm.findViewById(R.id.radio_personal).performClick();
        // A paper invoice with no city and township chosen is refused.
        confirm.findViewById(R.id.radio_paper).performClick();
        settle();
        confirm.findViewById(R.id.next_button).performClick();
        assertEquals(confirm.getString(R.string.zip_city_error), ShadowToast.getTextOfLatestToast());
        // A green invoice passes, and then the unticked agreement is what stops the order.
        confirm.findViewById(R.id.radio_green).performClick();
        confirm.findViewById(R.id.next_button).performClick();
        assertEquals(confirm.getString(R.string.tickets_agree_error), ShadowToast.getTextOfLatestToast());
        settle();
        // No payment view exists, so no order was created.
        assertNull(confirm.findViewById(R.id.ticket_payment_pay_button));
        // From the order form, back returns to the plan step, where the plan step's next button
        // shows again.
        confirm.findViewById(R.id.back_button).performClick();
        settle();
        assertTrue("its back arrow returns to the plans", confirm.findViewById(R.id.confirm_next_button).isShown());

        // An event that allows no other discount hides the picker.
        open("s5");
        toOrderForm();
        assertFalse(confirm.findViewById(R.id.discount_usage_view).isShown());
    }

    /** The purchase steps of the ticket as ticket detail opens them, with the member logged in. */
    private void open(String saleItemId) throws Exception {
        Screens.logIn(server, "0912345678", "golf1234");
        // The SaleItem travels as a Serializable extra, as TicketDetailTest shows the detail page
        // sending it.
        SaleItem item = ApiService.Companion.create(null)
                .getSaleItemInfo(SaleItemRequest.Companion.toRequestBody(saleItemId)).execute().body().getResponse();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketConfirmActivity.class)
                .putExtra("ARG_SALE_ITEM_CONTENT", item);
        confirm = Robolectric.buildActivity(TicketConfirmActivity.class, intent).setup().get();
    }

    private void toOrderForm() {
        confirm.findViewById(R.id.confirm_next_button).performClick();
        // next_button exists only once the order form is in place, so waiting for it to be
        // non-null marks the step change.
        assertTrue(Screens.waitFor(() -> confirm.findViewById(R.id.next_button) != null, 5000));
        settle();
    }

    /** s1 for two with the member's coupon and a donated invoice, created; its order number. */
    private String orderWithCoupon() throws Exception {
        open("s1");
        toOrderForm();
        Spinner coupons = confirm.findViewById(R.id.coupon_spinner);
        // The coupon list is loaded from the server; two entries mean the member's coupon is in.
        assertTrue(Screens.waitFor(() -> coupons.getCount() == 2, 5000));
        // Position 1 is the coupon: 150 off s1's 5,200 gives the 5,050 the created order must
        // carry.
        select(R.id.coupon_spinner, 1);
        assertEquals("Applied: Weekday treat NT$150 off", text(R.id.txt_discount_message));
        confirm.findViewById(R.id.radio_public).performClick();
        ((EditText) confirm.findViewById(R.id.edit_text_donate_number)).setText("5299");
        JsonObject order = createOrder();
        assertEquals("5050", order.get("orderPrice").getAsString());
        return order.get("orderNumber").getAsString();
    }

    /** Agrees, creates the order and waits for the payment step; the order as the server holds it. */
    private JsonObject createOrder() {
        ((CheckBox) confirm.findViewById(R.id.agreement_check_box)).setChecked(true);
        confirm.findViewById(R.id.next_button).performClick();
        assertTrue(Screens.waitFor(() -> confirm.findViewById(R.id.ticket_payment_pay_button) != null, 5000));
        settle();
        // The payment fragment in R.id.content holds the created order in its arguments. Its
        // number is used to read the server's copy.
        OrderInfo paid = (OrderInfo) confirm.getSupportFragmentManager().findFragmentById(R.id.content)
                .getArguments().getSerializable("ARG_TICKET_RECORD");
        return server.getOrder(paid.getOrderNumber());
    }

    private void enterCard(String number, String ccv) {
        ((EditText) confirm.findViewById(R.id.ticket_payment_card_number_edit)).setText(number);
        // Fixed spinner positions, so only the number and the code vary between attempts.
        select(R.id.ticket_payment_expiration_month_spinner, 12);
        select(R.id.ticket_payment_expiration_year_spinner, 3);
        ((EditText) confirm.findViewById(R.id.ticket_payment_card_security_code_edit)).setText(ccv);
    }

    private void pay() {
        // Does not wait for replies; field errors and toasts appear at once, and callers poll for
        // anything networked.
        confirm.findViewById(R.id.ticket_payment_pay_button).performClick();
        settle();
    }

    /** The message of the alert the payment step shows, closed with OK. */
    private String dialogMessage() {
        // Waits until the latest dialog is a showing AlertDialog. Pressing OK then closes it, so
        // the next attempt starts clear.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return message;
    }

    private void select(int spinner, int position) {
        ((Spinner) confirm.findViewById(spinner)).setSelection(position);
        settle();
    }

    private String text(int id) {
        return ((TextView) confirm.findViewById(id)).getText().toString();
    }

    /** Lets layout passes and posted work run. */
    private static void settle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
}
