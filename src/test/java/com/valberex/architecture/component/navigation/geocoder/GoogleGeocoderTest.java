/*
 * Runs the geocoder against the stub backend and checks which addresses come back and in what
 * order. search starts the backend, asks for matches to the text near an optional point, and idles
 * the main looper up to 500 times 10 ms until the callback fires. It returns the toString of each
 * address.
 */
package com.valberex.architecture.component.navigation.geocoder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valberex.architecture.component.navigation.domain.MyAddress;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.stub.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * J34 destination search: addresses found by name, only those within 500 km of the user, nearest first.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleGeocoderTest {

    private static List<String> search(String text, LatLng near) throws InterruptedException {
        Backend.start();
        AtomicReference<ArrayList<MyAddress>> found = new AtomicReference<>();
        GoogleGeocoder_.getInstance_(RuntimeEnvironment.getApplication()).geocode(text, near, found::set);
        for (int i = 0; i < 500 && found.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        List<String> names = new ArrayList<>();
        // If no answer came within the wait, found.get() is still null and this loop throws.
        for (MyAddress a : found.get()) {
            names.add(a.toString());
        }
        return names;
    }

    @Test
    public void nearbyMatchesNearestFirst() throws Exception {
        // Krakow lies inside the search box but farther than 500 km; Hamburg is outside the box
        assertEquals(List.of("Ljubljana, Slovenia", "Maribor, Slovenia", "Graz, Austria", "Salzburg, Austria", "Vienna, Austria", "Munich, Germany"),
                search("a", new LatLng(46.05, 14.50)));
    }

    @Test
    public void withoutLocationEveryMatchInFoundOrder() throws Exception {
        // With a null location no distance filter applies, and the two German matches keep the
        // backend's order.
        assertEquals(List.of("Munich, Germany", "Hamburg, Germany"), search("germany", null));
    }
}
