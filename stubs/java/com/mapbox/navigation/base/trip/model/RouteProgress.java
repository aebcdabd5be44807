// Stand-in for Mapbox Navigation SDK v1 (com.mapbox.navigation): progress along the route (metres, seconds).
package com.mapbox.navigation.base.trip.model;

import com.mapbox.api.directions.v5.models.DirectionsRoute;

public final class RouteProgress {
    private final DirectionsRoute route;
    private final float distanceRemaining;
    private final double durationRemaining;
    private final RouteLegProgress currentLegProgress;

    public RouteProgress(DirectionsRoute route, float distanceRemaining, double durationRemaining, RouteLegProgress currentLegProgress) {
        this.route = route;
        this.distanceRemaining = distanceRemaining;
        this.durationRemaining = durationRemaining;
        this.currentLegProgress = currentLegProgress;
    }

    public DirectionsRoute getRoute() {
        return route;
    }

    public float getDistanceRemaining() {
        return distanceRemaining;
    }

    public double getDurationRemaining() {
        return durationRemaining;
    }

    public RouteLegProgress getCurrentLegProgress() {
        return currentLegProgress;
    }
}
