/*
 * Handles an incoming deep link. It broadcasts RECEIVE_ACTION_FINISH so that open store activities
 * close, then starts MainActivity with the same data URI after 100 ms, and finishes at once.
 */
package welnenix.com.tw.golfacestore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public final class DeepLinkReceiveActivity extends Activity {
    private static final void startMainWithData(DeepLinkReceiveActivity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setData(activity.getIntent().getData());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.sendBroadcast(new Intent("RECEIVE_ACTION_FINISH"));
        (new Handler()).postDelayed(() -> {
            startMainWithData(this);
        }, 100L);
        this.finish();
    }
}
