/*
 * Builds the user-vehicle component and fills its dependencies: topic handler, model listener
 * binder, the user vehicle, cloud data and observer models, and CMBTWrapper. Each comes from that
 * class's getInstance_ factory, and UserVehicleModel_ among them returns one process-wide
 * instance. afterInject runs only once every field is set, and rebind repeats the whole injection
 * with a new context.
 */
package com.valberex.architecture.component.vehicle;

import android.content.Context;

import com.valberex.architecture.cmbtWrapper.CMBTWrapper_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;
import com.valberex.architecture.component.vehicle.model.VehicleCloudDataModel_;
import com.valberex.architecture.component.vehicle.model.VehicleDataModelHasObserversModel_;

/**
 * Each getInstance_ call builds a new component; the application makes the one that is used.
 */
public final class ValberexUserVehicleComponent_
    extends ValberexUserVehicleComponent
{

    private Context context_;
    /**
     * Root fragment handed to the model listener binder; it stays null when the one-argument
     * factory is used.
     */
    private Object rootFragment_;

    private ValberexUserVehicleComponent_(Context context) {
        context_ = context;
        init_();
    }

    private ValberexUserVehicleComponent_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static ValberexUserVehicleComponent_ getInstance_(Context context) {
        return new ValberexUserVehicleComponent_(context);
    }

    public static ValberexUserVehicleComponent_ getInstance_(Context context, Object rootFragment) {
        return new ValberexUserVehicleComponent_(context, rootFragment);
    }

    private void init_() {
        // Assigned first, together with the other fields, so afterInject, called last, sees every
        // dependency already in place.
        context = context_;
        topicHandler = TopicHandlerImpl_.getInstance_(context_);
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(context_, rootFragment_);
        userVehicleModel = UserVehicleModel_.getInstance_(context_);
        vehicleCloudDataModel = VehicleCloudDataModel_.getInstance_(context_);
        vehicleDataModelHasObserversModel = VehicleDataModelHasObserversModel_.getInstance_(context_);
        cmbtWrapper = CMBTWrapper_.getInstance_(context_);
        afterInject();
    }

    /**
     * Replaces the context and reruns init_, so every field is reassigned and afterInject runs a
     * second time; rootFragment_ is kept.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
