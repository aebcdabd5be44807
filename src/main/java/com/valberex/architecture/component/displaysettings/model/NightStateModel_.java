/*
 * Lazily creates the single shared night state model on the application context. Before
 * afterInject computes the first value, init_ wires in the setting model, a reference to itself
 * and the last known location model.
 */
package com.valberex.architecture.component.displaysettings.model;

import android.content.Context;

import com.valberex.architecture.component.location.model.LastKnownLocationModel_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NightStateModel_ extends NightStateModel {

    private Context context_;
    private Object rootFragment_;

    private static NightStateModel_ instance_;

    private NightStateModel_(Context context) {
        context_ = context;
    }

    private NightStateModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static NightStateModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared during construction and restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new NightStateModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Obtaining the setting model first runs its own init, so its theme default is already
        // stored when updateState reads it.
        nightModeSettingStateModel = NightModeSettingStateModel_.getInstance_(context_);
        // instance_ is assigned before init_ runs, so this call returns this same object rather
        // than building another one.
        nightStateModel = getInstance_(context_);
        lastKnownLocationModel = LastKnownLocationModel_.getInstance_(context_);
        context = context_;
        // Runs after every field is assigned, because it reads the context and calls updateState,
        // which uses all three models.
        afterInject();
    }

}
