// Stand-in for com.google.firebase.messaging.RemoteMessage: a push message as the host delivers it
// to FirebaseMessagingService, its notification part under the extras "title" and "body".
package com.google.firebase.messaging;

import android.os.Bundle;

public final class RemoteMessage {
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    /** The notification part, or null when the message has neither a title nor a body. */
    public Notification getNotification() {
        if (!extras.containsKey("title") && !extras.containsKey("body")) {
            return null;
        }
        return new Notification(extras.getString("title"), extras.getString("body"));
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
