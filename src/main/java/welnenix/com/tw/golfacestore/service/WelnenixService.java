/*
 * Keeps a started, non-sticky service that is subscribed to the default EventBus for its whole
 * life. Each start command and each DEVICE_TOKEN_CHANGE event run one registration check. That
 * check asks Firebase for the token asynchronously, then posts it with the member session. The
 * IS_Set_Device_Token flag in the default SharedPreferences is state shared with the log-in
 * screen: it makes repeated starts and events no-ops until it is cleared again. Bound clients
 * reach the running instance through LocalBinder.
 */
package welnenix.com.tw.golfacestore.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.callback.ApiCallback;
import api.request.DeviceTokenRequest;
import retrofit2.Call;
import retrofit2.Response;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.response.RegisterDeviceResponse;
import welnenix.com.tw.golfacestore.utility.EventBusAction;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

/**
 * Runs while the main screen lives. It sends this device's push token to the server for the
 * logged-in member: at start, and again after a log-in (LoginFragment clears IS_Set_Device_Token
 * and posts DEVICE_TOKEN_CHANGE).
 */
public class WelnenixService extends Service {
    private static final String TAG = WelnenixService.class.getName();

    /**
     * One binder per instance, returned from every onBind, so each bound client gets this same
     * service from getService.
     */
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public WelnenixService getService() {
            return WelnenixService.this;
        }
    }

    /**
     * Starting an already running service creates no second instance; it only delivers another
     * onStartCommand, which re-runs the registration check.
     */
    public static void startWelnenixService(Context context) {
        context.startService(new Intent(context, WelnenixService.class));
    }

    public static void stopWelnenixService(Context context) {
        context.stopService(new Intent(context, WelnenixService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once per instance, so the subscriber registers once; the matching
        // unregister in onDestroy stops the bus from holding a destroyed service.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        registerDeviceToken();
        // After the system kills the process, the service is not recreated until started again;
        // that next start retries if the flag is still false.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Delivered on the main thread, the same thread onStartCommand uses, so registration always
     * starts there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusAction eventAction) {
        if ("DEVICE_TOKEN_CHANGE".equals(eventAction.getAction())) {
            registerDeviceToken();
        }
    }

    // The token goes once per log-in: IS_Set_Device_Token turns true when the server has it.
    private void registerDeviceToken() {
        final String session = WelnenixUtility.getUserSession(this);
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // With no session there is nothing to send, and the flag is left as it is for the next
        // log-in.
        if (session == null || settings.getBoolean("IS_Set_Device_Token", false)) {
            return;
        }
        // Only success is listened for. If the token fetch fails, nothing is logged and the flag
        // stays false, so a later start or event tries again.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token ->
                ApiService.Companion.create(session).registerDevice(DeviceTokenRequest.Companion.toRequestBody(token))
                        .enqueue(new ApiCallback<RegisterDeviceResponse>() {
                            @Override
                            public void onResponseSuccess(Call<RegisterDeviceResponse> call, Response<RegisterDeviceResponse> response) {
                                // The flag is set only once the server has accepted the token,
                                // never before the call.
                                settings.edit().putBoolean("IS_Set_Device_Token", true).apply();
                            }

                            @Override
                            public void onFailure(Call<RegisterDeviceResponse> call, Throwable t) {
                                // A failed send leaves the flag false, so the next start or event
                                // retries.
                                Log.e(TAG, "registerDevice: " + t);
                            }
                        }));
    }
}
