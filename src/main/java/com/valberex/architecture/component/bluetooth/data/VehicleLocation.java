package com.valberex.architecture.component.bluetooth.data;

/**
 * The vehicle's last reported position (from its location module) and when it was reported
 * (epoch milliseconds), as the backend's vehicle location resource gives it.
 */
public class VehicleLocation {
    private double lat;
    private double lng;
    private long timestamp;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
