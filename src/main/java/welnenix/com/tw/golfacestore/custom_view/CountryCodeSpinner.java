/*
 * Country code picker that chooses its starting country once, during construction. The SIM country
 * is used when present and the device locale country otherwise, and the choice is applied by
 * resetting the picker to that default.
 */
package welnenix.com.tw.golfacestore.custom_view;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;

import com.hbb20.CountryCodePicker;

import java.util.Locale;

public class CountryCodeSpinner extends CountryCodePicker {

    public CountryCodeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super so the picker is fully built before its default country is set.
        initDefaultCountry();
    }

    /**
     * The SIM country is preferred and the device locale country is the fallback. resetToDefaultCountry() runs on
     * every path after the default is chosen.
     */
    private void initDefaultCountry() {
        final TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // getSystemService can return null when the service is unavailable, so this path skips the
        // SIM lookup entirely.
        if (telephonyManager == null) {
            setDefaultCountryUsingNameCode(Locale.getDefault().getCountry());
            resetToDefaultCountry();
            return;
        }

        final String simCountryIso = telephonyManager.getSimCountryIso();
        // A null or whitespace-only SIM ISO counts as absent; any other value is passed on
        // unchanged, without the trim.
        if (simCountryIso == null || simCountryIso.trim().isEmpty()) {
            setDefaultCountryUsingNameCode(Locale.getDefault().getCountry());
        } else {
            setDefaultCountryUsingNameCode(simCountryIso);
        }
        resetToDefaultCountry();
    }
}
