package com.valberex.architecture.component.vehicle;

import static com.valberex.architecture.component.vehicle.VehicleTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valberex.architecture.component.bluetooth.data.VehicleDataModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J22: the paired vehicle is connected as soon as something watches its data, and its values arrive. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValberexUserVehicleComponentTest {

    @Before
    public void setUp() throws Exception {
        VehicleTestSupport.setUp();
    }

    @Test
    public void connectsToThePairedVehicleAndReadsItsSpeed() {
        VehicleDataModel speed = VehicleTestSupport.pairAndWatch();
        await("speed", speed::isDataAvailable);
        assertTrue(VehicleTestSupport.bike.isConnected());
        assertEquals(25.3, speed.getData(), 0.001);
    }
}
