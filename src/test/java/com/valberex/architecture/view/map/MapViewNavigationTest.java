/*
 * Exercises navigation on the app's map view inside a bare activity. The test calculates routes
 * between two points, highlights the one that turns right, switches navigation on, and then feeds
 * GPS fixes along that route. After each fix it reads the next-turn, progress and arrival models.
 * moveTo is public and is also used by the trip recording test to move the device. Both moveTo and
 * idle drive the main looper, which the map and model callbacks here are waited on through.
 */
package com.valberex.architecture.view.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;

import com.valberex.architecture.R;
import com.valberex.architecture.component.map.fragment.MapViewListener;
import com.valberex.architecture.component.navigation.info.fragment.ArriveModel_;
import com.valberex.architecture.component.navigation.model.NavigationInfoModel;
import com.valberex.architecture.component.navigation.model.NavigationInfoModel_;
import com.valberex.architecture.component.navigation.model.NavigationStateModel_;
import com.valberex.architecture.component.navigation.model.NextTurnInfoModel;
import com.valberex.architecture.component.navigation.model.NextTurnInfoModel_;
import com.valberex.architecture.component.navigation.routecalculator.MapboxRouteCalculator_;
import com.valberex.architecture.component.navigation.routecalculator.RouteCalculator;
import com.valberex.architecture.component.navigation.routecalculator.RouteDetails;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.stub.backend.Backend;
import com.mapbox.mapboxsdk.Mapbox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * J35: turn-by-turn navigation on the map view: the highlighted route is navigated as the device's
 * location moves along it; next turn, progress and arrival reach their models.
 */
@RunWith(RobolectricTestRunner.class)
public class MapViewNavigationTest {

    /**
     * Each round drains the main looper and then sleeps 10 ms, so results that other threads post
     * to it are picked up on the next round.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A GPS fix from Android's LocationManager, which the Google Play location stand-in hands on. */
    public static void moveTo(Context context, double lat, double lng) throws InterruptedException {
        // a fix a second after the previous one, as the location requests ask
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // The elapsed time comes from SystemClock, which the idleFor above has moved 2 s forward,
        // so this fix is newer than the last one.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation hands the fix to the LocationManager's registered listeners; idle(2)
        // then lets the app's handling of it run.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle(2);
    }

    @After
    public void stopNavigation() {
        // Navigation is switched on during the test; turning it off afterwards keeps that state
        // from lasting past the test.
        NavigationStateModel_.getInstance_(org.robolectric.RuntimeEnvironment.getApplication()).setData(false);
    }

    @Test
    public void navigationFollowsTheRouteToArrival() throws Exception {
        Backend.start();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Mapbox has to be initialised with a token before the layout's MapView is inflated.
        Mapbox.getInstance(activity, activity.getString(R.string.mapboxToken));
        MapView view = (MapView) LayoutInflater.from(activity).inflate(R.layout.view_map, null);
        AtomicReference<Boolean> ready = new AtomicReference<>();
        // Only onMapReady matters here: it marks the map as ready for the wait loop below.
        view.setListener(new MapViewListener() {
            @Override public void onMapReady() { ready.set(true); }
            @Override public void onUserInteracted() { }
            @Override public void onLocationSelected(LatLng latLng) { }
            @Override public void onRefreshVehicleLocationClicked() { }
            @Override public void onVehicleLocationCalloutClicked() { }
        });
        activity.setContentView(view);

        AtomicReference<List<RouteDetails>> routes = new AtomicReference<>();
        RouteCalculator calculator = MapboxRouteCalculator_.getInstance_(activity);
        calculator.setListener(new RouteCalculator.RouteCalculatorListener() {
            @Override public void onRouteCalculationComplete(List<RouteDetails> r) { routes.set(r); }
            @Override public void onRouteCalculationFailed() { }
        });
        // north first, then east: a right turn at the corner
        calculator.startRouteCalculation(activity, new LatLng(46.050, 14.500), new LatLng(46.060, 14.510), "cycling");
        // Up to 500 rounds of at least 10 ms each, so about 5 s or more, until both the routes and
        // the map are there.
        for (int i = 0; i < 500 && (routes.get() == null || ready.get() == null); i++) {
            idle(1);
        }
        assertNotNull(routes.get());
        RouteDetails northFirst = null;
        for (RouteDetails r : routes.get()) {
            // The route whose first leg has a right turn as its second step is the one that goes
            // north first and then east.
            if ("right".equals(r.getDirectionsRoute().legs().get(0).steps().get(1).maneuver().modifier())) {
                northFirst = r;
            }
        }
        view.highlightRoute(northFirst.getId(), routes.get());
        idle(2);

        NavigationStateModel_.getInstance_(activity).setData(true);
        idle(5);
        // Switching navigation on creates the navigation view.
        assertNotNull(view.mapNavigationView);

        // This fix is still on the northbound leg, 0.008 degrees of latitude short of the corner.
        moveTo(activity, 46.052, 14.5001);
        NextTurnInfoModel.Entity turn = NextTurnInfoModel_.getInstance_(activity).getData();
        assertEquals(80, turn.turnDegrees);
        assertEquals("Turn right", turn.getNextStreetName());
        NavigationInfoModel.Entity progress = NavigationInfoModel_.getInstance_(activity).getData();
        int left = progress.getDistanceToDestination();
        // Expected remainder: 0.008 degrees north is about 890 m, plus 0.010 degrees east at this
        // latitude about 770 m, about 1660 m in all, inside the 1550 to 1750 window.
        assertTrue(left > 1550 && left < 1750);
        // ETA in milliseconds at the route's speed
        assertEquals(left / 4.2 * 1000, progress.getTimeToDestination(), 2000);

        moveTo(activity, 46.060, 14.505);
        // Past the corner and 0.005 degrees east of it, about 385 m remain, well under half of the
        // earlier remainder, and no arrival yet.
        assertTrue(NavigationInfoModel_.getInstance_(activity).getData().getDistanceToDestination() < left / 2);
        assertFalse(ArriveModel_.getInstance_(activity).getData());

        // This fix is 0.0001 degrees, about 8 m, short of the destination, which counts as
        // arrived.
        moveTo(activity, 46.060, 14.5099);
        assertTrue(ArriveModel_.getInstance_(activity).getData());
    }
}
