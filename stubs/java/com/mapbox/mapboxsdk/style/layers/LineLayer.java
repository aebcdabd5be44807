// Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk): a line layer.
package com.mapbox.mapboxsdk.style.layers;

public class LineLayer extends Layer {
    public LineLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }
}
