/*
 * Returns the same FaqModel to every caller, created on first request with the application
 * context, so all screens read and observe one FAQ list.
 */
package com.valberex.architecture.component.support.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FaqModel_ extends FaqModel {

    private Context context_;
    private Object rootFragment_;

    private static FaqModel_ instance_;

    private FaqModel_(Context context) {
        context_ = context;
    }

    private FaqModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static FaqModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The caller's view-change notifier is set aside while the shared model is built and
            // then restored.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new FaqModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {

    }

}
