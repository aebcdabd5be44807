/*
 * Computes routes with the Skobbler SDK's singleton route manager and reports them through
 * RouteCalculator's add and notify methods. afterInject must run before startRouteCalculation,
 * since it obtains the manager, registers this object as its listener and creates the Handler.
 * Each request asks for up to three filtered alternatives that avoid highways, with extended
 * points. Each completed route becomes a RouteDetails holding its coordinates and elevations, and
 * route IDs already added are skipped. A 20-second timeout reports failure unless the SDK reports
 * completion or failure first.
 */
package com.valberex.architecture.component.navigation.routecalculator;

import android.os.Handler;

import com.valberex.architecture.component.shared.LatLng;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.routing.SKExtendedRoutePosition;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteJsonAnswer;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKRouteManager;
import com.skobbler.ngx.routing.SKRouteRestrictions;
import com.skobbler.ngx.routing.SKRouteSettings;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;

@EBean
public class SkobblerRouteCalculator extends RouteCalculator implements SKRouteListener {

    /**
     * 20 seconds, i.e. 20000 ms, passed to postDelayed.
     */
    private static final long CALCULATION_TIMEOUT = TimeUnit.SECONDS.toMillis(20);

    private SKRouteManager routeManager;
    private Handler         handler;

    private Runnable timeoutCalculationRunnable = new Runnable() {
        @Override
        public void run() {
            notifyCalculationFailed();
        }
    };

    @AfterInject
    void afterInject() {
        routeManager = SKRouteManager.getInstance();
        routeManager.setRouteListener(this);
        // Created here, so the timeout runs on the looper of the thread doing the injection, which
        // must have one.
        handler = new Handler();
    }

    @Override
    public void startRouteCalculation(LatLng from, LatLng to, String transportMode) {
        super.startRouteCalculation(from, to,  transportMode);

        SKRouteSettings skRouteSettings = new SKRouteSettings();
        skRouteSettings.setDestinationCoordinate(new SKCoordinate(to.latitude, to.longitude));
        // transportMode must exactly match an SKRouteMode constant name, or valueOf throws
        // IllegalArgumentException before any request or timeout is set.
        skRouteSettings.setRouteMode(SKRouteSettings.SKRouteMode.valueOf(transportMode));
        skRouteSettings.setStartCoordinate(new SKCoordinate(from.latitude, from.longitude));
        skRouteSettings.setRequestExtendedPoints(true);
        skRouteSettings.setFilterAlternatives(true);
        skRouteSettings.setMaximumReturnedRoutes(3);
        SKRouteRestrictions skRouteRestrictions = new SKRouteRestrictions();
        skRouteRestrictions.setHighWaysAvoided(true);
        skRouteSettings.setRouteRestrictions(skRouteRestrictions);
        routeManager.calculateRoute(skRouteSettings, false);

        // Posted after the request is issued, replacing any timeout still pending from an earlier request.
        // It is removed in onAllRoutesCompleted and onRouteCalculationFailed.
        handler.removeCallbacks(timeoutCalculationRunnable);
        handler.postDelayed(timeoutCalculationRunnable, CALCULATION_TIMEOUT);
    }

    @Override
    public void onRouteCalculationCompleted(SKRouteInfo routeInfo) {
        // Repeated callbacks for a route ID already added are ignored, so a route is stored at
        // most once.
        if (isRouteWithIdAdded(routeInfo.getRouteID())) return;

        ArrayList<RouteDetails.RouteDetailPoint> points = new ArrayList<>();
        // Extended points exist because setRequestExtendedPoints(true) was requested; each keeps
        // its elevation alongside the coordinate.
        for (SKExtendedRoutePosition point : routeManager.getExtendedRoutePointsForRouteByUniqueId(routeInfo.getRouteID())) {
            points.add(new RouteDetails.RouteDetailPoint(new LatLng(point.getCoordinate().getLatitude(), point.getCoordinate().getLongitude()), point.getElevation()));
        }

        addRoute(new RouteDetails(routeInfo.getRouteID(), points, routeInfo.getEstimatedTime()));
    }

    @Override
    public void onRouteCalculationFailed(SKRoutingErrorCode skRoutingErrorCode) {
        handler.removeCallbacks(timeoutCalculationRunnable);
        notifyCalculationFailed();
    }

    @Override
    public void onAllRoutesCompleted() {
        handler.removeCallbacks(timeoutCalculationRunnable);
        // Fires once all alternatives have been delivered through onRouteCalculationCompleted.
        notifyCalculationComplete();
    }

    @Override
    public void onOnlineRouteComputationHanging(int i) {
    }

    @Override
    public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer skRouteJsonAnswer) {
    }

}
