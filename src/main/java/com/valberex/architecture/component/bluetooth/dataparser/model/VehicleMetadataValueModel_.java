/*
 * Lazily creates and returns one shared instance of the vehicle metadata map model, built on the
 * application context. Its init step adds nothing further.
 */
package com.valberex.architecture.component.bluetooth.dataparser.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleMetadataValueModel_ extends VehicleMetadataValueModel {

    private Context context_;
    private Object rootFragment_;

    private static VehicleMetadataValueModel_ instance_;

    private VehicleMetadataValueModel_(Context context) {
        context_ = context;
    }

    private VehicleMetadataValueModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static VehicleMetadataValueModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set aside as null while the instance is built
            // and put back afterwards, so construction runs with no notifier in place and the
            // caller's notifier is left as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is used instead of the caller's, so the long-lived instance
            // never holds on to an Activity.
            instance_ = new VehicleMetadataValueModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
