/*
 * Provides one shared NetworkStateModel for the process. When it is created, it assigns the
 * application context before calling afterInject.
 */
package com.valberex.architecture.component.network.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NetworkStateModel_ extends NetworkStateModel {
    private Context context_;
    private static NetworkStateModel_ instance_;

    private NetworkStateModel_(Context context) {
        context_ = context;
    }

    public static NetworkStateModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new NetworkStateModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Must come before afterInject, which uses context to read connectivity and register the
        // receiver.
        context = context_;
        afterInject();
    }
}
