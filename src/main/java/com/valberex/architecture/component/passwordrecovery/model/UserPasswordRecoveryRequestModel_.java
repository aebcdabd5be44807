/*
 * Creates one process-wide model instance on first request and loads its stored data once.
 */
package com.valberex.architecture.component.passwordrecovery.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserPasswordRecoveryRequestModel_ extends UserPasswordRecoveryRequestModel {
    private Context context_;
    private Object rootFragment_;
    private static UserPasswordRecoveryRequestModel_ instance_;

    private UserPasswordRecoveryRequestModel_(Context context) {
        context_ = context;
    }

    private UserPasswordRecoveryRequestModel_(Context context, Object object) {
        context_ = context;
        rootFragment_ = object;
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static UserPasswordRecoveryRequestModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The previous notifier is detached during construction and restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Keeping the application context, not the caller's, stops the singleton from holding
            // onto an Activity.
            instance_ = new UserPasswordRecoveryRequestModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // This runs once, so stored data is read only when the instance is first created.
        getDataFromStorage(context_);
    }
}
