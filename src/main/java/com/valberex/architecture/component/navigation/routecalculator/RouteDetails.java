/*
 * Bundles one route result: its start point, its id, the DirectionsRoute it came from, sampled
 * points with elevations, and an estimated ride time. Distance and geometry are read from the
 * DirectionsRoute on each call, and ascent is summed from the points on each call. The points list
 * is stored and returned as passed, without a copy.
 */
package com.valberex.architecture.component.navigation.routecalculator;

import com.valberex.architecture.component.shared.LatLng;
import com.mapbox.api.directions.v5.models.DirectionsRoute;

import java.util.List;

/**
 * One calculated route: its id, the directions route to navigate, sampled points with their
 * elevation and the estimated ride time.
 */
public class RouteDetails {

    public final LatLng start;
    /**
     * RouteCalculator.addRoute skips a route whose id is already in its list, so ids must be
     * unique within one calculation or later routes are dropped.
     */
    private final int id;
    private final DirectionsRoute directionsRoute;
    private final List<RouteDetailPoint> points;
    private final int estimatedTime;

    public RouteDetails(LatLng from, int id, DirectionsRoute directionsRoute, List<RouteDetailPoint> points, int estimatedTime) {
        this.start = from;
        this.id = id;
        this.directionsRoute = directionsRoute;
        this.points = points;
        this.estimatedTime = estimatedTime;
    }

    public int getId() {
        return id;
    }

    /**
     * The route's geometry, encoded polyline with precision 6.
     */
    public String getGeometry() {
        return directionsRoute.geometry();
    }

    public DirectionsRoute getDirectionsRoute() {
        return directionsRoute;
    }

    public List<RouteDetailPoint> getPoints() {
        return points;
    }

    /**
     * Seconds.
     */
    public int getEstimatedTime() {
        return estimatedTime;
    }

    /**
     * Metres.
     */
    public double getDistance() {
        return directionsRoute.distance();
    }

    /**
     * Metres climbed along the sampled points.
     */
    public int getAscent() {
        int ascent = 0;
        for (int i = 1; i < points.size(); i++) {
            // Only rises count. Elevations 100, 110, 105, 120 give 10 + 0 + 15 = 25 m, and the
            // drop of 5 is ignored. With fewer than two points the loop never runs and the result
            // is 0.
            ascent += Math.max(0, points.get(i).getElevation() - points.get(i - 1).getElevation());
        }
        return ascent;
    }

    @Override
    public String toString() {
        // Reports the number of points rather than the points themselves, which keeps log lines
        // short.
        return "RouteDetails{id=" + id + ", distance=" + getDistance() + ", points=" + points.size() + "}";
    }

    /**
     * Pairs a position with an integer elevation; getAscent sums the rises between consecutive
     * points.
     */
    public static class RouteDetailPoint {
        private final LatLng position;
        private final int elevation;

        public RouteDetailPoint(LatLng position, int elevation) {
            this.position = position;
            this.elevation = elevation;
        }

        public LatLng getPosition() {
            return position;
        }

        public int getElevation() {
            return elevation;
        }
    }
}
