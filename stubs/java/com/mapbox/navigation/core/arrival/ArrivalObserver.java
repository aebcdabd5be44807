// Stand-in for Mapbox Navigation SDK v1 (com.mapbox.navigation): told when a leg or the whole route is done.
package com.mapbox.navigation.core.arrival;

import com.mapbox.navigation.base.trip.model.RouteLegProgress;
import com.mapbox.navigation.base.trip.model.RouteProgress;

public interface ArrivalObserver {
    void onNextRouteLegStart(RouteLegProgress routeLegProgress);

    void onFinalDestinationArrival(RouteProgress routeProgress);
}
