// Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk): makes camera updates.
package com.mapbox.mapboxsdk.camera;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }

    public static CameraUpdate zoomTo(double zoom) {
        return newCameraPosition(new CameraPosition.Builder().zoom(zoom).build());
    }
}
