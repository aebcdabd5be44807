/*
 * Gives out one process-wide instance of the unfavourite-link model, created on the first request.
 * TripDetailFragment_ obtains its model this way, so every trip detail fragment reads and writes
 * the same stored link.
 */
package com.valberex.architecture.component.events.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TripDetailUnFavouriteUrlModel_ extends TripDetailUnFavouriteUrlModel {
    private static TripDetailUnFavouriteUrlModel_ instance_;
    private Context context_;
    private Object rootFragment_;

    private TripDetailUnFavouriteUrlModel_(Context context) {
        this.context_ = context;
    }

    private TripDetailUnFavouriteUrlModel_(Context context, Object rootFragment) {
        this.context_ = context;
        this.rootFragment_ = rootFragment;
    }

    public static TripDetailUnFavouriteUrlModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // No view-change notifier is current while the bean is built; the caller's notifier is
            // put back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept instead of the caller's, because the instance
            // outlives any one activity.
            instance_ = new TripDetailUnFavouriteUrlModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
