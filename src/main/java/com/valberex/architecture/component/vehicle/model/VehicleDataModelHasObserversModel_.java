/*
 * Keeps one process-wide instance of the vehicle-data listener model and wires its CMBTWrapper
 * before afterInject runs. The first call to getInstance_ builds it from the application context,
 * not the caller's, and every later call returns that same object.
 */
package com.valberex.architecture.component.vehicle.model;

import android.content.Context;

import com.valberex.architecture.cmbtWrapper.CMBTWrapper_;

import org.androidannotations.api.view.OnViewChangedNotifier;

@Deprecated
public final class VehicleDataModelHasObserversModel_
    extends VehicleDataModelHasObserversModel
{

    private Context context_;
    private Object rootFragment_;

    private VehicleDataModelHasObserversModel_(Context context) {
        context_ = context;
    }

    private VehicleDataModelHasObserversModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static VehicleDataModelHasObserversModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is cleared while the instance is built and set up,
            // then put back.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new VehicleDataModelHasObserversModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static VehicleDataModelHasObserversModel_ instance_;

    private void init_() {
        cmbtWrapper = CMBTWrapper_.getInstance_(context_);
        afterInject();
    }

}
