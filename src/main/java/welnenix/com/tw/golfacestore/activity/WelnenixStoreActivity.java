/*
 * Base activity for store screens. onCreate registers a receiver that finishes the activity on the
 * RECEIVE_ACTION_FINISH broadcast, and requests the header for the saved session. The header reply
 * feeds three things: a force-update check, badge counts on MainActivity, and a maintenance notice
 * posted on EventBus. The destroyed flag set in onDestroy makes late replies do nothing. The show
 * helpers all replace the R.id.content container through the stored FragmentManager and commit
 * with state loss allowed.
 */
package welnenix.com.tw.golfacestore.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import maintenance.MaintenanceFragment;
import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.Counter;
import welnenix.com.tw.golfacestore.api.data_class.MaintainInfo;
import welnenix.com.tw.golfacestore.api.data_class.WelnenixStoreConfig;
import welnenix.com.tw.golfacestore.api.response.HeaderInternal;
import welnenix.com.tw.golfacestore.api.response.HeaderResponse;
import welnenix.com.tw.golfacestore.utility.EventBusAction;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WelnenixStoreActivity extends AppCompatActivity {
    private static final String TAG = WelnenixStoreActivity.class.getName();

    /**
     * Created and registered in onCreate. onDestroy unregisters it only when it exists.
     */
    private FinishReceiver receiver;
    /**
     * Set in onDestroy and read by the header callback, which can arrive after the activity has
     * been torn down.
     */
    private boolean destroyed;

    /**
     * Holds the support FragmentManager that every show helper uses. ensureViewModel fills it in
     * if it is still null.
     */
    protected FragmentManager viewModel;

    private class FinishReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    /**
     * Retrofit's enqueue runs the request in the background and on Android delivers onResponse and
     * onFailure on the main thread. That is why the callback can show dialogs and update badges
     * directly.
     */
    private void loadHeader(String session) {
        Call<HeaderResponse> call = ApiService.Companion.create(session).getHeader(ApiService.Companion.getLanguage());
        call.enqueue(new Callback<HeaderResponse>() {
            @Override
            public void onResponse(Call<HeaderResponse> call, Response<HeaderResponse> response) {
                if (destroyed) {
                    return;
                }

                // A non-2xx reply is only logged. No config, badge or maintenance update takes
                // place.
                if (!response.isSuccessful()) {
                    String mesg = "response error: code " + response.code() + " , response = " + response.toString();
                    Log.e(TAG, mesg);
                    return;
                }

                HeaderResponse headerResponse = response.body();
                if (headerResponse != null) {
                    Log.v(TAG, "headerResponse = " + headerResponse.toString());
                    HeaderInternal inter = headerResponse.getResponse();
                    // Config, counter and maintenance are handled in this order on the same reply.
                    // Each helper checks its own part for null.
                    if (inter != null) {
                        WelnenixStoreConfig config = inter.getWelnenixStoreConfig();
                        updateConfig(config);

                        Counter counter = inter.getCounter();
                        updateCounter(counter);

                        updateMaintain(inter);
                    }
                }
            }

            @Override
            public void onFailure(Call<HeaderResponse> call, Throwable t) {
                Log.e(TAG, "call " + t.toString());
            }
        });
    }

    private void ensureViewModel() {
        if (viewModel == null) {
            viewModel = getSupportFragmentManager();
        }
    }

    /**
     * Only MainActivity receives badge updates: badge 2 gets the event count and badge 3 the
     * notification count. A count of zero or less skips its call, so event 5 with notification 0
     * updates only badge 2.
     */
    private void updateCounter(Counter counter) {
        if (counter != null) {

            int eventCount = counter.getEvent();
            int messageCount = counter.getNotification();
            Log.v(TAG, "event = " + eventCount + ", notification = " + messageCount);
            if (this instanceof MainActivity) {
                if (eventCount > 0) {
                    ((MainActivity) this).updateBadgeCount(2, eventCount);
                }
                if (messageCount > 0) {
                    ((MainActivity) this).updateBadgeCount(3, messageCount);
                }
            }
        }
    }

    // While the server reports maintenance, the main screen shows its maintenance notice, unless a
    // 503 reply has already shown the shared one.
    private void updateMaintain(HeaderInternal inter) {
        MaintainInfo info = inter.getMaintainInfo();
        // Maintenance counts only when the status is Boolean.TRUE and info is non-null, so a null
        // status counts as false. A reply on any screen other than MainActivity sets the main
        // notice flag to false.
        boolean maintain = Boolean.TRUE.equals(inter.getMaintainStatus()) && info != null;
        ApiService.Companion.setMainMaintainNotice(maintain && this instanceof MainActivity);
        if (maintain && !MaintenanceFragment.Companion.getSharedInstance().isAdded()) {
            EventBusAction action = new EventBusAction("SHOW_SYSTEM_MAINTAIN_DIALOG");
            action.setSystemMaintainMessage(info.getMessage());
            action.setSystemMaintainEndDate(info.getEndDate());
            EventBus.getDefault().post(action);
        }
    }

    private void updateConfig(WelnenixStoreConfig config) {
        if (config == null) {
            return;
        }

        checkForceUpdate(config);
    }

    private void checkForceUpdate(WelnenixStoreConfig config) {
        if (config == null) {
            return;
        }

        // The config must carry an Android section with a version, since neither is checked here.
        // split takes a regex, so the dot is escaped; a bare dot would match every character. With
        // the escape, "1.3.0" becomes ["1","3","0"], and a true result from
        // compareMustUpdateVersion opens the dialog.
        String googleAndroidMinVersion = config.getAndroid().getForceUpdateVersion();
        String currentVersion = WelnenixUtility.getAppVersionNumber(this);

        String[] mustUpdateVersion = googleAndroidMinVersion.split("\\.");
        String[] currReleaseVersion = currentVersion.split("\\.");

        if (WelnenixUtility.compareMustUpdateVersion(currReleaseVersion, mustUpdateVersion)) {
            showUpdateDialog();
        }
    }

    /**
     * With setCancelable(false), back or an outside tap cannot dismiss the dialog. The user either
     * opens the store listing or chooses dismiss, where finishAffinity closes this activity and
     * those below it in the task that share its affinity.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.update);
        dialog.setMessage(R.string.updateMsg);
        dialog.setPositiveButton(R.string.upadate_ok, (dialogInterface, id) -> openPlayStore(dialogInterface, id)
        );
        dialog.setNegativeButton(R.string.btnDismiss, (dialogInterface, which) -> exitApp(
                dialogInterface, which));
        dialog.setCancelable(false);
        dialog.show();
    }

    private void openPlayStore(DialogInterface dialog, int id) {
        WelnenixUtility.openMyAppInGooglePlay(this);
    }

    private void exitApp(DialogInterface dialog, int which) {
        finishAffinity();
    }

    private void registerFinishReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("RECEIVE_ACTION_FINISH");
        // Android 13 added the export flag. RECEIVER_NOT_EXPORTED limits delivery to broadcasts
        // from this app. Below 13 both branches make the same two-argument call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                this.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            }
            else {
                this.registerReceiver(receiver, intentFilter);
            }
        }
        else {
            this.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Replaces the content container. A back stack entry is added only when a name is given and
     * transaction.isAddToBackStackAllowed() returns true.
     */
    public void showFragmentWithAnimation(Fragment fragment, int in, int out, int inPop, int outPop, String tag, String addBackStack) {
        ensureViewModel();
        FragmentTransaction transaction = viewModel.beginTransaction();
        transaction.setCustomAnimations(in, out, inPop, outPop);
        transaction.replace(R.id.content, fragment, tag);
        if ((addBackStack != null) && transaction.isAddToBackStackAllowed()) {
            transaction.addToBackStack(addBackStack);
        }
        // commitAllowingStateLoss lets this run after onSaveInstanceState without throwing. The
        // replacement is then absent from the saved state and can be lost when the activity is
        // restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Same back stack rule as showFragmentWithAnimation, without custom animations.
     */
    public void showFragment(Fragment fragment, String tag, String addBackStack) {
        ensureViewModel();
        FragmentTransaction transaction = viewModel.beginTransaction();
        transaction.replace(R.id.content, fragment, tag);
        if ((addBackStack != null) && transaction.isAddToBackStackAllowed()) {
            transaction.addToBackStack(addBackStack);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Never records a back stack entry, so popping cannot bring back the fragment it replaced.
     */
    public void showFragmentAnimated(Fragment fragment, int in, int out, int inPop, int outPop, String tag) {
        ensureViewModel();
        FragmentTransaction transaction = viewModel.beginTransaction();
        transaction.setCustomAnimations(in, out, inPop, outPop);
        transaction.replace(R.id.content, fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    public void showFragmentSimple(Fragment fragment, String tag) {
        ensureViewModel();
        FragmentTransaction transaction = viewModel.beginTransaction();
        transaction.replace(R.id.content, fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.viewModel = this.getSupportFragmentManager();
        receiver = new FinishReceiver();
        registerFinishReceiver();

        // Runs on every creation, recreation included, so each new instance fetches the header
        // again.
        String userSession = WelnenixUtility.getUserSession(this);
        loadHeader(userSession);
    }

    @Override
    protected void onDestroy() {
        // Set first so that a header reply arriving during teardown is ignored. The receiver is
        // released before super.onDestroy.
        destroyed = true;
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
