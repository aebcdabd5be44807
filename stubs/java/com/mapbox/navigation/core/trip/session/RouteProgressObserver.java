// Stand-in for Mapbox Navigation SDK v1 (com.mapbox.navigation): receives progress along the route.
package com.mapbox.navigation.core.trip.session;

import com.mapbox.navigation.base.trip.model.RouteProgress;

public interface RouteProgressObserver {
    void onRouteProgressChanged(RouteProgress routeProgress);
}
