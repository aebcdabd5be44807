// Stand-in for the Mapbox annotation plugin (com.mapbox.mapboxsdk.plugins.annotation): what a new line looks like.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class LineOptions {
    LineString geometry;
    String lineColor;
    Float lineWidth;

    public LineOptions withGeometry(LineString geometry) {
        this.geometry = geometry;
        return this;
    }

    public LineOptions withLatLngs(List<LatLng> latLngs) {
        List<Point> points = new ArrayList<>();
        for (LatLng l : latLngs) {
            points.add(Point.fromLngLat(l.getLongitude(), l.getLatitude()));
        }
        this.geometry = LineString.fromLngLats(points);
        return this;
    }

    public LineOptions withLineColor(String lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    public LineOptions withLineWidth(Float lineWidth) {
        this.lineWidth = lineWidth;
        return this;
    }
}
