/*
 * Supplies one shared VehicleLocationModel, built from the application context on the first call
 * to getInstance_ and returned unchanged on every later call.
 */
package com.valberex.architecture.component.map.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleLocationModel_
        extends VehicleLocationModel {

    private static VehicleLocationModel_ instance_ ;

    private Context context_;
    private Object rootFragment_;

    private VehicleLocationModel_(Context context) {
        context_ = context;
    }

    private VehicleLocationModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static VehicleLocationModel_ getInstance_(Context context) {
        if ( instance_ == null ) {
            // The current view-change notifier is cleared while the instance is built and put back
            // afterwards, so building it is not tied to whichever notifier was active for the
            // caller.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Keeping the application context stops the long-lived shared instance from holding on
            // to the caller's context, such as an activity.
            instance_ = new VehicleLocationModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
