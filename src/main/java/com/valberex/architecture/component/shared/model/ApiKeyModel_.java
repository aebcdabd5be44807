/*
 * Creates the single ApiKeyModel instance on first request, bound to the application context, and
 * runs its injection step. The view-change notifier is swapped for null while the instance is
 * built and restored afterwards.
 */
package com.valberex.architecture.component.shared.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("all")
public final class ApiKeyModel_ extends ApiKeyModel {
    private Context context_;
    private Object rootFragment_;
    private static ApiKeyModel_ instance_;

    private ApiKeyModel_(Context context) {
        context_ = context;
    }

    private ApiKeyModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static ApiKeyModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept rather than the caller's, so an activity passed in
            // is not retained.
            instance_ = new ApiKeyModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
        afterInject();
    }
}
