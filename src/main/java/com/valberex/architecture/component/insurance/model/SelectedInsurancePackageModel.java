package com.valberex.architecture.component.insurance.model;

import com.valberex.architecture.component.insurance.domain.VehicleInsurancePackage;
import com.valberex.architecture.component.shared.model.Model;

/**
 * The insurance package the user has picked; null until one is picked.
 */
public class SelectedInsurancePackageModel extends Model<VehicleInsurancePackage> {

    @Override
    protected VehicleInsurancePackage clone(VehicleInsurancePackage data) {
        return GSON.fromJson(GSON.toJson(data), VehicleInsurancePackage.class);
    }

    @Override
    protected VehicleInsurancePackage getInitialData() {
        return null;
    }
}
