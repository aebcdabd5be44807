/*
 * Keeps a single TripRecordingStateModel for the process, created from the application context the
 * first time it is requested and reused afterwards.
 */
package com.valberex.architecture.component.triprecording.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TripRecordingStateModel_ extends TripRecordingStateModel {
    private static TripRecordingStateModel_ instance_;
    private Context context_;

    private TripRecordingStateModel_(Context context) {
        this.context_ = context;
    }

    public static TripRecordingStateModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // Setting the notifier to null around construction and init_ keeps a caller's pending
            // view notifier untouched; it is put back right after.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new TripRecordingStateModel_(context.getApplicationContext());
            // Initialisation runs once, only on the call that creates the instance.
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
