/*
 * Builds the single VehicleInsuranceModel for the process and hands it its four collaborators: the
 * user's vehicle, the Volley request handler, the header helper and the buying-in-progress flag.
 * Each collaborator comes from its own getInstance_, so asking for this model can create those
 * singletons too. All fields are set before afterInject runs, and afterInject runs once, when the
 * instance is first created.
 */
package com.valberex.architecture.component.insurance.model;

import android.content.Context;

import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleInsuranceModel_ extends VehicleInsuranceModel {
    private static VehicleInsuranceModel_ instance_;
    private Context context_;

    private VehicleInsuranceModel_(Context context) {
        this.context_ = context;
    }

    /**
     * One instance for the process, built with the application context; its bindings are declared
     * in afterInject.
     */
    public static VehicleInsuranceModel_ getInstance_(Context context) {
        // Only the first call builds the instance; later calls ignore their context and return
        // that same object.
        if (instance_ == null) {
            // No notifier is active while the bean is built, so nothing registered during its
            // setup lands on a fragment that is being created at that moment; the previous
            // notifier is put back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new VehicleInsuranceModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // These assignments must come before afterInject, which works with them.
        this.userVehicleModel = UserVehicleModel_.getInstance_(context_);
        this.volleyHandler = VolleyHandler_.getInstance_(context_);
        this.headerHelper = HeaderHelper_.getInstance_(context_);
        this.vehicleInsuranceBuyingInProgressModel = VehicleInsuranceBuyingInProgressModel_.getInstance_(context_);
        afterInject();
    }

}
