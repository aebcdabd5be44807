package com.valberex.architecture.component.vehicle.fragment;

import static com.valberex.architecture.component.vehicle.VehicleTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valberex.architecture.R;
import com.valberex.architecture.component.shared.Metric;
import com.valberex.architecture.component.user.repository.domain.UserVehicle;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;
import com.valberex.architecture.component.vehicle.ValberexUserVehicleComponent_;
import com.valberex.architecture.component.vehicle.VehicleTestSupport;
import com.valberex.stub.bike.Bike;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The dashboard on the paired bike: shown, it makes the app connect, then shows and writes the bike's values. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VehicleDataFragmentTest {

    private Bike bike;
    private View view;

    @Before
    public void setUp() throws Exception {
        bike = VehicleTestSupport.setUp();
        UserVehicleModel_.getInstance_(VehicleTestSupport.app).setData(new UserVehicle(bike.serial));
        ValberexUserVehicleComponent_.getInstance_(VehicleTestSupport.app);
        view = VehicleTestSupport.host(VehicleDataFragment_.builder().build()).findViewById(R.id.llMetrics).getRootView();
        await("connected", () -> text(R.id.tvConnectionState).equals("Connected"));
    }

    /** J23: live values of the bike, each in its unit: speed, charge, range, the lights' and the lock's state; every row under its label. */
    @Test
    public void showsTheBikesLiveValues() {
        await("speed", () -> row(Metric.speed).contains("25"));
        await("charge", () -> text(R.id.tvStateOfCharge).startsWith("87")
                && ((ProgressBar) view.findViewById(R.id.pbStateOfCharge)).getProgress() == 87);
        await("range", () -> row(Metric.range).contains("42"));
        await("lights off", () -> text(R.id.tvLightState).equals("Lights off"));
        await("locked", () -> text(R.id.tvLockState).equals("Locked"));
        ViewGroup rows = view.findViewById(R.id.llMetrics);
        for (int i = 0; i < rows.getChildCount(); i++) {
            String label = ((TextView) rows.getChildAt(i)).getText().toString();
            assertFalse("a label, not a resource name: " + label, label.startsWith("text_metric_"));
        }
    }

    /** J24: the lights (with the speed mode), assist and lock buttons write each one's next state to the bike, and the bike's answer shows. */
    @Test
    public void buttonsWriteTheNextStateToTheBike() {
        await("states", () -> text(R.id.tvLightState).equals("Lights off") && text(R.id.tvAssistLevelState).equals("Tour")
                && text(R.id.tvLockState).equals("Locked") && view.findViewById(R.id.tvSpeedMode).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.bLights).performClick();
        await("lights on and speed mode 1 at the bike", () -> (bike.register("00C4")[0] & 1) == 1 && bike.register("00C4")[2] == 1
                && text(R.id.tvLightState).equals("Lights on") && view.findViewById(R.id.tvSpeedMode).getVisibility() == View.GONE);
        view.findViewById(R.id.bAssistLevel).performClick();
        await("assist sport at the bike", () -> bike.register("00C4")[1] == 3 && text(R.id.tvAssistLevelState).equals("Sport"));
        view.findViewById(R.id.bLock).performClick();
        await("unlocked at the bike", () -> bike.register("00C1")[0] == 0 && text(R.id.tvLockState).equals("Unlocked"));
        assertEquals("the lights kept", 1, bike.register("00C4")[0] & 1);
        assertEquals("the speed mode kept", 1, bike.register("00C4")[2]);
    }

    /** J29: with the radio off, the dashboard's button switches it on. */
    @Test
    public void enableBluetoothButtonSwitchesTheRadioOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.disable();
        view.findViewById(R.id.bEnableBluetooth).performClick();
        assertTrue(adapter.isEnabled());
    }

    /** J29: the radio and the bike off, the button switches the radio on, the bike comes on a second later: the app connects and stays connected. */
    @Test
    public void connectsWhenTheBikeComesOnAfterTheRadio() {
        bike.stop();
        BluetoothAdapter.getDefaultAdapter().disable();
        await("the link lost", () -> text(R.id.tvConnectionState).equals("Connection failed"));
        pause(9_000); // the next attempt, 8 s later, finds the radio off
        view.findViewById(R.id.bEnableBluetooth).performClick();
        pause(1_000);
        bike.start();
        await("connected", 15_000, () -> text(R.id.tvConnectionState).equals("Connected"));
        pause(5_000);
        assertEquals("Connected", text(R.id.tvConnectionState));
    }

    private String row(Metric metric) {
        TextView row = view.findViewById(R.id.llMetrics).findViewWithTag(metric);
        return row == null ? "" : row.getText().toString();
    }

    private static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        await("the pause", millis + 60_000, () -> System.currentTimeMillis() >= end);
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
