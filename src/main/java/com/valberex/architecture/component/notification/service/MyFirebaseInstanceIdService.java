/*
 * Keeps the injected notification key model in step with the device's Firebase instance ID token
 * by storing the token each time Firebase signals a refresh.
 */
package com.valberex.architecture.component.notification.service;

import com.valberex.architecture.component.notification.model.NotificationKeyModel;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;

@EService
public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Bean
    NotificationKeyModel notificationKeyModel;

    @Override
    public void onTokenRefresh() {
        notificationKeyModel.setData(FirebaseInstanceId.getInstance().getToken());
    }
}
