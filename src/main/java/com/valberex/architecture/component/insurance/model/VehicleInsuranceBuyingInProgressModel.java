package com.valberex.architecture.component.insurance.model;

import com.valberex.architecture.component.shared.model.Model;

/**
 * True while an insurance purchase is on its way.
 */
public class VehicleInsuranceBuyingInProgressModel extends Model<Boolean> {

    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        return false;
    }
}
