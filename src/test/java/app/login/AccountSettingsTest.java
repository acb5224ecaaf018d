/*
 * Drives the member center's profile settings against a local test server, with a seeded member
 * already logged in. Setup logs in, launches the main screen, switches to the member center tab
 * and waits for the profile area. Teardown closes every screen before stopping the server. Each
 * test picks one row of the profile dialog through choose. Edit profile and delete account then
 * run in place on the main activity, while password and phone rebuild the settings activity the
 * member center asked to start. Results are checked on screen and in the server's stored account,
 * which is keyed by the member's local phone number.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;
import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.Screens;
import welnenix.com.tw.golfacestore.activity.MainActivity;
import welnenix.com.tw.golfacestore.ui.member_center.SettingsActivity;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

/**
 * The member center's profile settings (its dialog: edit profile, change password, change phone,
 * delete account) for the logged-in member 0912345678.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    /**
     * Row positions in the profile dialog's list, passed to pickItem; if the dialog's item order
     * changes, each test runs a different action.
     */
    private static final int EDIT_PROFILE = 0;
    private static final int CHANGE_PASSWORD = 1;
    private static final int CHANGE_PHONE = 2;
    private static final int DELETE_ACCOUNT = 3;

    private StandInServer server;
    private ActivityController<MainActivity> app;
    private MainActivity main;

    @Before
    public void openMemberCenter() throws Exception {
        server = StandInServer.start(0);
        Screens.logIn(server, "0912345678", "golf1234");
        app = Screens.launch(server);
        main = app.get();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavBar)).setSelectedItemId(R.id.tab_button_member_center);
        // choose taps the profile container, so no test may start before it exists.
        Screens.waitFor(() -> main.findViewById(R.id.profile_container_layout) != null, 2000);
    }

    @After
    public void closeApp() {
        Screens.closeAll();
        server.stop();
    }

    @Test
    public void editProfileDoneSendsTheNewValues() {
        choose(EDIT_PROFILE);
        type(main, R.id.name_input, "Wang Da-wei");
        type(main, R.id.email_input, "dawei@example.com");
        tap(main, R.id.sex_input);
        // Row 2 of the sex list is what the server stores as "other", as checked below.
        pickItem(2);
        shadowOf(main).clickMenuItem(R.id.profile_edit_done);

        // The name field disappearing shows that the edit screen closed after the server accepted
        // the save.
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.name_input) == null, 5000));
        assertEquals("Wang Da-wei", server.getAccount("0912345678").get("realName").getAsString());
        assertEquals("dawei@example.com", server.getAccount("0912345678").get("contactEmail").getAsString());
        assertEquals("other", server.getAccount("0912345678").get("sex").getAsString());
        // The member center also shows the new name once the editor has closed.
        assertTrue(Screens.visibleTexts(main.getWindow().getDecorView()).contains("Wang Da-wei"));
    }

    @Test
    public void editProfileKeepsTheScreenWhenRefused() {
        choose(EDIT_PROFILE);
        // A single space counts as no name and is refused by an error on the field itself, with no
        // toast.
        type(main, R.id.name_input, " ");
        shadowOf(main).clickMenuItem(R.id.profile_edit_done);
        assertEquals("Please enter your name", error(main, R.id.name_input));

        type(main, R.id.name_input, "Wang Da-wei");
        // This address belongs to the other seeded account, so the server refuses the save with a
        // toast.
        type(main, R.id.email_input, "meiling@example.com");
        assertEquals("This e-mail is used by another account",
                awaitToast(() -> shadowOf(main).clickMenuItem(R.id.profile_edit_done)));
        // After the refusal the editor is still open and the server still holds the original name,
        // so neither edit was saved.
        assertNotNull(main.findViewById(R.id.name_input));
        assertEquals("Wang Da-ming", server.getAccount("0912345678").get("realName").getAsString());
    }

    @Test
    public void changePasswordThenTheNewOneLogsIn() {
        Activity settings = openFromMemberCenter(CHANGE_PASSWORD);
        // The first step asks for the current password in the code field.
        type(settings, R.id.code_input, "golf1234");
        assertTrue(tapUntil(settings, R.id.next_button, R.id.confirmPassword));
        type(settings, R.id.password, "albatross");
        type(settings, R.id.confirmPassword, "albatross");
        tap(settings, R.id.submitButton);
        AlertDialog done = awaitAlert();
        // This is checked before OK is pressed: the session is already cleared when the success
        // alert shows.
        assertFalse("logged out", WelnenixUtility.isLoginWelnenix(settings));
        pressOk(done);

        // Pressing OK swaps this same settings activity to the log-in form, where the new password
        // is then tried.
        assertTrue(Screens.waitFor(() -> settings.findViewById(R.id.etPassword) != null, 2000));
        typePhone(settings, R.id.ccSpinnerCountry, R.id.etPhoneNumber, "0912345678");
        type(settings, R.id.etPassword, "albatross");
        tap(settings, R.id.buttonSubmit);
        assertTrue(Screens.waitFor(() -> WelnenixUtility.isLoginWelnenix(settings), 5000));
    }

    @Test
    public void changePhoneMovesTheAccountToTheNewNumber() {
        Activity settings = openFromMemberCenter(CHANGE_PHONE);
        typePhone(settings, R.id.country_code_spinner, R.id.phone_input, "0955666777");
        assertTrue(tapUntil(settings, R.id.next_button, R.id.input_code));
        // A new number's code is looked up by its international form: 0955666777 typed with Taiwan
        // picked becomes 886955666777, with the leading 0 dropped and 886 put in front.
        type(settings, R.id.input_code, server.getTextCode("886955666777"));
        tap(settings, R.id.tvSubmit);
        AlertDialog done = awaitAlert();
        assertTrue(texts(done), texts(done).contains("Your phone number is now 886955666777"));
        pressOk(done);
        // OK closes the settings screen.
        assertTrue(settings.isFinishing());

        // The account moves rather than being copied: the old key is gone, and the new key holds
        // the international number and the same profile name.
        assertNull(server.getAccount("0912345678"));
        assertEquals("886955666777", server.getAccount("0955666777").get("phoneNumber").getAsString());
        assertEquals("Wang Da-ming", server.getAccount("0955666777").get("realName").getAsString());
    }

    @Test
    public void changePhoneRefusesATakenNumberAndAWrongCode() {
        Activity settings = openFromMemberCenter(CHANGE_PHONE);
        typePhone(settings, R.id.country_code_spinner, R.id.phone_input, "0922333444");
        // A number owned by another account is refused at the first step with a toast.
        assertEquals("This phone number is already registered", awaitToast(() -> tap(settings, R.id.next_button)));

        typePhone(settings, R.id.country_code_spinner, R.id.phone_input, "0955666777");
        tapUntil(settings, R.id.next_button, R.id.input_code);
        String code = server.getTextCode("886955666777");
        // Guarantees a code that differs from the one the server sent: 2222 if the real code is
        // 1111, otherwise 1111.
        type(settings, R.id.input_code, code.equals("1111") ? "2222" : "1111");
        assertEquals("The verification code is wrong", awaitToast(() -> tap(settings, R.id.tvSubmit)));
        // After the wrong code the old account remains and the screen stays open for another try.
        assertNotNull(server.getAccount("0912345678"));
        assertFalse(settings.isFinishing());
    }

    @Test
    public void deleteAccountThenItCannotLogIn() {
        AlertDialog confirm = deleteDialogAfterPassword("golf1234");
        ((EditText) confirm.findViewById(R.id.delete_account_textInput)).setText("DELETE");
        // The confirmation accepts this exact word; the next test shows that lower case is
        // refused.
        assertEquals("Your account has been deleted",
                awaitToast(() -> confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
        assertNull(server.getAccount("0912345678"));
        // Once the account is deleted, the member center falls back to its log-in entry.
        assertTrue(Screens.visibleTexts(main.getWindow().getDecorView()).contains("Log in / Register"));

        // A fresh log-in screen, built as the member center builds it; the deleted number now gets
        // the does-not-exist toast.
        Activity login = openSettings(LoginFragment.class.getName());
        typePhone(login, R.id.ccSpinnerCountry, R.id.etPhoneNumber, "0912345678");
        type(login, R.id.etPassword, "golf1234");
        assertEquals("This account does not exist", awaitToast(() -> tap(login, R.id.buttonSubmit)));
    }

    @Test
    public void deleteAccountNeedsThePasswordAndTheWord() {
        // Three characters is under the four-character minimum, so it is refused with a toast.
        AlertDialog shortOne = passwordDialog("abc");
        assertEquals("The password has at least 4 characters",
                awaitToast(() -> shortOne.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
        // A password of valid length that does not match the member's.
        AlertDialog wrongOne = passwordDialog("bogey");
        assertEquals("Wrong password",
                awaitToast(() -> wrongOne.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));

        AlertDialog confirm = deleteDialogAfterPassword("golf1234");
        ((EditText) confirm.findViewById(R.id.delete_account_textInput)).setText("delete");
        // The word must match in case too, so "delete" is refused.
        assertEquals("Please type DELETE to confirm",
                awaitToast(() -> confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
        // None of the three refusals deleted the account or ended the session.
        assertNotNull(server.getAccount("0912345678"));
        assertTrue(WelnenixUtility.isLoginWelnenix(main));
    }

    /** Opens the profile settings dialog and picks an item. */
    private void choose(int item) {
        tap(main, R.id.profile_container_layout);
        pickItem(item);
        // The condition never holds, so the call only lets the given time pass while the picked
        // action brings up its dialog or screen.
        Screens.waitFor(() -> false, 200);
    }

    /** The settings screen the member center starts for that item, with its intent. */
    private Activity openFromMemberCenter(int item) {
        choose(item);
        // Under Robolectric, starting an activity only records its intent. The recorded intent is
        // reused so the settings screen gets exactly the extras the member center set.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Delete account's first dialog, the password typed into it. */
    private AlertDialog passwordDialog(String typed) {
        choose(DELETE_ACCOUNT);
        AlertDialog password = awaitAlert();
        ((EditText) password.findViewById(R.id.password_textInput)).setText(typed);
        return password;
    }

    /** The confirmation dialog that follows the right password. */
    private AlertDialog deleteDialogAfterPassword(String typed) {
        AlertDialog password = passwordDialog(typed);
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // awaitAlert returns the latest dialog, so this waits until the latest one is no longer
        // the password dialog, which means the confirmation has come up.
        Screens.waitFor(() -> awaitAlert() != password, 5000);
        // Fetched again once it is showing; if no new dialog came, this returns the password
        // dialog itself.
        return awaitAlert();
    }
}
