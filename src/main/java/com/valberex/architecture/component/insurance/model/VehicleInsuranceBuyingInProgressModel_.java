/*
 * Shares one VehicleInsuranceBuyingInProgressModel_ across the process: the first getInstance_
 * call builds it and every later call returns it, so all callers read and set the same
 * purchase-in-progress flag, which starts false.
 */
package com.valberex.architecture.component.insurance.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleInsuranceBuyingInProgressModel_ extends VehicleInsuranceBuyingInProgressModel {
    private static VehicleInsuranceBuyingInProgressModel_ instance_;
    private Context context_;

    private VehicleInsuranceBuyingInProgressModel_(Context context) {
        this.context_ = context;
    }

    public static VehicleInsuranceBuyingInProgressModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is swapped for null while the instance is built and
            // restored afterwards, so init_ runs with no notifier in place.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new VehicleInsuranceBuyingInProgressModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
