/*
 * Holds one app-wide GpsStateModel. The first getInstance_ call builds it on the application
 * context and runs init_ with no current view-change notifier, so it is tied to no Activity or
 * fragment; later calls return that same object and ignore their context argument.
 */
package com.valberex.architecture.component.menu.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GpsStateModel_ extends GpsStateModel {

    private Context context_;
    private Object rootFragment_;

    /**
     * Shared by every caller once set; nothing in this class resets it.
     */
    private static GpsStateModel_ instance_;

    private GpsStateModel_(Context context) {
        context_ = context;
    }

    private GpsStateModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static GpsStateModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // Setting no notifier while the model is built keeps it from registering with
            // whichever fragment is in onCreate at the time.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context outlives any Activity, so the singleton keeps no Activity
            // alive.
            instance_ = new GpsStateModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {

    }

}
