/*
 * Tests forgot password, started from a log-in screen built directly with openSettings and with no
 * member logged in. Each test taps the forgot link until the Next button exists.
 * textViewSwitchMode toggles between phone and e-mail mode, so two taps return to phone mode.
 * Outcomes are checked in the alerts and toasts that appear and in the account the server stores.
 */
package app.login;

import static app.login.AccountUi.awaitAlert;
import static app.login.AccountUi.awaitToast;
import static app.login.AccountUi.error;
import static app.login.AccountUi.openSettings;
import static app.login.AccountUi.pressOk;
import static app.login.AccountUi.tap;
import static app.login.AccountUi.tapUntil;
import static app.login.AccountUi.texts;
import static app.login.AccountUi.type;
import static app.login.AccountUi.typePhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;
import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.Screens;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

/** Forgot password from the log-in screen: by e-mail (a reset mail), or by phone (a text code, then a new password). */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    private StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start(0);
        // Points the API client at this test server, so the screens built below send their
        // requests to it.
        ApiService.Companion.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void forgotPasswordByEmailSendsTheMailAndGoesBackToLogIn() {
        Activity screen = openSettings(LoginFragment.class.getName());
        // Waiting for Next confirms that the forgot-password form replaced the log-in form.
        tapUntil(screen, R.id.textViewForgotPassword, R.id.buttonNext);
        tap(screen, R.id.textViewSwitchMode);
        type(screen, R.id.etEmail, "daming@example.com");
        tap(screen, R.id.buttonNext);
        AlertDialog sent = awaitAlert();
        assertTrue(texts(sent), texts(sent).contains("We sent a link to reset your password to daming@example.com."));
        pressOk(sent);
        // After OK, the content area holds the log-in form again.
        assertTrue(shown(screen) instanceof LoginFragment);
    }

    @Test
    public void forgotPasswordByPhoneSetsANewPasswordThatLogsIn() {
        Activity screen = openSettings(LoginFragment.class.getName());
        tapUntil(screen, R.id.textViewForgotPassword, R.id.buttonNext);
        typePhone(screen, R.id.ccSpinnerCountry, R.id.etPhoneNumber, "0912345678");
        assertTrue(tapUntil(screen, R.id.buttonNext, R.id.input_code));
        // In this flow the code is looked up by the local number as typed, not by the
        // international form that a phone change uses.
        type(screen, R.id.input_code, server.getTextCode("0912345678"));
        assertTrue(tapUntil(screen, R.id.tvSubmit, R.id.confirmPassword));
        type(screen, R.id.password, "eagle777");
        type(screen, R.id.confirmPassword, "eagle777");
        tap(screen, R.id.submitButton);
        AlertDialog done = awaitAlert();
        assertTrue(texts(done), texts(done).contains("Your password has changed. Please log in with the new password."));
        pressOk(done);

        assertTrue(Screens.waitFor(() -> screen.findViewById(R.id.etPassword) != null, 2000));
        typePhone(screen, R.id.ccSpinnerCountry, R.id.etPhoneNumber, "0912345678");
        type(screen, R.id.etPassword, "eagle777");
        tap(screen, R.id.buttonSubmit);
        // The new password works only if the session is stored within the wait.
        assertTrue(Screens.waitFor(() -> WelnenixUtility.isLoginWelnenix(screen), 5000));
    }

    @Test
    public void unknownAccountsAndWrongCodesAreRefused() {
        Activity screen = openSettings(LoginFragment.class.getName());
        tapUntil(screen, R.id.textViewForgotPassword, R.id.buttonNext);
        // Two digits fail the number check with an error on the field itself, with no toast.
        typePhone(screen, R.id.ccSpinnerCountry, R.id.etPhoneNumber, "12");
        tap(screen, R.id.buttonNext);
        assertEquals("Please enter a valid phone number", error(screen, R.id.etPhoneNumber));
        typePhone(screen, R.id.ccSpinnerCountry, R.id.etPhoneNumber, "0987654321");
        // A well-formed number with no account gets a toast instead.
        assertEquals("This account does not exist", awaitToast(() -> tap(screen, R.id.buttonNext)));

        // Switches to e-mail mode; the next switch returns to phone mode.
        tap(screen, R.id.textViewSwitchMode);
        type(screen, R.id.etEmail, "nobody@example.com");
        assertEquals("This account does not exist", awaitToast(() -> tap(screen, R.id.buttonNext)));

        tap(screen, R.id.textViewSwitchMode);
        typePhone(screen, R.id.ccSpinnerCountry, R.id.etPhoneNumber, "0922333444");
        tapUntil(screen, R.id.buttonNext, R.id.input_code);
        String code = server.getTextCode("0922333444");
        // Guarantees a wrong code: 2222 if the real one is 1111, otherwise 1111.
        type(screen, R.id.input_code, code.equals("1111") ? "2222" : "1111");
        assertEquals("The verification code is wrong", awaitToast(() -> tap(screen, R.id.tvSubmit)));
        // The refused code left that account's stored password unchanged.
        assertEquals("swing5678", server.getAccount("0922333444").get("password").getAsString());
    }

    /**
     * Returns the fragment now in the content area; the cast needs the screen to be a
     * FragmentActivity.
     */
    private static Object shown(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
