package welnenix.com.tw.golfacestore.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.utility.NotificationUtility;

/**
 * Receives the push messages Firebase delivers and shows each one's notification (title and body)
 * through NotificationUtility, which opens the main screen when tapped.
 */
public class WelnenixMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Only messages with a notification part are shown; data-only messages are ignored here.
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            NotificationUtility.notification(this, notification.getTitle(), notification.getBody(), null, R.drawable.ic_notification_unread);
        }
    }
}
