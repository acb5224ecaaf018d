/*
 * Robolectric tests drive the log-in screen against a server that is started for each test and set
 * as the API base URL before any screen opens. Each test opens the settings screen that hosts the
 * log-in fragment through the AccountUi helpers, types into fields, taps buttons, and then awaits
 * the alert, toast or field error that follows. The phone and e-mail tests check the first-login
 * coupon dialog, the result code and the logged-in flag. The refusal test goes through field
 * checks, an unknown account, a wrong password and a lock-out. The fingerprint tests fake an
 * enrolled sensor and check that the log-in saved in the fingerprint preferences is replayed
 * through the biometric prompt.
 */
package app.login;

import static app.login.AccountUi.awaitAlert;
import static app.login.AccountUi.awaitToast;
import static app.login.AccountUi.error;
import static app.login.AccountUi.openSettings;
import static app.login.AccountUi.pressOk;
import static app.login.AccountUi.tap;
import static app.login.AccountUi.texts;
import static app.login.AccountUi.type;
import static app.login.AccountUi.typePhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

import androidx.appcompat.app.AlertDialog;

import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;

import api.request.UserInfoRequests;
import server.StandInServer;
import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.Screens;
import welnenix.com.tw.golfacestore.activity.MainActivity;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.UserInfo;
import welnenix.com.tw.golfacestore.ui.member_center.SettingsActivity;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

