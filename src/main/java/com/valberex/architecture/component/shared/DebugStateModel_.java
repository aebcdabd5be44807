/*
 * Creates the single debug-state model on first request, using the application context.
 */
package com.valberex.architecture.component.shared;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DebugStateModel_ extends DebugStateModel {
    private Context context_;
    private static DebugStateModel_ instance_;

    private DebugStateModel_(Context context) {
        context_ = context;
    }

    public static DebugStateModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DebugStateModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Nothing is injected or loaded, so the model holds its initial value, false, until something
     * sets it.
     */
    private void init_() {
    }
}
