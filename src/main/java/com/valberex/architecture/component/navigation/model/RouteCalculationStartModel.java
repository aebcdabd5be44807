package com.valberex.architecture.component.navigation.model;

import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.component.shared.model.Model;

/**
 * The start point of the route calculation; null when there is none.
 */
public class RouteCalculationStartModel extends Model<LatLng> {

    @Override
    protected LatLng clone(LatLng data) {
        return new LatLng(data.latitude, data.longitude);
    }

    @Override
    protected LatLng getInitialData() {
        return null;
    }
}
