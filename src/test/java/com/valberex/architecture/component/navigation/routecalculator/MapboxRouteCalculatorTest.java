/*
 * Runs the Mapbox route calculator against the stub backend. calculate starts the backend,
 * initialises Mapbox with the app's token and registers a listener that stores either the route
 * list or the string "failed" in one reference. It then starts a cycling calculation, and await
 * idles the main looper up to 500 times 20 ms for a result. The test casts the result to a list,
 * so a failed calculation ends in a ClassCastException.
 */
package com.valberex.architecture.component.navigation.routecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.valberex.architecture.R;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.stub.backend.Backend;
import com.mapbox.mapboxsdk.Mapbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * J34: route calculation with alternatives and elevation, through the Mapbox calculator, the
 * directions service and the heights endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class MapboxRouteCalculatorTest {

    static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Gives up after about 10 seconds and returns null, which then fails at the first use of
        // the routes.
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return ref.get();
    }

    private AtomicReference<Object> calculate(LatLng start, LatLng stop) {
        Backend.start();
        Context context = RuntimeEnvironment.getApplication();
        Mapbox.getInstance(context, context.getString(R.string.mapboxToken));
        // Typed as Object so that both the route list and the "failed" marker fit.
        AtomicReference<Object> result = new AtomicReference<>();
        MapboxRouteCalculator calculator = MapboxRouteCalculator_.getInstance_(context);
        calculator.setListener(new RouteCalculator.RouteCalculatorListener() {
            @Override
            public void onRouteCalculationComplete(List<RouteDetails> routes) {
                result.set(routes);
            }

            @Override
            public void onRouteCalculationFailed() {
                result.set("failed");
            }
        });
        calculator.startRouteCalculation(context, start, stop, "cycling");
        return result;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void alternativeRoutesComeWithElevationsAlongThem() throws Exception {
        LatLng start = new LatLng(46.05, 14.50);
        List<RouteDetails> routes = (List<RouteDetails>) await(calculate(start, new LatLng(46.07, 14.53)));

        // Exactly two alternatives are expected, each with its own id.
        assertEquals(2, routes.size());
        assertNotEquals(routes.get(0).getId(), routes.get(1).getId());
        for (RouteDetails route : routes) {
            assertEquals(route.getDirectionsRoute().geometry(), route.getGeometry());
            // Each route has more than 50 and at most 100 sampled points.
            assertTrue(route.getPoints().size() > 50 && route.getPoints().size() <= 100);
            RouteDetails.RouteDetailPoint first = route.getPoints().get(0);
            // The first point lies at the start latitude within 1e-4, and its elevation is above
            // 100.
            assertEquals(start.latitude, first.getPosition().latitude, 1e-4);
            assertTrue(first.getElevation() > 100);
            assertTrue(route.getAscent() > 0);
            // ride time from the distance at 15 km/h
            assertEquals(route.getDistance() / (15 / 3.6), route.getEstimatedTime(), 1);
        }
    }
}
