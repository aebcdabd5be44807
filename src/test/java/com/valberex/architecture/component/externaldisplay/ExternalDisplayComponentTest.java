/*
 * Checks that navigation data reaches the paired bike as display frames. The test fills the
 * next-turn, navigation-info and navigation-state models and then reads the newest matching frame
 * recorded by VehicleTestSupport's bike. VehicleTestSupport.setUp and pairAndWatch run before the
 * component is created, so the bike is already listening when the first frame is sent.
 */
package com.valberex.architecture.component.externaldisplay;

import static com.valberex.architecture.component.vehicle.VehicleTestSupport.await;
import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import com.valberex.architecture.component.navigation.model.NavigationInfoModel;
import com.valberex.architecture.component.navigation.model.NavigationInfoModel_;
import com.valberex.architecture.component.navigation.model.NavigationStateModel_;
import com.valberex.architecture.component.navigation.model.NextTurnInfoModel;
import com.valberex.architecture.component.navigation.model.NextTurnInfoModel_;
import com.valberex.architecture.component.vehicle.VehicleTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExternalDisplayComponentTest {

    /** The last navigation display frame (header F0 AA) the bike got. */
    private static byte[] last() {
        // Scans from the newest frame back and returns the first one with 0xAA at index 1. If none
        // is found it returns ten zero bytes, so last()[8] reads 0 until a navigation frame
        // arrives.
        List<byte[]> frames = VehicleTestSupport.bike.frames;
        for (int i = frames.size() - 1; i >= 0; i--) {
            if (frames.get(i)[1] == (byte) 0xAA) {
                return frames.get(i);
            }
        }
        return new byte[10];
    }

    /** J30: while navigating, the next turn and the distance to it go to the bike's display; stopping clears it. */
    @Test
    public void navigationFramesReachTheBike() throws Exception {
        VehicleTestSupport.setUp();
        VehicleTestSupport.pairAndWatch();
        Application app = VehicleTestSupport.app;
        // Getting the instance creates the component, so it is present when the models below
        // change.
        ExternalDisplayComponent_.getInstance_(app);
        NextTurnInfoModel_.getInstance_(app).setData(new NextTurnInfoModel.Entity(-80, 2, "Turn left", "turn", "left", 0, "right"));
        NavigationInfoModel_.getInstance_(app).setData(new NavigationInfoModel.Entity(50f, 120, 1500, 300));
        NavigationStateModel_.getInstance_(app).setData(true);
        // Byte 8 is 1 in the expected navigating frame, which tells it apart from the empty
        // fallback.
        await("a navigation frame", () -> last()[8] == 1);
        // 0xFF 0xB0 is -80 as a signed big-endian pair and 0x01 0x2C is 300, the same numbers as
        // the first turn argument and the last navigation-info argument.
        assertArrayEquals(new byte[]{(byte) 0xF0, (byte) 0xAA, (byte) 0xFF, (byte) 0xB0, 0, 0, 0x01, 0x2C, 1, 2}, last());

        NavigationStateModel_.getInstance_(app).setData(false);
        // After stopping, byte 8 drops to 0 and every byte after the header is zero.
        await("a cleared frame", () -> last()[8] == 0);
        assertArrayEquals(new byte[]{(byte) 0xF0, (byte) 0xAA, 0, 0, 0, 0, 0, 0, 0, 0}, last());
    }
}
