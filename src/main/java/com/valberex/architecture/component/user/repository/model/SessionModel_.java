/*
 * Single shared SessionModel: the first getInstance_ builds it on the application context and
 * loads the stored session; later calls return it unchanged.
 */
package com.valberex.architecture.component.user.repository.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SessionModel_ extends SessionModel {
    private Context context_;
    private static SessionModel_ instance_;

    private SessionModel_(Context context) {
        context_ = context;
    }

    public static SessionModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // No notifier is current while the instance is built.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SessionModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Stored data is read once, at creation.
        getDataFromStorage(context_);
    }
}
