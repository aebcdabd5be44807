/*
 * Builds the single NotificationKeyModel_ on first use and gives it the application context. Its
 * getData reads the push token through that context.
 */
package com.valberex.architecture.component.notification.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotificationKeyModel_ extends NotificationKeyModel {

    private Context context_;
    private Object rootFragment_;

    private static NotificationKeyModel_ instance_;

    private NotificationKeyModel_(Context context) {
        context_ = context;
    }

    private NotificationKeyModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static NotificationKeyModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The one-argument constructor is used, so rootFragment_ stays null for this
            // singleton.
            instance_ = new NotificationKeyModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // The context must be set before the first getData call, because the token lookup needs
        // it.
        context = context_;
    }

}
