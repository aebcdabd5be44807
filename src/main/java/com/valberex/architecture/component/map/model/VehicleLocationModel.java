/*
 * Holds the vehicle's location as observable model data that starts with no value, and copies
 * stored values through a JSON round trip.
 */
package com.valberex.architecture.component.map.model;

import com.valberex.architecture.component.bluetooth.data.VehicleLocation;
import com.valberex.architecture.component.shared.model.Model;

public class VehicleLocationModel extends Model<VehicleLocation> {

    @Override
    protected VehicleLocation clone(VehicleLocation data) {
        // Serializing to JSON and parsing back with GSON builds a new VehicleLocation, so changes
        // to the copy do not reach the stored instance.
        return GSON.fromJson(GSON.toJson(data), VehicleLocation.class);
    }

    @Override
    protected VehicleLocation getInitialData() {
        return null;
    }
}
