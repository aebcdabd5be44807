package com.valberex.architecture.component.navigation.routecalculator;

import android.content.Context;

import com.valberex.architecture.component.shared.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the route calculators: collects the calculated routes of one calculation and tells the
 * listener when it is complete or failed.
 */
public abstract class RouteCalculator {

    /**
     * Mean riding speed of the estimated ride time: 15 km/h.
     */
    private static final double RIDING_SPEED_METRES_PER_SECOND = 15 / 3.6;

    public interface RouteCalculatorListener {
        void onRouteCalculationComplete(List<RouteDetails> routes);

        void onRouteCalculationFailed();
    }

    private final List<RouteDetails> routes = new ArrayList<>();
    private RouteCalculatorListener listener;

    public void setListener(RouteCalculatorListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a new calculation: the routes of the previous one are dropped.
     */
    public void startRouteCalculation(Context context, LatLng start, LatLng stop, String travelMode) {
        routes.clear();
    }

    public List<RouteDetails> getRoutes() {
        return new ArrayList<>(routes);
    }

    protected boolean isRouteWithIdAdded(int id) {
        for (RouteDetails route : routes) {
            if (route.getId() == id) {
                return true;
            }
        }
        return false;
    }

    protected void addRoute(RouteDetails route) {
        if (!isRouteWithIdAdded(route.getId())) {
            routes.add(route);
        }
    }

    protected void addRoutes(List<RouteDetails> routes) {
        for (RouteDetails route : routes) {
            addRoute(route);
        }
    }

    protected void notifyCalculationComplete() {
        if (listener != null) {
            listener.onRouteCalculationComplete(getRoutes());
        }
    }

    protected void notifyCalculationFailed() {
        if (listener != null) {
            listener.onRouteCalculationFailed();
        }
    }

    /**
     * The estimated ride time in seconds of a route of that length.
     */
    protected int distToSpeed(double meters) {
        return (int) Math.round(meters / RIDING_SPEED_METRES_PER_SECOND);
    }
}
