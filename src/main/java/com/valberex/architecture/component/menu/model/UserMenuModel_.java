/*
 * Holds one app-wide UserMenuModel. The first getInstance_ call creates it on the application
 * context and runs init_ while no view-change notifier is current, so it binds to no fragment;
 * every later call returns the same instance and does not use its context.
 */
package com.valberex.architecture.component.menu.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserMenuModel_ extends UserMenuModel {

    private Context context_;
    private Object rootFragment_;

    /**
     * Set once on first access and then shared by every caller.
     */
    private static UserMenuModel_ instance_;

    private UserMenuModel_(Context context) {
        context_ = context;
    }

    private UserMenuModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static UserMenuModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clearing the current notifier during construction keeps this bean out of any
            // fragment's view callbacks.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Uses the application context rather than the caller's, so the singleton holds no
            // Activity.
            instance_ = new UserMenuModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {

    }

}
