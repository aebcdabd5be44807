// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid, not served here): the service told when the
// token changes. Nothing refreshes the token here; a test or host calls onTokenRefresh itself.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
