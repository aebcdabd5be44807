/*
 * Keeps one diagnostics state model for the process, created on first request from the application
 * context, with no setup beyond construction. getInstance_ reaches only the one-argument
 * constructor, so rootFragment_ stays null, and later calls return the same object whatever
 * context they pass.
 */
package com.valberex.architecture.component.vehicle.fragment.info;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleDiagnosticsStateModel_
    extends VehicleDiagnosticsStateModel
{

    private Context context_;
    private Object rootFragment_;
    private static VehicleDiagnosticsStateModel_ instance_;

    private VehicleDiagnosticsStateModel_(Context context) {
        context_ = context;
    }

    private VehicleDiagnosticsStateModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static VehicleDiagnosticsStateModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared while building so the model never attaches to a fragment in
            // the middle of onCreate.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new VehicleDiagnosticsStateModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
