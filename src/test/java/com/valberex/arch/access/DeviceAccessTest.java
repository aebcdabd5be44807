package com.valberex.arch.access;

import static com.valberex.bluetooth.library.CMBTServiceTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.valberex.arch.data.Device;
import com.valberex.arch.data.DeviceValue;
import com.valberex.stub.backend.Backend;
import com.valberex.stub.bike.Bike;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tyre pressure sensors through the library: scan, connect, readings in bar and psi. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceAccessTest {
    private Application app;
    private Bike sensor;

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        sensor = Bike.airSpy("a1b2c3d4").start();
    }

    @Test
    public void scanListsTheSensor() {
        DeviceScanAccess scan = new DeviceScanAccess(app);
        List<Device> found = new CopyOnWriteArrayList<>();
        scan.getScanItems().subscribe(state -> found.addAll(state.getSecond()));
        scan.starScan(app);
        await("the sensor", () -> !found.isEmpty());
        assertEquals(sensor.serial, found.get(0).getSerial());
        assertEquals(sensor.name, found.get(0).getName());
    }

    @Test
    public void aConnectedSensorSendsPressureInBarAndPsi() {
        ConnectAccess access = new ConnectAccess();
        Device device = new Device(sensor.name, null, sensor.serial, null);
        List<DeviceConnectStatus> statuses = new CopyOnWriteArrayList<>();
        access.connectDevice(app, device).subscribe(statuses::add);
        await("CONNECTED", () -> statuses.contains(DeviceConnectStatus.CONNECTED));
        List<DeviceValue> values = new CopyOnWriteArrayList<>();
        access.getDeviceValue(app, device).subscribe(values::add);
        await("a reading", () -> !values.isEmpty());
        assertEquals(2.5f, values.get(0).getAirPressureBar(), 0.001f);
        assertEquals(36.26f, values.get(0).getAirPressurePsi(), 0.01f);
        assertEquals(21f, values.get(0).getTemperature(), 0.01f);
        assertEquals(90f, values.get(0).getBattery(), 0.01f);
        access.disconnectDevice(device);
        await("the sensor disconnected", () -> !sensor.isConnected());
    }
}
