/*
 * Provides the single vehicle configuration model. On first use it is built around the application
 * context, and init_ then sets its cmbtWrapper to the process-wide wrapper instance. Later calls
 * return the same object without running init_ again.
 */
package com.valberex.architecture.standinModels;

import android.content.Context;

import com.valberex.architecture.cmbtWrapper.CMBTWrapper_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleConfigModel_
    extends VehicleConfigModel
{

    private Context context_;
    private Object rootFragment_;
    private static VehicleConfigModel_ instance_;

    private VehicleConfigModel_(Context context) {
        context_ = context;
    }

    private VehicleConfigModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static VehicleConfigModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new VehicleConfigModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // The wrapper comes from its own getInstance_, so this model talks to the same wrapper as
        // the rest of the app.
        cmbtWrapper = CMBTWrapper_.getInstance_(this.context_);
    }

}
