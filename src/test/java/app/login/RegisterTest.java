/*
 * Robolectric tests walk through the phone registration flow that starts at the log-in screen:
 * phone number and terms, text code, password, then personal info, against a server started for
 * each test. registerUntilPersonalInfo and fillPersonalInfo drive the steps in order. tapUntil
 * moves to a step by tapping until that step's first view appears, and the text code is read from
 * the server's record. One test checks the coupon dialog, the result and the account the server
 * stored; the other checks each step's refusals before going on to the next step.
 */
package app.login;

import static app.login.AccountUi.awaitAlert;
import static app.login.AccountUi.awaitToast;
import static app.login.AccountUi.error;
import static app.login.AccountUi.openSettings;
import static app.login.AccountUi.pickItem;
import static app.login.AccountUi.pressOk;
import static app.login.AccountUi.tap;
import static app.login.AccountUi.tapUntil;
import static app.login.AccountUi.texts;
import static app.login.AccountUi.type;
import static app.login.AccountUi.typePhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;
import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.Screens;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

/** Register by phone from the log-in screen: phone, text code, password, personal info. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start(0);
        ApiService.Companion.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void registerByPhoneWithAPhotoAndAReferrer() throws Exception {
        Activity screen = registerUntilPersonalInfo("0933111222");
        // A photo is picked before the form is filled, and the stored account must then point at
        // an uploaded user image.
        AccountUi.pickPhoto(screen, R.id.photo_iv);
        fillPersonalInfo(screen, "Lin Hsiao-hu");
        // The server knows this referral code, so the dialog lists referral coupons; the other
        // test uses an unknown code and gets none.
        type(screen, R.id.sales_referral_input, "DAMING88");
        tap(screen, R.id.submit_btn);

        AlertDialog coupons = awaitAlert();
        assertTrue(texts(coupons), texts(coupons).contains("A first-login coupon worth $200"));
        assertTrue(texts(coupons), texts(coupons).contains("Referral coupons worth $300"));
        pressOk(coupons);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // The server's record holds what the screens sent: the password from the password step,
        // the phone verified by the code step, and the picked gender and birthday;
        // dateStartPlaying is only checked to be present.
        JsonObject account = server.getAccount("0933111222");
        assertEquals("birdie99", account.get("password").getAsString());
        assertTrue(account.get("phoneVerified").getAsBoolean());
        assertEquals("Lin Hsiao-hu", account.get("realName").getAsString());
        assertEquals("female", account.get("sex").getAsString());
        // The picker was given month 4, which is May because its months count from 0.
        assertEquals("1990-05-06", account.get("birthday").getAsString());
        assertNotNull(account.get("dateStartPlaying"));
        assertTrue(account.get("userImage").getAsString().contains("/userimage/"));
        assertTrue("the new member is logged in", WelnenixUtility.isLoginWelnenix(screen));
    }

    @Test
    public void registrationStepsRefuseWhatTheyMust() {
        Activity screen = openSettings(LoginFragment.class.getName());
        // The phone step is shown once its next button is found.
        tapUntil(screen, R.id.buttonRegister, R.id.next_button);
        typePhone(screen, R.id.country_code_spinner, R.id.phone_input, "0912345678");
        // The terms box is still unchecked, so the first tap is refused; after it is checked, the
        // number already registered is refused next.
        assertEquals("Please agree to the terms of use and privacy policy first",
                awaitToast(() -> tap(screen, R.id.next_button)));
        ((CheckBox) screen.findViewById(R.id.checkbox_agree)).setChecked(true);
        assertEquals("This phone number is already registered", awaitToast(() -> tap(screen, R.id.next_button)));

        typePhone(screen, R.id.country_code_spinner, R.id.phone_input, "0933111222");
        tapUntil(screen, R.id.next_button, R.id.input_code);
        // Once the code step is shown, the server already holds a pending account for this number.
        JsonObject pending = server.getAccount("0933111222");
        // The pending password is compared with getMD5String of the user name plus a fixed suffix,
        // and the two must differ.
        assertNotEquals("the first password can't be worked out from the phone number",
                WelnenixUtility.getMD5String(pending.get("username").getAsString() + "Fairway"),
                pending.get("password").getAsString());
        String code = server.getTextCode("0933111222");
        // Types a code that is sure to be wrong: 2222 if the real one is 1111, and 1111 otherwise.
        type(screen, R.id.input_code, code.equals("1111") ? "2222" : "1111");
        assertEquals("The verification code is wrong", awaitToast(() -> tap(screen, R.id.tvSubmit)));
        type(screen, R.id.input_code, code);
        tapUntil(screen, R.id.tvSubmit, R.id.confirmPassword);

        // abc has 3 characters, one short of the minimum of 4 in the error text.
        type(screen, R.id.password, "abc");
        tap(screen, R.id.submitButton);
        assertEquals("At least 4 characters", error(screen, R.id.password));
        type(screen, R.id.password, "birdie99");
        // Differs from birdie99 only in the last digit, so only the confirm field shows the error.
        type(screen, R.id.confirmPassword, "birdie98");
        tap(screen, R.id.submitButton);
        assertEquals("The two passwords differ", error(screen, R.id.confirmPassword));
        type(screen, R.id.confirmPassword, "birdie99");
        tapUntil(screen, R.id.submitButton, R.id.name_input);

        type(screen, R.id.name_input, "Lin Hsiao-hu");
        // Only the name is filled in, and the refusal is reported on the gender field.
        tap(screen, R.id.submit_btn);
        assertEquals("Please choose your gender", error(screen, R.id.gender_input));
        fillPersonalInfo(screen, "Lin Hsiao-hu");
        // An unknown referral code does not block registration; the dialog reports no referral
        // coupon.
        type(screen, R.id.sales_referral_input, "NOSUCHCODE");
        tap(screen, R.id.submit_btn);
        AlertDialog coupons = awaitAlert();
        assertTrue(texts(coupons), texts(coupons).contains("A first-login coupon worth $200"));
        assertTrue(texts(coupons), texts(coupons).contains("No referral coupon"));
    }

    /** From the log-in screen to the personal info step, with password birdie99. */
    private Activity registerUntilPersonalInfo(String phone) {
        Activity screen = openSettings(LoginFragment.class.getName());
        tapUntil(screen, R.id.buttonRegister, R.id.next_button);
        typePhone(screen, R.id.country_code_spinner, R.id.phone_input, phone);
        ((CheckBox) screen.findViewById(R.id.checkbox_agree)).setChecked(true);
        // Each step is asserted to appear, so a failure points at the step that did not open.
        assertTrue(tapUntil(screen, R.id.next_button, R.id.input_code));
        // The real code comes from the server's record for this number.
        type(screen, R.id.input_code, server.getTextCode(phone));
        assertTrue(tapUntil(screen, R.id.tvSubmit, R.id.confirmPassword));
        type(screen, R.id.password, "birdie99");
        type(screen, R.id.confirmPassword, "birdie99");
        assertTrue(tapUntil(screen, R.id.submitButton, R.id.name_input));
        return screen;
    }

    /** Name, gender (female), birthday (1990-05-06) and playing years (2.0y) through their pickers. */
    private static void fillPersonalInfo(Activity screen, String name) {
        type(screen, R.id.name_input, name);
        tap(screen, R.id.gender_input);
        // Item 1 of the gender list gives female, as asserted on the stored account; item 3 below
        // sets the playing years.
        pickItem(1);
        tap(screen, R.id.birthday_input);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's months count from 0, so 4 is May, and the date becomes 1990-05-06.
        picker.updateDate(1990, 4, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is never true, so this simply waits the full 100 for the picker's click to
        // be handled before the next tap.
        Screens.waitFor(() -> false, 100);
        tap(screen, R.id.play_years_input);
        pickItem(3);
    }
}
