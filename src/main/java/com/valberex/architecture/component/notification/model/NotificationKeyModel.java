package com.valberex.architecture.component.notification.model;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * The push token this device is reached by, sent with each login. Until a refresh hands one in,
 * the token of the Firebase instance is used.
 */
public class NotificationKeyModel {

    Context context;

    private String token;

    public Task<String> getData() {
        if (token == null) {
            token = FirebaseInstanceId.getInstance(context).getToken();
        }
        return Tasks.forResult(token);
    }

    public void setData(String token) {
        this.token = token;
    }
}
