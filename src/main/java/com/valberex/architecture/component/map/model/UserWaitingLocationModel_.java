/*
 * Builds the one UserWaitingLocationModel for the process from the application context, with
 * nothing to inject.
 */
package com.valberex.architecture.component.map.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserWaitingLocationModel_
        extends UserWaitingLocationModel {

    private static UserWaitingLocationModel_ instance_;

    private Context context_;
    private Object rootFragment_;

    private UserWaitingLocationModel_(Context context) {
        context_ = context;
    }

    private UserWaitingLocationModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static UserWaitingLocationModel_ getInstance_(Context context) {
        // The first call creates the instance. Later calls return it, so every holder sees the
        // same waiting flag.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UserWaitingLocationModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Empty: there is nothing to inject, and no afterInject is called.
     */
    private void init_() {
    }

}
