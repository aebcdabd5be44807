// Stand-in for Mapbox Navigation UI v1 (com.mapbox.navigation.ui, not served here): the turn-by-turn view. It holds
// a (stand-in) map and the UI library's views (instructionView, summaryBottomSheet, recenterBtn, wayNameView,
// ids of res/values/e1_ids.xml). Once navigation starts it follows the device's fixes from Android's
// LocationManager: each fix is matched to the nearest point of the route's geometry; the distance along it
// gives the current step, the step's banner (given when the step changes), the distance and duration left
// (at the route's mean speed) and, within 20 m of the end, the final arrival.
package com.mapbox.navigation.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.api.directions.v5.models.LegStep;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.navigation.base.trip.model.RouteLegProgress;
import com.mapbox.navigation.base.trip.model.RouteProgress;
import com.mapbox.navigation.base.trip.model.RouteStepProgress;
import com.mapbox.navigation.ui.map.NavigationMapboxMap;

import java.util.List;

public class NavigationView extends FrameLayout {
    private static final double ARRIVAL_METRES = 20;

    private final MapView mapView;
    private MapboxMap map;
    private NavigationViewOptions options;
    private LocationManager locationManager;
    private LocationListener listener;
    private List<Point> points;
    private double[] along;
    private int stepIndex = -1;
    private boolean arrived;
    private boolean wayNameVisible = true;
    private Location last;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapView = new MapView(context);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Each of these ids gets only a blank 1×1 View, so a lookup by id finds a plain View where
        // the UI library puts its working instruction, summary, recenter and way-name widgets.
        for (String name : new String[]{"instructionView", "summaryBottomSheet", "recenterBtn", "wayNameView"}) {
            View v = new View(context);
            v.setId(getResources().getIdentifier(name, "id", context.getPackageName()));
            addView(v, new LayoutParams(1, 1));
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    public void onStart() {
        mapView.onStart();
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onStop() {
        mapView.onStop();
    }

    public void onDestroy() {
        stopNavigation();
        mapView.onDestroy();
    }

    public void initialize(OnNavigationReadyCallback callback, CameraPosition initialPosition) {
        mapView.getMapAsync(m -> {
            map = m;
            map.setStyle("mapbox://styles/mapbox/navigation-guidance-day-v4", style -> {
                map.moveCamera(CameraUpdateFactory.newCameraPosition(initialPosition));
                // Always reports false, whereas the UI library passes true when navigation is
                // already running.
                callback.onNavigationReady(false);
            });
        });
    }

    public NavigationMapboxMap retrieveNavigationMapboxMap() {
        return map == null ? null : new NavigationMapboxMap(map);
    }

    /**
     * Only stores the flag; the way-name placeholder is never shown or hidden by it, unlike the UI
     * library.
     */
    public void setWayNameVisibility(boolean visible) {
        wayNameVisible = visible;
    }

    public boolean isWayNameVisible() {
        return wayNameVisible;
    }

    @SuppressLint("MissingPermission")
    public void startNavigation(NavigationViewOptions options) {
        stopNavigation();
        this.options = options;
        DirectionsRoute route = options.directionsRoute;
        points = PolylineUtils.decode(route.geometry(), 6);
        along = new double[points.size()];
        for (int i = 1; i < points.size(); i++) {
            along[i] = along[i - 1] + metres(points.get(i - 1), points.get(i));
        }
        stepIndex = -1;
        arrived = false;
        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onFix(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : locationManager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                locationManager.requestLocationUpdates(provider, 1000, 0, listener, Looper.getMainLooper());
            }
        }
    }

    public void stopNavigation() {
        if (locationManager != null && listener != null) {
            locationManager.removeUpdates(listener);
        }
        listener = null;
    }

    public void resetCameraPosition() {
        if (map != null && last != null) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(new LatLng(last.getLatitude(), last.getLongitude())).build()));
        }
    }

    private static double metres(Point a, Point b) {
        double dLat = Math.toRadians(b.latitude() - a.latitude());
        double dLng = Math.toRadians(b.longitude() - a.longitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude()))
                * Math.cos(Math.toRadians(b.latitude())) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(Math.min(1, h)));
    }

    /** Distance along the route geometry of the point nearest to the fix. */
    private double distanceAlong(Location fix) {
        double kx = 111320 * Math.cos(Math.toRadians(fix.getLatitude()));
        double ky = 110540;
        double best = Double.MAX_VALUE;
        double result = 0;
        for (int i = 0; i + 1 < points.size(); i++) {
            Point a = points.get(i);
            Point b = points.get(i + 1);
            double ax = (a.longitude() - fix.getLongitude()) * kx, ay = (a.latitude() - fix.getLatitude()) * ky;
            double bx = (b.longitude() - fix.getLongitude()) * kx, by = (b.latitude() - fix.getLatitude()) * ky;
            double dx = bx - ax, dy = by - ay;
            double len2 = dx * dx + dy * dy;
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len2));
            double px = ax + t * dx, py = ay + t * dy;
            double d = px * px + py * py;
            if (d < best) {
                best = d;
                result = along[i] + t * (along[i + 1] - along[i]);
            }
        }
        return result;
    }

    private void onFix(Location fix) {
        if (arrived || points.size() < 2) {
            return;
        }
        last = fix;
        if (map != null) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(new LatLng(fix.getLatitude(), fix.getLongitude())).build()));
        }
        DirectionsRoute route = options.directionsRoute;
        double total = along[along.length - 1];
        double done = distanceAlong(fix);
        double left = Math.max(0, total - done);
        // Only the first leg's steps are used and onNextRouteLegStart is never called, whereas the
        // SDK moves through every leg of a multi-leg route.
        List<LegStep> steps = route.legs().get(0).steps();
        int index = steps.size() - 1;
        double stepEnd = total;
        double sum = 0;
        for (int i = 0; i < steps.size(); i++) {
            sum += steps.get(i).distance();
            if (done < sum || i == steps.size() - 1) {
                index = i;
                stepEnd = Math.min(sum, total);
                break;
            }
        }
        LegStep step = steps.get(index);
        if (index != stepIndex) {
            stepIndex = index;
            if (options.bannerInstructionsListener != null && step.bannerInstructions() != null && !step.bannerInstructions().isEmpty()) {
                // The listener's returned banner is ignored, and only the step's first banner is
                // offered, once per step change; the UI library displays what the listener returns
                // and offers each banner of a step.
                options.bannerInstructionsListener.willDisplay(step.bannerInstructions().get(0));
            }
        }
        double speed = route.duration() > 0 ? route.distance() / route.duration() : 1;
        RouteProgress progress = new RouteProgress(route, (float) left, left / speed,
                new RouteLegProgress(0, new RouteStepProgress(step, index, (float) Math.max(0, stepEnd - done))));
        if (options.routeProgressObserver != null) {
            options.routeProgressObserver.onRouteProgressChanged(progress);
        }
        if (left <= ARRIVAL_METRES) {
            arrived = true;
            if (options.arrivalObserver != null) {
                options.arrivalObserver.onFinalDestinationArrival(progress);
            }
        }
    }
}
