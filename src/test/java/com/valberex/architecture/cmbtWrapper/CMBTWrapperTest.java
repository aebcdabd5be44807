/*
 * Two checks on CMBTWrapper. A raw frame queued with addWriteAction on the register characteristic
 * must reach the paired bike byte for byte. getNextValueForCharacteristic must step through a
 * characteristic's state values in array order and wrap after the last.
 */
package com.valberex.architecture.cmbtWrapper;

import static com.valberex.architecture.component.vehicle.VehicleTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.valberex.architecture.component.bluetooth.dataparser.domain.State;
import com.valberex.architecture.component.vehicle.VehicleTestSupport;
import com.valberex.architecture.standinModels.Characteristic;
import com.valberex.bluetooth.library.internal.system.CMInternalConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CMBTWrapperTest {

    /** J30: a frame for the bike's display goes out on the register characteristic as it is. */
    @Test
    public void rawFrameReachesTheBike() throws Exception {
        VehicleTestSupport.setUp();
        // The frame is queued only once pairAndWatch has returned.
        VehicleTestSupport.pairAndWatch();
        byte[] frame = {(byte) 0xF0, (byte) 0xAA, 1, 2, 3, 4, 5, 6, 7, 8};
        CMBTWrapper_.getInstance_(VehicleTestSupport.app).addWriteAction(CMInternalConstants.UUID_CHARACTERISTIC_REGISTER, frame);
        // The bike keeps every frame it receives; Arrays.equals compares contents, so the frame
        // only has to arrive with the same bytes.
        await("the frame", () -> VehicleTestSupport.bike.frames.stream().anyMatch(sent -> java.util.Arrays.equals(frame, sent)));
    }

    /** The next value of a button cycles through the states in order and wraps; an unknown value starts over. */
    @Test
    public void nextValueCyclesThroughTheStates() {
        Characteristic assist = new Characteristic("assist_level",
                new State[]{new State(0, "off", ""), new State(1, "eco", ""), new State(3, "turbo", "")}, null, null, true);
        // The assignment inside the argument also sets VehicleTestSupport.app, since this test
        // does not call setUp.
        CMBTWrapper wrapper = new CMBTWrapper(VehicleTestSupport.app = org.robolectric.RuntimeEnvironment.getApplication());
        // With state values 0, 1 and 3, 0 gives 1, 1 gives 3 and 3 wraps to 0. A value of 7
        // matches no state and gives 1.
        assertEquals(1, wrapper.getNextValueForCharacteristic(assist, 0));
        assertEquals(3, wrapper.getNextValueForCharacteristic(assist, 1));
        assertEquals(0, wrapper.getNextValueForCharacteristic(assist, 3));
        assertEquals(1, wrapper.getNextValueForCharacteristic(assist, 7));
    }
}
