/*
 * Hands out one shared VehicleCloudDataModel, built on the first getInstance_ call and returned
 * unchanged to each later call; it keeps the application context, so no activity stays referenced.
 */
package com.valberex.architecture.component.vehicle.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleCloudDataModel_
    extends VehicleCloudDataModel
{

    private Context context_;
    private Object rootFragment_;
    private static VehicleCloudDataModel_ instance_;

    private VehicleCloudDataModel_(Context context) {
        context_ = context;
    }

    private VehicleCloudDataModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static VehicleCloudDataModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The global notifier is blanked while the instance is built and init_ runs, then
            // restored, so no listener attaches to a fragment being created at the time.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new VehicleCloudDataModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
