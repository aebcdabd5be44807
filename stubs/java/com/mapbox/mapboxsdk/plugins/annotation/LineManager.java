// Stand-in for the Mapbox annotation plugin (com.mapbox.mapboxsdk.plugins.annotation): keeps the lines created on
// a map, in drawing order.
package com.mapbox.mapboxsdk.plugins.annotation;

import androidx.collection.LongSparseArray;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

import java.util.List;

public class LineManager {
    private final LongSparseArray<Line> annotations = new LongSparseArray<>();
    private long nextId;

    /**
     * This ignores the view and map and draws nothing; Mapbox's manager adds a GeoJSON source and
     * line layer to the style.
     */
    public LineManager(MapView mapView, MapboxMap mapboxMap, Style style) {
        if (style == null || !style.isFullyLoaded()) {
            throw new IllegalStateException("style not loaded");
        }
    }

    public Line create(LineOptions options) {
        Line line = new Line(nextId++, options);
        annotations.put(line.getId(), line);
        return line;
    }

    public void delete(Line line) {
        annotations.remove(line.getId());
    }

    public void delete(List<Line> lines) {
        for (Line line : lines) {
            delete(line);
        }
    }

    public LongSparseArray<Line> getAnnotations() {
        return annotations;
    }
}
