// Stand-in for com.google.firebase.messaging.FirebaseMessaging (the served Firebase versions need a
// newer androidx than links here). No push server: it only hands out this install's token.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final String token = UUID.randomUUID().toString().replace("-", "");

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Ignored; Firebase persists this setting.
     */
    public void setAutoInitEnabled(boolean enabled) {
    }

    /** The device token the app registers with its server; one per process here. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
