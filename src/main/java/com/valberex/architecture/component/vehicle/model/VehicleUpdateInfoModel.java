package com.valberex.architecture.component.vehicle.model;

import com.valberex.architecture.component.shared.model.Model;

/**
 * Whether a firmware update is available for the connected bike; null until checked.
 */
public class VehicleUpdateInfoModel extends Model<Boolean> {

    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        return null;
    }
}
