package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase, whose services can't be reached here. It only records that the app was
 * initialised, as FirebaseMessaging needs.
 */
public class FirebaseApp {
    private static FirebaseApp instance;

    public static FirebaseApp initializeApp(Context context) {
        // The context is ignored here, while real Firebase reads app options through it.
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }

    public static FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized in this process");
        }
        return instance;
    }
}
