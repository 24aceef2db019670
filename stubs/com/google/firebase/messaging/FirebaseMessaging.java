package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging, whose service can't be reached here. The token is made
 * here for this installation: random, and the same for the rest of the process.
 */
public class FirebaseMessaging {
    /**
     * A new token comes with each process, while real Firebase tokens persist across restarts.
     */
    private static final String TOKEN = UUID.randomUUID().toString();
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        FirebaseApp.getInstance();
        return instance;
    }

    public Task<String> getToken() {
        return new Task<>(TOKEN);
    }
}
