// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid, not served here): the app instance's push
// token. The token is made on this device once and kept in the app's preferences; deleteInstanceId drops it so that
// the next getToken makes a new one, as the real service does after a reset.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private static Context appContext;
    private final SharedPreferences preferences;

    private FirebaseInstanceId(Context context) {
        preferences = context.getSharedPreferences("com.google.firebase.iid.stand-in", Context.MODE_PRIVATE);
    }

    /** Called by FirebaseInstanceIdService when it is created (the real SDK starts through a provider). */
    static synchronized void initialize(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            if (appContext == null) {
                throw new IllegalStateException("FirebaseInstanceId is not initialized in this process");
            }
            instance = new FirebaseInstanceId(appContext);
        }
        return instance;
    }

    public static synchronized FirebaseInstanceId getInstance(Context context) {
        initialize(context);
        return getInstance();
    }

    public String getToken() {
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("token", token).apply();
        }
        return token;
    }

    public void deleteInstanceId() {
        preferences.edit().remove("token").apply();
    }
}
