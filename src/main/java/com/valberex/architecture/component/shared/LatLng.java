package com.valberex.architecture.component.shared;

import java.io.Serializable;

/**
 * A geographic point in degrees; Serializable so that it travels in fragment arguments.
 */
public class LatLng implements Serializable {
    public double latitude;
    public double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "LatLng(" + latitude + ", " + longitude + ")";
    }
}
