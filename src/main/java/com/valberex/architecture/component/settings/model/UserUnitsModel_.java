/*
 * Creates the single units model on first request and loads the saved unit set from storage before
 * returning it.
 */
package com.valberex.architecture.component.settings.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserUnitsModel_ extends UserUnitsModel {
    private Context context_;
    private static UserUnitsModel_ instance_;

    private UserUnitsModel_(Context context) {
        context_ = context;
    }

    public static UserUnitsModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UserUnitsModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Stored data is read here, once, so the first caller already sees the saved units, or an
        // empty model when nothing was saved.
        getDataFromStorage(context_);
    }
}
