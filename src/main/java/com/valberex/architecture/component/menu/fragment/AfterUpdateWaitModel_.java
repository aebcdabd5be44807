/*
 * Builds the one AfterUpdateWaitModel for the process from the application context, with nothing
 * injected.
 */
package com.valberex.architecture.component.menu.fragment;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AfterUpdateWaitModel_ extends AfterUpdateWaitModel {

    private Context context_;
    private Object rootFragment_;

    private static AfterUpdateWaitModel_ instance_;

    private AfterUpdateWaitModel_(Context context) {
        context_ = context;
    }

    private AfterUpdateWaitModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static AfterUpdateWaitModel_ getInstance_(Context context) {
        // Created on the first call; afterwards every caller shares this instance and so the same
        // waiting flag.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AfterUpdateWaitModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Left empty: the model has no dependencies and no afterInject step.
     */
    private void init_() {

    }

}
