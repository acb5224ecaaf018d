/*
 * Gives callers a static method that builds a NotificationChannel from an id, a name and an
 * importance level, on API 26 and above.
 */
package compat;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.os.Build;

/**
 * Makes notification channels (API 26 and above).
 */
@TargetApi(Build.VERSION_CODES.O)
public final class NotificationChannelFactory {
    private NotificationChannelFactory() {
    }

    public static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
