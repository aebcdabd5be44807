/*
 * Keeps a single UserModel for the whole process, built lazily from the application context, and
 * loads its stored data once, when that instance is first created.
 */
package com.valberex.architecture.component.user.repository.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserModel_ extends UserModel {
    private Context context_;
    private static UserModel_ instance_;

    private UserModel_(Context context) {
        context_ = context;
    }

    public static UserModel_ getInstance_(Context context) {
        // Built once; a later call with any other context gets the existing instance back
        // unchanged.
        if (instance_ == null) {
            // The current notifier is cleared while building so the instance never attaches to a
            // fragment's views.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UserModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        getDataFromStorage(context_);
    }
}
