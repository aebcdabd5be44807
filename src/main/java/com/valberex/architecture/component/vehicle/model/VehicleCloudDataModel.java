package com.valberex.architecture.component.vehicle.model;

import com.valberex.architecture.component.shared.model.Model;
import com.valberex.architecture.component.user.repository.domain.VehicleCloudData;

/**
 * The vehicle's last data as the backend knows it (used while the bike is not connected).
 */
public class VehicleCloudDataModel extends Model<VehicleCloudData> {

    @Override
    protected VehicleCloudData clone(VehicleCloudData data) {
        return GSON.fromJson(GSON.toJson(data), VehicleCloudData.class);
    }

    @Override
    protected VehicleCloudData getInitialData() {
        return null;
    }
}
