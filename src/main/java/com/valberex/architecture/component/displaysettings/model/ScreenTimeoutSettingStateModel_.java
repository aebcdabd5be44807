/*
 * Supplies one shared screen timeout model, bound to the application context and loaded from
 * storage when it is first created.
 */
package com.valberex.architecture.component.displaysettings.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ScreenTimeoutSettingStateModel_ extends ScreenTimeoutSettingStateModel {

    private Context context_;
    private Object rootFragment_;

    private static ScreenTimeoutSettingStateModel_ instance_;

    private ScreenTimeoutSettingStateModel_(Context context) {
        context_ = context;
    }

    private ScreenTimeoutSettingStateModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Creates the instance on the first call only, and later contexts are ignored. The notifier is
     * nulled during construction and restored afterwards, so nothing attaches to a caller's
     * notifier.
     */
    public static ScreenTimeoutSettingStateModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ScreenTimeoutSettingStateModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Reads the saved value once, when the singleton is built.
        getDataFromStorage(context_);
    }

}
