/*
 * Keeps a single UserVehicleModel for the process, created on first request from the application
 * context; unlike the user model it loads nothing at creation, so it starts at null.
 */
package com.valberex.architecture.component.user.repository.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserVehicleModel_ extends UserVehicleModel {
    private Context context_;
    private static UserVehicleModel_ instance_;

    private UserVehicleModel_(Context context) {
        context_ = context;
    }

    public static UserVehicleModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UserVehicleModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Nothing runs here, so the instance keeps the Model's initial data.
     */
    private void init_() {

    }
}
