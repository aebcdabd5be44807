/*
 * Events a map view reports to its owner: readiness, user interaction, a picked position and
 * vehicle-location taps.
 */
package com.valberex.architecture.component.map.fragment;

import com.valberex.architecture.component.shared.LatLng;

public interface MapViewListener {
    void onMapReady();

    void onUserInteracted();

    void onLocationSelected(LatLng latLng);

    void onRefreshVehicleLocationClicked();

    void onVehicleLocationCalloutClicked();
}
