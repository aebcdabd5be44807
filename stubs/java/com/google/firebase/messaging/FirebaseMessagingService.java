// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, not served here): the service that
// receives push messages. Nothing delivers messages here; a test or host calls onMessageReceived itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
