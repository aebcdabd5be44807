// Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk): a GeoJSON source; keeps its features.
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.FeatureCollection;

public class GeoJsonSource extends Source {
    private FeatureCollection features;

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        this.features = features;
    }

    public void setGeoJson(FeatureCollection features) {
        this.features = features;
    }

    public FeatureCollection getFeatures() {
        return features;
    }
}
