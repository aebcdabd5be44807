/*
 * Lazily creates the one VehicleUpdateInfoModel instance on first request and returns it
 * thereafter, so every screen sees the same update-availability value; the context given is
 * swapped for its application context.
 */
package com.valberex.architecture.component.vehicle.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleUpdateInfoModel_
    extends VehicleUpdateInfoModel
{

    private Context context_;
    private Object rootFragment_;
    private static VehicleUpdateInfoModel_ instance_;

    private VehicleUpdateInfoModel_(Context context) {
        context_ = context;
    }

    private VehicleUpdateInfoModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static VehicleUpdateInfoModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // No notifier is current during construction and init_, and the caller's notifier is
            // restored afterwards, so creating the model from inside a fragment's onCreate does
            // not register it there.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new VehicleUpdateInfoModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
