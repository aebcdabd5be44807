/*
 * Lazily creates the single shared night mode setting model on the application context. It loads
 * the stored value, sets the context and then applies the theme-based default.
 */
package com.valberex.architecture.component.displaysettings.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NightModeSettingStateModel_ extends NightModeSettingStateModel {

    private Context context_;
    private Object rootFragment_;

    private static NightModeSettingStateModel_ instance_;

    private NightModeSettingStateModel_(Context context) {
        context_ = context;
    }

    private NightModeSettingStateModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static NightModeSettingStateModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared during construction and restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new NightModeSettingStateModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Loading comes first so afterInject sees any saved choice and only defaults when the
        // stored value is absent.
        getDataFromStorage(context_);
        context = context_;
        // Called last because it reads both the loaded data and the context field.
        afterInject();
    }

}
