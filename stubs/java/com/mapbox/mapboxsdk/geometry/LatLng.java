// Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk): a geographic position.
package com.mapbox.mapboxsdk.geometry;

/**
 * Unlike Mapbox's LatLng, this accepts NaN or out-of-range latitude and lacks equals.
 */
public class LatLng {
    private double latitude;
    private double longitude;

    public LatLng() {
    }

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "LatLng [latitude=" + latitude + ", longitude=" + longitude + "]";
    }
}
