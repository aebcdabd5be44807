/*
 * Shared steps for the Welcome account tests. Each helper drives views or dialogs through
 * Robolectric and then runs the main looper, so posted work has happened before the test checks
 * results. welcome starts the backend, sets the location permissions and builds the activity.
 * type, click and press act on views inside a container or on dialog buttons. pickNearbyBike and
 * register create the bike and the account a flow needs, and email makes a new address for each
 * use.
 */
package com.valberex.architecture.activity.welcome;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valberex.architecture.R;
import com.valberex.stub.backend.Backend;
import com.valberex.stub.bike.Bike;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.valberex.architecture.component.vehicle.VehicleTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps the account tests share: open Welcome, type, click, wait for the stand-in backend's answers. */
final class AccountFlows {
    private AccountFlows() {
    }

    static Backend backend() {
        // Every helper that needs the backend calls this, and tests read account data from
        // whatever instance it returns.
        return Backend.start();
    }

    /**
     * Moves the looper clock in 50 ms slices instead of one jump, so work posted by a slice runs
     * in a later one. A millis value that is not a multiple of 50 rounds up: 120 gives three
     * slices, 150 ms in all. A value of 0 or less idles nothing.
     */
    static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static WelcomeActivity welcome(boolean locationGranted) {
        backend();
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are set before the activity is built, so they are in place
        // from its first lifecycle callback.
        if (locationGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
        // 1.5 s of looper time lets the screen's start-up work finish before the caller looks at
        // its views.
        idle(1500);
        return activity;
    }

    /** Clicks a dialog button; the dialog hands the click on through the main looper. */
    static void press(android.app.Dialog dialog, int which) {
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        idle(100);
    }

    /**
     * The field is looked up inside the given container, so the same id in another fragment on
     * screen is not picked up. setText takes effect without a looper step.
     */
    static void type(Activity activity, int containerId, int id, String text) {
        ((EditText) activity.findViewById(containerId).findViewById(id)).setText(text);
    }

    static void click(Activity activity, int containerId, int id) {
        View v = activity.findViewById(containerId).findViewById(id);
        v.performClick();
        idle(100);
    }

    /** Picks a new stand-in bike from the nearby list the registration shows; its pairing step starts. */
    static Bike pickNearbyBike(Activity activity) {
        // Gives each call a new serial, so bikes from earlier tests are kept apart. nanoTime is
        // masked to its low 48 bits, so %012x always yields exactly 12 hex digits, zero-padded
        // when the value is small.
        Bike bike = Bike.ebike(String.format("%012x", System.nanoTime() & 0xffffffffffffL)).start();
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        await("the bike in the list", () -> {
            ListView list = activity.findViewById(R.id.listView);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount();
        });
        ListView list = activity.findViewById(R.id.listView);
        int row = list.getHeaderViewsCount();
        // The click is not followed by idle, so callers wait for its effects themselves. The bike
        // is returned so they can compare its serial with what the backend stores.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return bike;
    }

    /** An account made through the registration endpoint, as another device of the user would. */
    static void register(String body) {
        try {
            // Posts straight to the backend's registration endpoint over HTTP, without the app, so
            // the account exists before any screen runs.
            HttpURLConnection c = (HttpURLConnection) new URL(backend().baseUrl + "/userapi/v1/registration?apiKey=test").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 201 fails the test here, and an IOException is rethrown as
            // AssertionError, so callers need no throws clause.
            assertEquals(201, c.getResponseCode());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    static String email(String name) {
        // The nanoTime suffix keeps an address apart from accounts made by earlier tests on the
        // same backend, e.g. "x" gives x.<nanos>@example.org.
        return name + "." + System.nanoTime() + "@example.org";
    }
}
