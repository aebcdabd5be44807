package com.valberex.architecture.standinModels;

/**
 * The settings that share one group id; the group's name is the string resource of its title.
 */
public class VehicleSettingsGroup {

    private final int id;
    private final String imageRes;
    private final String nameRes;
    private final VehicleSetting[] vehicleSettings;

    public VehicleSettingsGroup(int id, String imageRes, String nameRes, VehicleSetting[] vehicleSettings) {
        this.id = id;
        this.imageRes = imageRes;
        this.nameRes = nameRes;
        this.vehicleSettings = vehicleSettings;
    }

    public String getNameRes() {
        return nameRes;
    }

    public VehicleSetting[] getVehicleSettings() {
        return vehicleSettings;
    }
}
