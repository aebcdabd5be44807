/*
 * Creates one process-wide TripSharableImageUrlModel_ on the first getInstance_ call and returns
 * that same object on every later call; init_ runs once, right after construction.
 */
package com.valberex.architecture.component.events.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TripSharableImageUrlModel_ extends TripSharableImageUrlModel {
    private static TripSharableImageUrlModel_ instance_;
    private Context context_;

    private TripSharableImageUrlModel_(Context context) {
        this.context_ = context;
    }

    public static TripSharableImageUrlModel_ getInstance_(Context context) {
        // Later calls skip this block and return the stored instance, whatever context they pass.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new TripSharableImageUrlModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
