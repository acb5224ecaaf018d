/*
 * Finds the one service the manifest registers for the MESSAGING_EVENT action in the app's
 * package, starts it under Robolectric with an intent carrying title and body extras, and checks
 * that exactly one notification is posted with that title and text. The notification's content
 * intent must open MainActivity.
 */
package welnenix.com.tw.golfacestore.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import welnenix.com.tw.golfacestore.activity.MainActivity;

/** A push message, delivered to the service the manifest declares, shows as a notification that opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WelnenixMessagingServiceTest {

    @Test
    public void aDeliveredMessageIsNotifiedAndOpensTheMainScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(event, 0);
        // Exactly one service must answer the action; reading its class name from the resolved
        // info runs whatever class the manifest declares.
        assertEquals(1, services.size());
        Class<? extends Service> declared = Class.forName(services.get(0).serviceInfo.name).asSubclass(Service.class);

        event.putExtra("title", "Tee time tomorrow").putExtra("body", "Linkou, 07:30. Have a good round!");
        // create then startCommand with flags 0 and start id 1 deliver the event as
        // onStartCommand; the notifications are read right after with no looper wait, so the
        // service must post within this call.
        Robolectric.buildService(declared, event).create().startCommand(0, 1);

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Tee time tomorrow", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Linkou, 07:30. Have a good round!", notification.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent reads the intent wrapped by the notification's PendingIntent.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }
}
