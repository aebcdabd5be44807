/*
 * Single shared UserLanguageModel: the first getInstance_ creates it with the application context
 * and loads the stored language right away; later calls return that same instance.
 */
package com.valberex.architecture.component.user.repository.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserLanguageModel_ extends UserLanguageModel {
    private Context context_;
    private static UserLanguageModel_ instance_;

    private UserLanguageModel_(Context context) {
        context_ = context;
    }

    public static UserLanguageModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Uses the application context, so the instance holds no activity.
            instance_ = new UserLanguageModel_(context.getApplicationContext());
            instance_.init_();
            // Puts back whichever notifier was current before.
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        getDataFromStorage(context_);
    }
}
