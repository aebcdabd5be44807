/*
 * Checks that the vehicle component connects to the paired bike on its own and retries after
 * losses. It runs on a plain Application, so the app's own Application class does not run;
 * singletons come from VehicleTestSupport. The retry tests connect once with the dashboard
 * fragment shown, stop the bike, then move RxJava's computation scheduler onto a TestScheduler, so
 * waits of seconds are stepped with tick and failed. The connection state is read from the
 * fragment's status text. tearDown resets the RxJava plugins so each test starts on the real
 * schedulers.
 */
package com.valberex.architecture.component.vehicle;

import static com.valberex.architecture.component.vehicle.VehicleTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valberex.architecture.R;
import com.valberex.architecture.component.bluetooth.data.VehicleDataModel;
import com.valberex.architecture.component.user.repository.domain.UserVehicle;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;
import com.valberex.architecture.component.vehicle.fragment.VehicleDataFragment_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** J22: the paired vehicle is connected as soon as something watches its data, and its values arrive; a lost bike is tried again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValberexUserVehicleComponentTest {

    /** The library's scan waits are minutes long: while the bike is off, its timers run on this clock. */
    private final TestScheduler clock = new TestScheduler();
    /**
     * Set by switchBikeOffOnTheDashboard; state() reads from it, so that helper must run first.
     */
    private AppCompatActivity dashboard;

    @Before
    public void setUp() throws Exception {
        VehicleTestSupport.setUp();
    }

    @After
    public void tearDown() {
        // Undoes the scheduler handler, so a test clock never carries over into the next test.
        RxJavaPlugins.reset();
    }

    @Test
    public void connectsToThePairedVehicleAndReadsItsSpeed() {
        VehicleDataModel speed = VehicleTestSupport.pairAndWatch();
        await("speed", speed::isDataAvailable);
        // Speed arriving suggests a link; isConnected confirms it from the bike's side.
        assertTrue(VehicleTestSupport.bike.isConnected());
        assertEquals(25.3, speed.getData(), 0.001);
    }

    /** After a failed attempt the next one starts by itself 8 s later, and a bike switched on again is connected with no tap. */
    @Test
    public void triesAgainAfterEachFailedAttemptUntilTheBikeIsBack() {
        switchBikeOffOnTheDashboard();
        // 8 s after the link loss, an attempt is running.
        tick(8);
        assertTrue("an attempt 8 s after the link loss", state().startsWith("Connecting"));
        failed();
        // The delay counts from the failure: 7 s after it the state is still failed, and the
        // eighth second starts the next attempt.
        tick(7);
        assertEquals("Connection failed", state());
        tick(1);
        assertTrue("the next attempt 8 s after a failed one", state().startsWith("Connecting"));
        failed();
        // The bike runs again, and new computation timers go back to real time so the connection
        // can complete.
        VehicleTestSupport.bike.start();
        RxJavaPlugins.setComputationSchedulerHandler(null);
        // The retry already scheduled on the test clock fires after these 8 s, with no tap.
        tick(8);
        await("connected with no tap", () -> state().equals("Connected"));
    }

    /** The attempt that follows the third Retry press fails: the help dialog opens, and its button opens the help page. */
    @Test
    public void helpDialogAfterTheThirdRetryFails() {
        switchBikeOffOnTheDashboard();
        // Each press starts an attempt that fails while the bike is off. No dialog may exist
        // before the third failure.
        for (int press = 1; press <= 3; press++) {
            assertNull("no dialog before the third press fails", ShadowDialog.getLatestDialog());
            dashboard.findViewById(R.id.bRetryConnection).performClick();
            await("retry " + press + " connecting", () -> state().startsWith("Connecting"));
            failed();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's positive button opens the help page in another activity, and the test
        // checks that activity's data string.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("https://help.valberex.example/connect", page.getDataString());
    }

    private void switchBikeOffOnTheDashboard() {
        // Makes this bike's serial the user's vehicle; creating the component then starts the
        // connection.
        UserVehicleModel_.getInstance_(VehicleTestSupport.app).setData(new UserVehicle(VehicleTestSupport.bike.serial));
        ValberexUserVehicleComponent_.getInstance_(VehicleTestSupport.app);
        dashboard = VehicleTestSupport.host(VehicleDataFragment_.builder().build());
        await("connected", () -> state().equals("Connected"));
        // Installed only after the real connection succeeds, so only the work that follows the
        // stop runs on the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        VehicleTestSupport.bike.stop();
        failed();
    }

    /** Runs the clock on until the attempt has failed. */
    private void failed() {
        // Every unmet check moves the test clock on 5 s so the attempt's timeouts run out; await
        // idles the looper between checks.
        await("connection failed", () -> {
            if (state().equals("Connection failed")) {
                return true;
            }
            clock.advanceTimeBy(5, TimeUnit.SECONDS);
            return false;
        });
    }

    private void tick(int seconds) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        // Idling 100 ms lets results posted to the main thread reach the status text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String state() {
        return ((TextView) dashboard.findViewById(R.id.tvConnectionState)).getText().toString();
    }
}
