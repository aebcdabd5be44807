package com.valberex.architecture.component.vehicle.model;

import com.valberex.architecture.component.shared.model.Model;

/**
 * True while the firmware update check runs. It starts false.
 */
public class VehicleUpdateInfoCheckProgressModel extends Model<Boolean> {

    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        return false;
    }
}
