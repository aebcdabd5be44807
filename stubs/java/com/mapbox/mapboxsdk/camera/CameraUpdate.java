// Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk): a camera change, applied over the map's current position.
package com.mapbox.mapboxsdk.camera;

public final class CameraUpdate {
    private final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }

    public CameraPosition getCameraPosition(CameraPosition current) {
        return position.over(current);
    }
}
