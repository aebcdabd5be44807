/*
 * Shared helpers for main-screen tests. signIn creates an account with a paired vehicle on the
 * backend and waits for the app's API context. It then posts the app's own login request through
 * its Volley queue and waits until the user's vehicle model has data. startMain grants location
 * permissions and builds MainActivity_, and overlay finds the current overlay fragment. waitFor is
 * the loop they share: it idles the main looper and sleeps 10 ms per round, so results posted back
 * to the main thread get delivered.
 */
package com.valberex.architecture.activity.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.model.UserApiContextModel;
import com.valberex.architecture.component.network.model.UserApiContextModel_;
import com.valberex.architecture.component.network.network.PostRequest;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.user.repository.ValberexUserRepositoryComponent_;
import com.valberex.architecture.component.user.repository.domain.Session;
import com.valberex.architecture.component.user.repository.model.SessionModel_;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;
import com.valberex.stub.backend.Backend;
import com.valberex.stub.backend.UserApi;

import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Test helpers of the main screen's parts: a signed-in user on the stand-in backend. */
public final class MainTestSupport {

    private MainTestSupport() {
    }

    public static void waitFor(BooleanSupplier condition) {
        // A 40-second limit, used when the caller gives no name or time.
        waitFor("condition", 40000, condition);
    }

    /** Runs the main looper until the condition holds, failing after the given milliseconds. */
    public static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        // The condition is tested before the deadline, so one that already holds returns at once,
        // even with zero millis. Past the deadline, an AssertionError names what was awaited.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt during the sleep becomes a test failure rather than being lost.
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the main screen for the signed-in user, with location allowed. */
    public static MainActivity_ startMain() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the Activity is built, so permission checks made during setup already
        // pass.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        MainActivity_ activity = org.robolectric.Robolectric.buildActivity(MainActivity_.class).setup().get();
        // This idle runs what setup posted to the main looper before the caller looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The overlay the main screen shows, or null. */
    public static androidx.fragment.app.Fragment overlay(MainActivity_ activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // The tag is the class name of OverlayFragmentManager plus a suffix, so the lookup follows
        // that class's name.
        return activity.getSupportFragmentManager().findFragmentByTag(OverlayFragmentManager.class.getName() + ".OVERLAY_FRAGMENT_TAG");
    }

    /** Creates an account with a paired bike and signs in with the app's own login request. */
    public static UserApi.Account signIn(String name) {
        // The chip id is the first 8 characters of a random UUID, such as "3f2a9c1e", so each call
        // pairs a different bike.
        return signIn(name, UUID.randomUUID().toString().substring(0, 8));
    }

    /** Creates an account paired with the bike of that chip id and signs in with the app's own login request. */
    public static UserApi.Account signIn(String name, String chipId) {
        Application app = RuntimeEnvironment.getApplication();
        UserApi userApi = Backend.start().module(UserApi.class);
        String email = UUID.randomUUID() + "@example.org";
        UserApi.Account account = userApi.createAccount(name, email, "secret4");
        userApi.pairVehicle(account, chipId);
        // Called only to create the repository component; the returned instance is discarded.
        ValberexUserRepositoryComponent_.getInstance_(app);
        UserApiContextModel apiContext = UserApiContextModel_.getInstance_(app);
        // A no-op listener is added as a dependency before waiting for the context's data and
        // removed only after the vehicle data arrives.
        ObservableListener dependency = () -> { };
        apiContext.addDependency(dependency);
        waitFor(apiContext::isDataAvailable);
        JsonObject body = new JsonObject();
        body.addProperty("username", email);
        body.addProperty("password", "secret4");
        // The login link comes from the API context's data, so this must follow the wait above.
        // The response is parsed as a Session and stored in SessionModel. The error listener is
        // null, so a failed login shows up only as the wait below timing out.
        VolleyHandler_.getInstance_(app).getRequestQueue().add(new PostRequest<>(apiContext.getData().getLink("login"), body,
                Session.class, HeaderHelper_.getInstance_(app).getHeaders(), session -> SessionModel_.getInstance_(app).setData(session), null));
        // Nothing here sets the vehicle model directly, so this wait ends only once the app has
        // loaded it after the new session.
        waitFor(() -> UserVehicleModel_.getInstance_(app).isDataAvailable());
        apiContext.removeDependency(dependency);
        return account;
    }
}
