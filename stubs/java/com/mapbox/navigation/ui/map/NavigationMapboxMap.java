// Stand-in for Mapbox Navigation UI v1 (com.mapbox.navigation.ui): the navigation view's map.
package com.mapbox.navigation.ui.map;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public class NavigationMapboxMap {
    private final MapboxMap map;

    public NavigationMapboxMap(MapboxMap map) {
        this.map = map;
    }

    public MapboxMap retrieveMap() {
        return map;
    }
}
