/*
 * Shared setup for the vehicle tests. setUp clears the cached instance of each listed singleton by
 * reflection, starts the backend and a bike with a random serial, and grants location permission.
 * The other helpers read the static fields setUp fills, so it must run first. pairAndWatch makes
 * the bike the user's vehicle and subscribes to its speed. signIn logs a new account in over plain
 * HTTP and fills the session, user and vehicle models. host shows a fragment in an activity, and
 * await steps the main looper until a condition holds.
 */
package com.valberex.architecture.component.vehicle;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.valberex.architecture.UnitPrinterHandler_;
import com.valberex.architecture.cmbtWrapper.CMBTWrapper_;
import com.valberex.architecture.component.bluetooth.data.VehicleDataModel;
import com.valberex.architecture.component.shared.Metric;
import com.valberex.architecture.component.user.repository.domain.Session;
import com.valberex.architecture.component.user.repository.domain.UserVehicle;
import com.valberex.architecture.component.user.repository.model.SessionModel_;
import com.valberex.architecture.component.user.repository.model.UserModel_;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;
import com.valberex.architecture.standinModels.BluetoothAuthenticationStateModel_;
import com.valberex.stub.backend.Backend;
import com.valberex.stub.backend.UserApi;
import com.valberex.stub.bike.Bike;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** A fresh app state and a stand-in bike for the vehicle tests; the app's singletons are rebuilt for each test, and the unit printer set as the application sets it. */
public final class VehicleTestSupport {

    /**
     * Class names below the app's root package, each expected to hold its singleton in a static
     * instance_ field. setUp nulls every one, so the next getInstance_ builds a new instance.
     */
    private static final String[] SINGLETONS = {
            "cmbtWrapper.CMBTWrapper_", "cmbtWrapper.CMBTAccess_", "cmbtWrapper.CMBTRepository_",
            "standinModels.BluetoothAuthenticationStateModel_", "standinModels.BluetoothConnectionFailedStateModel_",
            "standinModels.BluetoothRadioStateModel_", "standinModels.BluetoothScanStateModel_",
            "standinModels.DeviceScanResultModel_", "standinModels.VehicleConfigModel_", "standinModels.UpdateInProgressModel_",
            "component.bluetooth.dataparser.model.VehicleSettingsValueModel_",
            "component.bluetooth.dataparser.model.VehicleMetadataValueModel_",
            "component.bluetooth.dataparser.model.WritableBluetoothCharacteristicModel_",
            "component.vehicle.model.VehicleDataModelHasObserversModel_", "component.vehicle.model.VehicleUpdateInfoModel_",
            "component.vehicle.fragment.ReconnectNotificationHelper_", "component.menu.fragment.AfterUpdateWaitModel_",
            "component.user.repository.model.UserVehicleModel_", "component.user.repository.model.UserModel_",
            "component.user.repository.model.SessionModel_", "component.network.HeaderHelper_",
    };

    /**
     * Filled by setUp and read by the tests and the helpers below.
     */
    public static Application app;
    public static Backend backend;
    public static Bike bike;

    private VehicleTestSupport() {
    }

    /** Forgets the app's single instances, starts the backend and a bike that advertises. */
    public static Bike setUp() throws Exception {
        // A listed class missing from the build is skipped. A class that lacks instance_ still
        // throws NoSuchFieldException, which setUp declares.
        for (String name : SINGLETONS) {
            try {
                java.lang.reflect.Field f = Class.forName("com.valberex.architecture." + name).getDeclaredField("instance_");
                // The field is not public, so reflection must be allowed to write it.
                f.setAccessible(true);
                f.set(null, null);
            } catch (ClassNotFoundException e) {
                // not in the build
            }
        }
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        // Bluetooth scanning on Android requires the fine location permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Created for its start-up effect, as the application would create it.
        UnitPrinterHandler_.getInstance_(app);
        // A UUID without dashes has 32 hex digits; the first 12 serve as the serial, so each test
        // gets a bike that no earlier test paired.
        bike = Bike.ebike(UUID.randomUUID().toString().replace("-", "").substring(0, 12)).start();
        return bike;
    }

    /** The user's vehicle is the bike and a screen watches its speed: the app connects by itself. */
    public static VehicleDataModel pairAndWatch() {
        UserVehicleModel_.getInstance_(app).setData(new UserVehicle(bike.serial));
        ValberexUserVehicleComponent_.getInstance_(app);
        VehicleDataModel[] speed = new VehicleDataModel[1];
        // take(1) keeps one model. The next line relies on that emission arriving during
        // subscribe.
        CMBTWrapper_.getInstance_(app).get(Metric.speed).take(1).subscribe(model -> speed[0] = model);
        // An empty listener gives the model an observer, and having an observer is what starts the
        // connection.
        speed[0].addListener(() -> { });
        // Waits until the authentication state reports true, meaning the link is ready.
        await("connected", () -> BluetoothAuthenticationStateModel_.getInstance_(app).getData());
        return speed[0];
    }

    /** A new account signed in through the backend's login, as the app's login leaves its models. */
    public static UserApi.Account signIn(boolean withVehicle) throws Exception {
        UserApi users = backend.module(UserApi.class);
        String email = UUID.randomUUID() + "@example.org";
        UserApi.Account account = users.createAccount("Ann Rider", email, "secret");
        if (withVehicle) {
            users.pairVehicle(account, bike.serial);
        }
        // Posts the login directly with the API key header, bypassing the app's request queue.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl + UserApi.BASE + "/login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-CM-Api-Key", "test");
        try (OutputStream out = c.getOutputStream()) {
            // The JSON is built by string concatenation; the UUID-based email has no characters
            // that need escaping.
            out.write(("{\"username\":\"" + email + "\",\"password\":\"secret\"}").getBytes(StandardCharsets.UTF_8));
        }
        Session session;
        // The "\\A" delimiter makes the scanner return the whole response body as one token.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            session = new Gson().fromJson(s.next(), Session.class);
        }
        SessionModel_.getInstance_(app).setData(session);
        UserModel_.getInstance_(app).setData(session.getUser());
        // The vehicle model is set only when a vehicle was paired above.
        if (withVehicle) {
            UserVehicleModel_.getInstance_(app).setData(session.getUser().getVehicle());
        }
        return account;
    }

    /** An activity of the app's theme holding the fragment, as the vehicle screen holds it. */
    public static AppCompatActivity host(Fragment fragment) {
        // setup() takes the activity to resumed. The fragment goes into android.R.id.content, and
        // commitNow has its views built on return.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    public static void await(String what, BooleanSupplier condition) {
        // The default limit is 60 seconds.
        await(what, 60_000, condition);
    }

    /** Advances the main looper's clock until the condition holds, failing after the given milliseconds. */
    public static void await(String what, long millis, BooleanSupplier condition) {
        // The deadline is wall-clock time. The condition is checked first, so one that already
        // holds returns without idling.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each round moves the looper's clock 10 ms and also sleeps 10 ms, so work on other
            // threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
