package welnenix.com.tw.golfacestore.ui.member_center;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.login.LoginFragment;
import app.login.PhoneVerificationFragment;
import app.login.VerificationCodeFragment;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.activity.WelnenixStoreActivity;

/**
 * Hosts the account screens started from the member center and the purchase record: log in,
 * change password (VerificationCodeFragment) and change phone (PhoneVerificationFragment).
 * ARG_FRAGMENT_NAME is the class name of the first screen; its later screens replace it here.
 */
public class SettingsActivity extends WelnenixStoreActivity {
    /**
     * Class name of the first screen. Any other value, or none, opens log-in.
     */
    public static final String ARG_FRAGMENT_NAME = "ARG_FRAGMENT_NAME";
    public static final String ARG_ACTION_FROM = "ARG_ACTION_FROM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // After a recreation the fragment manager restores the screen shown last.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            String fragmentName = intent.getStringExtra(ARG_FRAGMENT_NAME);
            Fragment fragment;
            if (VerificationCodeFragment.class.getName().equals(fragmentName)) {
                // The change-password entry passes no action: 1 is the change-password flow.
                fragment = VerificationCodeFragment.newInstance(intent.getIntExtra(ARG_ACTION_FROM, 1));
            } else if (PhoneVerificationFragment.class.getName().equals(fragmentName)) {
                // The change-phone flow starts with an empty string.
                fragment = PhoneVerificationFragment.newInstance("");
            } else {
                // The fallback for any other or missing name: log-in, with action 0 when none is
                // given.
                fragment = LoginFragment.newInstance(intent.getIntExtra(ARG_ACTION_FROM, 0), null);
            }
            // The tag is the extra as given, so it is null when log-in was opened without a name.
            showFragmentSimple(fragment, fragmentName);
        }
    }
}
