// Stand-in for the Mapbox marker-view plugin (com.mapbox.mapboxsdk.plugins.markerview): adds marker views to the
// map view and keeps them at their projected screen position as the camera moves.
package com.mapbox.mapboxsdk.plugins.markerview;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.ArrayList;
import java.util.List;

public class MarkerViewManager {
    private final MapView mapView;
    private final MapboxMap mapboxMap;
    private final List<MarkerView> markers = new ArrayList<>();

    public MarkerViewManager(MapView mapView, MapboxMap mapboxMap) {
        this.mapView = mapView;
        this.mapboxMap = mapboxMap;
        mapboxMap.addOnCameraMoveListener(() -> {
            for (MarkerView m : markers) {
                place(m);
            }
        });
    }

    public void addMarker(MarkerView markerView) {
        if (markers.contains(markerView)) {
            return;
        }
        markers.add(markerView);
        markerView.manager = this;
        mapView.addView(markerView.getView());
        place(markerView);
    }

    public void removeMarker(MarkerView markerView) {
        if (markers.remove(markerView)) {
            markerView.manager = null;
            mapView.removeView(markerView.getView());
        }
    }

    public List<MarkerView> getMarkers() {
        return markers;
    }

    void place(MarkerView m) {
        PointF p = mapboxMap.getProjection().toScreenLocation(m.getLatLng());
        if (m.getOnPositionUpdateListener() != null) {
            p = m.getOnPositionUpdateListener().onUpdate(p);
        }
        m.getView().setX(p.x);
        m.getView().setY(p.y);
    }
}
