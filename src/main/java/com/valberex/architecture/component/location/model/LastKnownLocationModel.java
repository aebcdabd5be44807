package com.valberex.architecture.component.location.model;

import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.component.shared.model.PersistentModel;

/**
 * The device's last known position, kept across restarts. It follows the location model without
 * asking for updates itself, so it changes only while something else keeps location running.
 */
public class LastKnownLocationModel extends PersistentModel<LatLng> {

    LocationModel locationModel;

    void afterInject() {
        locationModel.addListener(() -> {
            if (locationModel.isDataAvailable()) {
                setData(new LatLng(locationModel.getData().getLatitude(), locationModel.getData().getLongitude()));
            }
        });
    }

    @Override
    protected LatLng parseFromString(String input) {
        return GSON.fromJson(input, LatLng.class);
    }

    @Override
    protected String parseToString(LatLng data) {
        return GSON.toJson(data);
    }

    @Override
    protected String getStorageKey() {
        return "com.valberex.architecture.component.location.model.LastKnownLocationModel";
    }

    @Override
    protected LatLng clone(LatLng data) {
        return new LatLng(data.latitude, data.longitude);
    }

    @Override
    protected LatLng getInitialData() {
        return null;
    }
}
