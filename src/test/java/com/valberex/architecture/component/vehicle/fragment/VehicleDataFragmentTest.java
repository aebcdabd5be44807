package com.valberex.architecture.component.vehicle.fragment;

import static com.valberex.architecture.component.vehicle.VehicleTestSupport.await;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.LinearLayout;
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

    /** J23: live values of the bike, each in its unit, and the lights' state. */
    @Test
    public void showsTheBikesLiveValues() {
        LinearLayout metrics = view.findViewById(R.id.llMetrics);
        await("speed", () -> metrics.findViewWithTag(Metric.speed) != null
                && ((TextView) metrics.findViewWithTag(Metric.speed)).getText().toString().contains("25"));
        await("lights off", () -> text(R.id.tvLightState).equals("Lights off"));
    }

    /** J24: the lights button writes the next lights state to the bike. */
    @Test
    public void lightsButtonSwitchesTheBikesLightsOn() {
        await("lights state", () -> text(R.id.tvLightState).equals("Lights off"));
        view.findViewById(R.id.bLights).performClick();
        await("lights on at the bike", () -> (bike.register("00C4")[0] & 1) == 1);
    }

    /** J29: with the radio off, the dashboard's button switches it on. */
    @Test
    public void enableBluetoothButtonSwitchesTheRadioOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.disable();
        view.findViewById(R.id.bEnableBluetooth).performClick();
        assertTrue(adapter.isEnabled());
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