/** Log-in by phone, e-mail and fingerprint (LoginFragment in SettingsActivity). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StandInServer server;
    /**
     * Only the first-launch test sets this; the tests that go through openSettings leave it null.
     */
    private ActivityController<MainActivity> app;

    @Before
    public void startServer() {
        server = StandInServer.start(0);
        // Done before any screen is built, so the screens' requests go to this test's server.
        ApiService.Companion.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void stopServer() {
        // Screens left open by the test are closed before the server stops.
        Screens.closeAll();
        server.stop();
    }

    @Test
    public void logInByPhoneFromTheFirstLaunchPrompt() {
        app = Screens.launch(server);
        MainActivity main = app.get();
        awaitAlert().findViewById(R.id.ok_button).performClick();   // the first-launch prompt: to the member center
        // The log-in link is waited for, with a limit of 2000, before it is tapped.
        Screens.waitFor(() -> main.findViewById(R.id.login_welnenix_textView) != null, 2000);
        tap(main, R.id.login_welnenix_textView);
        // Robolectric records the start request instead of starting the activity, so the test
        // builds SettingsActivity from the recorded intent, and the screen gets the extras that
        // the app sent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

        typePhone(login, R.id.ccSpinnerCountry, R.id.etPhoneNumber, "0912345678");
        type(login, R.id.etPassword, "golf1234");
        tap(login, R.id.buttonSubmit);
        AlertDialog coupon = awaitAlert();
        // The dialog's texts are also the assertion message, so a failure shows what the dialog
        // did say.
        assertTrue(texts(coupon), texts(coupon).contains("You got a coupon worth $200"));
        pressOk(coupon);

        assertTrue(login.isFinishing());
        // Robolectric does not deliver the result, so it is handed to the main screen by hand; the
        // member's name must then appear there within 2000.
        shadowOf(main).receiveResult(intent, shadowOf(login).getResultCode(), null);
        assertTrue(Screens.waitFor(() ->
                Screens.visibleTexts(main.getWindow().getDecorView()).contains("Wang Da-ming"), 2000));
    }

    @Test
    public void logInByEmailGivesTheFirstLoginCouponOnce() {
        Activity login = logInByEmail("meiling@example.com", "swing5678");
        AlertDialog coupon = awaitAlert();
        assertTrue(texts(coupon), texts(coupon).contains("You got a coupon worth $200"));
        pressOk(coupon);
        // A successful log-in sets RESULT_OK and the stored logged-in flag.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(WelnenixUtility.isLoginWelnenix(login));

        // The second log-in: the server answers 722, the screen closes with a note and no dialog.
        Activity again = openSettings(LoginFragment.class.getName());
        tap(again, R.id.textViewSwitchMode);
        type(again, R.id.etEmail, "meiling@example.com");
        type(again, R.id.etPassword, "swing5678");
        // awaitToast runs the tap and returns the text of the toast it brings up.
        assertEquals("First-login coupon", awaitToast(() -> tap(again, R.id.buttonSubmit)));
        assertTrue(again.isFinishing());
    }

    @Test
    public void wrongInputsAndRefusalsAreShownAndNobodyIsLoggedIn() {
        Activity login = openSettings(LoginFragment.class.getName());
        // 0912 is too short, so the error appears on the phone field rather than as a toast.
        typePhone(login, R.id.ccSpinnerCountry, R.id.etPhoneNumber, "0912");
        tap(login, R.id.buttonSubmit);
        assertEquals("Please enter a valid phone number", error(login, R.id.etPhoneNumber));

        // 0987654321 has no account on the server; 0912345678 with golf1234 is the account the
        // other tests log in with.
        typePhone(login, R.id.ccSpinnerCountry, R.id.etPhoneNumber, "0987654321");
        type(login, R.id.etPassword, "golf1234");
        assertEquals("This account does not exist", awaitToast(() -> tap(login, R.id.buttonSubmit)));

        typePhone(login, R.id.ccSpinnerCountry, R.id.etPhoneNumber, "0912345678");
        type(login, R.id.etPassword, "bogey");
        // This is the first of five wrong passwords; the loop below sends four more while bogey is
        // still in the field.
        assertEquals("Wrong password", awaitToast(() -> tap(login, R.id.buttonSubmit)));
        // Five wrong passwords lock the account: the server answers 429, even to the right one.
        for (int i = 0; i < 4; i++) {
            awaitToast(() -> tap(login, R.id.buttonSubmit));
        }
        type(login, R.id.etPassword, "golf1234");
        // With the account locked, even the right password gets the general server-error toast.
        assertEquals("The server is not answering, please try again later",
                awaitToast(() -> tap(login, R.id.buttonSubmit)));

        // Switches to e-mail mode; daming is not an e-mail address, so the e-mail field shows the
        // error.
        tap(login, R.id.textViewSwitchMode);
        type(login, R.id.etEmail, "daming");
        tap(login, R.id.buttonSubmit);
        assertEquals("Please enter a valid e-mail address", error(login, R.id.etEmail));
        // None of the attempts logged anyone in, and the screen stays open.
        assertFalse(WelnenixUtility.isLoginWelnenix(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void fingerprintLogsInWithTheLastManualLogIn() {
        // The sensor is enabled before the first log-in, so the fingerprint path is available for
        // the whole test.
        enableFingerprint();
        Activity first = logInByPhone("0912345678", "golf1234");
        awaitAlert();
        assertNull("no prompt before anything is stored", ShadowBiometricPrompt.getCurrentPrompt());
        // The exact key set is compared, so any entry besides the IV and ciphertext that
        // DataCipher writes fails the test.
        assertEquals("no key beside the encrypted log-in", Set.of("iv", "data"),
                first.getSharedPreferences("fingerprint", Context.MODE_PRIVATE).getAll().keySet());
        // Clearing the log-in leaves the fingerprint preferences in place, so the next log-in
        // screen has stored data to offer.
        WelnenixUtility.clearLoginInfo(first);

        Activity next = openSettings(LoginFragment.class.getName());
        // Passing the open prompt makes the screen decrypt and send the stored pair; it finishes
        // once the server accepts it, with a limit of 5000.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertTrue(Screens.waitFor(next::isFinishing, 5000));
        assertTrue(WelnenixUtility.isLoginWelnenix(next));
    }

    @Test
    public void aManualLogInAfterAFailedFingerprintLogInIsWhatTheFingerprintUsesNext() throws Exception {
        enableFingerprint();
        Activity first = logInByPhone("0912345678", "golf1234");
        awaitAlert();
        // The password changes elsewhere: the stored one is stale.
        UserInfo info = new UserInfo();
        info.setPassword("albatross");
        // The change goes straight through the API with the first session, so the pair stored for
        // the fingerprint still holds golf1234.
        ApiService.Companion.create(WelnenixUtility.getUserSession(first))
                .setUserInfo(UserInfoRequests.FACTORY.build(info)).execute();
        WelnenixUtility.clearLoginInfo(first);

        Activity second = openSettings(LoginFragment.class.getName());
        // The fingerprint replays the old password and gets Wrong password; the screen stays open
        // for a manual log-in.
        assertEquals("Wrong password", awaitToast(ShadowBiometricPrompt::authenticateCurrentSessionSuccessfully));
        typePhone(second, R.id.ccSpinnerCountry, R.id.etPhoneNumber, "0912345678");
        type(second, R.id.etPassword, "albatross");
        // This manual log-in with albatross must replace the stored pair.
        tap(second, R.id.buttonSubmit);
        assertTrue(Screens.waitFor(second::isFinishing, 5000));
        WelnenixUtility.clearLoginInfo(second);

        Activity third = openSettings(LoginFragment.class.getName());
        // This fingerprint log-in succeeds only if the stored pair now holds albatross from the
        // second screen.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertTrue(Screens.waitFor(third::isFinishing, 5000));
        assertTrue(WelnenixUtility.isLoginWelnenix(third));
    }

    /**
     * Does not wait for the outcome; each caller awaits the dialog or toast it expects.
     */
    private static Activity logInByPhone(String phone, String password) {
        Activity login = openSettings(LoginFragment.class.getName());
        typePhone(login, R.id.ccSpinnerCountry, R.id.etPhoneNumber, phone);
        type(login, R.id.etPassword, password);
        tap(login, R.id.buttonSubmit);
        return login;
    }

    private static Activity logInByEmail(String email, String password) {
        Activity login = openSettings(LoginFragment.class.getName());
        // The fragment starts in phone mode, so the e-mail field is reached through the mode
        // switch.
        tap(login, R.id.textViewSwitchMode);
        type(login, R.id.etEmail, email);
        type(login, R.id.etPassword, password);
        tap(login, R.id.buttonSubmit);
        return login;
    }

    /** The device: a fingerprint sensor with one enrolled finger. */
    private static void enableFingerprint() {
        // The fingerprint feature flag is set on the package manager, and the FingerprintManager
        // shadow reports hardware with one enrolled finger.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
    }
}
