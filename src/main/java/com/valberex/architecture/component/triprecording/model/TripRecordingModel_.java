/*
 * Hands out one shared TripRecordingModel, built on the first request and returned unchanged by
 * every later call, whatever context is passed then.
 */
package com.valberex.architecture.component.triprecording.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TripRecordingModel_ extends TripRecordingModel {
    private static TripRecordingModel_ instance_;
    private Context context_;

    private TripRecordingModel_(Context context) {
        this.context_ = context;
    }

    public static TripRecordingModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is swapped for null while the instance is built and
            // initialised, then restored, so construction runs with none installed.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Holding the application context keeps the shared instance from tying up whichever
            // activity asked first.
            instance_ = new TripRecordingModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
