/*
 * Sets up the whole process. onCreate configures ApiService and turns on Crashlytics collection
 * and Messaging auto-init. getMixpanel hands out one lazily created analytics instance. On each
 * call it checks login again and, when a user name is stored, identifies the instance with that
 * name before returning it.
 */
package welnenix.com.tw.golfacestore;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import welnenix.com.tw.golfacestore.api.ApiService;

public class WelnenixStoreApp extends Application {
    private MixpanelAPI mixpanel;

    private void initFirebase() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }

    public MixpanelAPI getMixpanel() {
        // Created on the first call and reused after that. flushMixpanel does nothing until this
        // has happened.
        if (mixpanel == null) {
            mixpanel = MixpanelAPI.getInstance(getApplicationContext(), "YOUR_MIXPANEL_TOKEN");
        }

        if (WelnenixUtility.isLoginWelnenix(getApplicationContext())) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String mixpanelPersonId = prefs.getString("Parse_User_Name", null);
            // A missing or empty stored name returns the instance unidentified rather than calling
            // identify with an empty id.
            if (mixpanelPersonId == null || mixpanelPersonId.isEmpty()) {
                return mixpanel;
            }
            mixpanel.identify(mixpanelPersonId);
        }
        return mixpanel;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public void flushMixpanel() {
        if (mixpanel != null) {
            mixpanel.flush();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApiService.init(4);
        initFirebase();
    }
}
