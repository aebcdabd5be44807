/*
 * Adds bean setup and a start-intent builder to MyFirebaseInstanceIdService. The service shares
 * the app-wide NotificationKeyModel_ singleton.
 */
package com.valberex.architecture.component.notification.service;

import android.content.Context;

import com.valberex.architecture.component.notification.model.NotificationKeyModel_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class MyFirebaseInstanceIdService_
    extends MyFirebaseInstanceIdService
{

    /**
     * Returns a builder for an intent aimed at this generated class.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    private void init_() {
        notificationKeyModel = NotificationKeyModel_.getInstance_(this);
    }

    @Override
    public void onCreate() {
        // init_ runs before super.onCreate, so notificationKeyModel is already set when the
        // parent's onCreate runs.
        init_();
        super.onCreate();
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, MyFirebaseInstanceIdService_.class);
        }

    }

}
