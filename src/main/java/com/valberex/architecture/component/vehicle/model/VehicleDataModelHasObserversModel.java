package com.valberex.architecture.component.vehicle.model;

import com.valberex.architecture.cmbtWrapper.CMBTWrapper;
import com.valberex.architecture.component.shared.model.Model;
import com.valberex.architecture.component.shared.observable.ObservableListenerCountListener;
import com.valberex.architecture.component.bluetooth.data.VehicleDataModel;

/**
 * Combines all {@link VehicleDataModel}s listener counts into a single boolean. The result is true if one or more {@link VehicleDataModel}s have at least one listener.
 *
 * @deprecated This class should be removed.
 */
@Deprecated
public class VehicleDataModelHasObserversModel extends Model<Boolean> {

    CMBTWrapper cmbtWrapper;

    /**
     * One listener instance is shared by all models, so a count change on any of them triggers a
     * full recount.
     */
    private final ObservableListenerCountListener listenerCountListener = (previousCount, newCount) -> {
        // Listen to the listener counts of all vehicle data models, if they change, update this model.
        updateListenerCountModel();
    };

    /**
     * Runs once, from init_ in the generated subclass. It registers the shared count listener on
     * every model in the map, then computes the first value.
     */
    void afterInject() {
        cmbtWrapper.getAllMetricMap().subscribe(metricVehicleDataModelMap -> {
            for (VehicleDataModel model : metricVehicleDataModelMap.values()) {
                model.addListenerCountListener(listenerCountListener);
            }
            updateListenerCountModel();
        });
    }

    /**
     * Recounts from scratch on each change. The result is true as soon as one model has a
     * listener, and false for an empty map.
     */
    private void updateListenerCountModel() {
        cmbtWrapper.getAllMetricMap().subscribe(metricVehicleDataModelMap -> {
            boolean hasListeners = false;
            for (VehicleDataModel vehicleDataModel : metricVehicleDataModelMap.values()) {
                if (vehicleDataModel.getListenerCount() > 0) {
                    hasListeners = true;
                    break;
                }
            }
            setData(hasListeners);
        });
    }

    @Override
    protected Boolean getInitialData() {
        return false;
    }

    @Override
    protected Boolean clone(Boolean data) {
        // Boolean is immutable, so returning the same instance is a valid copy.
        return data;
    }

}
