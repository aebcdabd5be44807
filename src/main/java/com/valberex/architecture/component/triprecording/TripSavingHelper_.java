/*
 * Builds the single TripSavingHelper for the process on first request, filling its context,
 * network state, request handler, header and user model fields from their own shared instances
 * before calling setUp; later calls return that same object.
 */
package com.valberex.architecture.component.triprecording;

import android.content.Context;

import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.model.NetworkStateModel_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.user.repository.model.UserModel_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TripSavingHelper_ extends TripSavingHelper {
    private static TripSavingHelper_ instance_;
    private Context context_;

    private TripSavingHelper_(Context context) {
        this.context_ = context;
    }

    /**
     * One instance for the process. Built with the application context; setUp opens the cache
     * and starts watching the network.
     */
    public static TripSavingHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is cleared while building and restored afterwards, so the
            // singleton does not register against whatever component happens to be injecting it.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new TripSavingHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Fields are filled before setUp so they are already set when it runs.
        this.context = context_;
        this.networkStateModel = NetworkStateModel_.getInstance_(context_);
        this.volleyHandler = VolleyHandler_.getInstance_(context_);
        this.headerHelper = HeaderHelper_.getInstance_(context_);
        this.userModel = UserModel_.getInstance_(context_);
        setUp();
    }

}
