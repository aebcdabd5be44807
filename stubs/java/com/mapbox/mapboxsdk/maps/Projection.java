// Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk): screen <-> map position, Web Mercator with 512 px tiles
// around the camera target at the centre of the (padded) view; bearing and tilt are not applied.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public final class Projection {
    private final MapboxMap map;

    Projection(MapboxMap map) {
        this.map = map;
    }

    /**
     * This is the world width in raw pixels, with no screen-density factor; Mapbox scales its
     * 512-unit tiles by the display's pixel ratio.
     */
    private static double worldSize(double zoom) {
        return 512 * Math.pow(2, zoom);
    }

    private static double x(double lng, double world) {
        return (lng + 180) / 360 * world;
    }

    private static double y(double lat, double world) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
    }

    private float[] centre() {
        CameraPosition c = map.getCameraPosition();
        double[] p = c.padding != null ? c.padding : new double[4];
        return new float[]{(float) (p[0] + (map.width() - p[0] - p[2]) / 2.0), (float) (p[1] + (map.height() - p[1] - p[3]) / 2.0)};
    }

    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition c = map.getCameraPosition();
        double world = worldSize(c.zoom);
        float[] centre = centre();
        return new PointF((float) (centre[0] + x(latLng.getLongitude(), world) - x(c.target.getLongitude(), world)),
                (float) (centre[1] + y(latLng.getLatitude(), world) - y(c.target.getLatitude(), world)));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition c = map.getCameraPosition();
        double world = worldSize(c.zoom);
        float[] centre = centre();
        double px = x(c.target.getLongitude(), world) + point.x - centre[0];
        double py = y(c.target.getLatitude(), world) + point.y - centre[1];
        double lng = px / world * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / world))));
        return new LatLng(lat, lng);
    }
}
