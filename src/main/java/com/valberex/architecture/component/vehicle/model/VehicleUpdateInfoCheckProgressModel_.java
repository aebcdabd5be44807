/*
 * Keeps a single VehicleUpdateInfoCheckProgressModel for the whole process: the first getInstance_
 * call creates it from the application context and every later call returns that same object, so
 * all callers read and write one progress flag.
 */
package com.valberex.architecture.component.vehicle.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleUpdateInfoCheckProgressModel_
    extends VehicleUpdateInfoCheckProgressModel
{

    private Context context_;
    private Object rootFragment_;
    private static VehicleUpdateInfoCheckProgressModel_ instance_;

    private VehicleUpdateInfoCheckProgressModel_(Context context) {
        context_ = context;
    }

    private VehicleUpdateInfoCheckProgressModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static VehicleUpdateInfoCheckProgressModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clearing the current notifier around construction and init_ keeps this model out of
            // any fragment's view-change listeners; the earlier notifier is put back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new VehicleUpdateInfoCheckProgressModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
