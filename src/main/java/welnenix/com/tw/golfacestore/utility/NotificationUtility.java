/*
 * Posts a local notification that opens MainActivity when tapped. Callers either pass an id or let
 * the shorter overload pick a random one. On Android O and above, a channel under
 * DEFAULT_CHANNEL_ID is created first, because the builder posts into that same channel id. On
 * older versions that step is skipped and the builder's own sound setting is used instead.
 */
package welnenix.com.tw.golfacestore.utility;

import compat.NotificationChannelFactory;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.activity.MainActivity;

public class NotificationUtility {
    private static final String TAG = NotificationUtility.class.getName();
    private static final int DEFAULT_NOTIFY_ID = 1;
    /**
     * The same id names the channel created on O+ and the builder's channel, so the two must stay
     * equal or the notification lands in a channel that was never created.
     */
    private static final String DEFAULT_CHANNEL_ID = "DEFAULT_CHANNEL_ID";
    private static final String DEFAULT_CHANNEL_NAME = "Default Channel";
    /**
     * Null makes createDefaultChannel skip setDescription.
     */
    private static final String DEFAULT_CHANNEL_DESCRIPTION = null;

    /**
     * Builds a channel from the compat factory and adds the description and sound only when each
     * is non-null; the sound is tagged as a notification sonification.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel createDefaultChannel(String id, String name, String description, Uri sound, int importance) {
        NotificationChannel channel = NotificationChannelFactory.create(id, name, importance);
        if(description != null) {
            channel.setDescription(description);
        }
        if(sound != null) {
            AudioAttributes att = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
            channel.setSound(sound, att);
        }
        return channel;
    }

    public static void notification(Context context, String title, String text, String subText, int smallIcon) {
        // The id runs from 0 to 98 after truncation, for example 0.5 * 99.0 = 49.5 becomes 49. An
        // id that repeats an earlier one replaces that notification.
        int id = (int)(Math.random() * 99.0);
        notification(context, title, text, subText, smallIcon, id);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static boolean notification_api_26_or_Above(NotificationManager mngr, String channelId) {
        if(mngr == null && TextUtils.isEmpty(channelId)) {
            return false;
        }

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationChannel channel = createDefaultChannel(channelId, DEFAULT_CHANNEL_NAME, DEFAULT_CHANNEL_DESCRIPTION, sound, NotificationManager.IMPORTANCE_DEFAULT);
        mngr.createNotificationChannel(channel);
        return true;
    }

    public static void notification(Context context, String title, String text, String subText, int smallIcon, int id) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26, so older devices go straight to building the
        // notification.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(!notification_api_26_or_Above(notificationManager, DEFAULT_CHANNEL_ID)) {
                Log.e(TAG,"Fail to build notificationChannel");
                return;
            }
        }

        Intent intent = new Intent(context, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are cleared rather than
        // a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification id doubles as the request code, so each id gets its own PendingIntent;
        // FLAG_ONE_SHOT lets it be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_ONE_SHOT);
        // On O+ the channel's sound governs; this builder sound matters only on older versions.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setSmallIcon(smallIcon)
                .setContentText(text)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        // Title and subText are optional; a null value leaves that field unset, while the content
        // text is always set.
        if(title != null) {
            noBuilder.setContentTitle(title);
        }
        if(subText != null) {
            noBuilder.setSubText(subText);
        }
        // Posting with an id already shown replaces that notification instead of adding another.
        notificationManager.notify(id, noBuilder.build());
    }

}
