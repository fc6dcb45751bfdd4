// Stand-in for Firebase Cloud Messaging (its real AAR needs Google's servers): hands out this
// install's registration token, made once and kept in the app's preferences.
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Fails while FirebaseApp is not initialized. */
    public Task<String> getToken() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (app == null) {
            return new Task<>(null, new IllegalStateException("FirebaseApp is not initialized"));
        }
        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences("firebase_messaging", 0);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        return new Task<>(token, null);
    }
}
