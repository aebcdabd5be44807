/*
 * Builds the one LastKnownLocationModel for the process. It uses the application context and sets
 * things up in a fixed order: the location model, then the stored value, then the listener.
 */
package com.valberex.architecture.component.location.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LastKnownLocationModel_
        extends LastKnownLocationModel {

    private static LastKnownLocationModel_ instance_;

    private Context context_;
    private Object rootFragment_;

    private LastKnownLocationModel_(Context context) {
        context_ = context;
    }

    private LastKnownLocationModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static LastKnownLocationModel_ getInstance_(Context context) {
        // Created on the first call only; every later caller shares this instance.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LastKnownLocationModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // locationModel has to be set before afterInject, which subscribes to it. The saved
        // position is read from storage before that subscription is made.
        locationModel = LocationModel_.getInstance_(context_);
        getDataFromStorage(context_);
        afterInject();
    }

}
