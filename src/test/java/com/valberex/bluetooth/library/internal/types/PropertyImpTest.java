/*
 * Builds CMBTSettingImp and CMBTCharacteristicImp from model JSON parsed by Gson, feeds them
 * RegistryEntry values and checks the numbers they derive. A setting writes (value − minimum) /
 * multiplier and reads register × multiplier + minimum. A characteristic reads its calculation
 * times its multiplier, and its current state is the state whose value equals that result.
 */
package com.valberex.bluetooth.library.internal.types;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.valberex.bluetooth.library.internal.system.Util;

import io.swagger.client.model.Characteristic;
import io.swagger.client.model.VehicleSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Values of characteristics and settings from their registers, and setting positions to write. */
@RunWith(RobolectricTestRunner.class)
public class PropertyImpTest {
    /**
     * Register 00D1, byte 0 taken whole. The read type, "unsigned" or "signed", is filled in by
     * String.format.
     */
    private static final String READ = "\"readInfo\": {\"registryId\": \"00D1\", \"calculation\": \"[0] & 0xFF\", \"type\": \"%s\"}";

    /**
     * The JSON keys, multiplyer included, must match the VehicleSetting model's fields for Gson to
     * fill them. maxValue is always 45 here.
     */
    private static CMBTSettingImp setting(double multiplier, long min, String type) {
        return new CMBTSettingImp(new Gson().fromJson("{\"uniqueId\": \"max_speed\", \"multiplyer\": " + multiplier
                + ", \"minValue\": " + min + ", \"maxValue\": 45, " + String.format(READ, type) + "}", VehicleSetting.class), "0a1b");
    }

    /**
     * An entry for register 00D1 with b0 in byte 0 and seven zero bytes.
     */
    private static RegistryEntry entry(int b0) {
        return new RegistryEntry("00D1", new byte[]{(byte) b0, 0, 0, 0, 0, 0, 0, 0});
    }

    @Test
    public void aSettingsPositionIsStoredAboveItsMinimum() {
        CMBTSettingImp setting = setting(1, 10, "unsigned");
        // (32 − 10) / 1 = 22 is written. Reading 22 adds the minimum back, so getValue is 32,
        // while getLongValue keeps the raw 22.
        assertEquals(22, setting.calculateWriteProperty(32));
        setting.update(entry(22));
        assertEquals(32, setting.getValue(), 0);
        assertEquals(22, setting.getLongValue());
    }

    @Test
    public void aSettingsMultiplierScalesPositionAndRegister() {
        CMBTSettingImp setting = setting(0.5, 0, "unsigned");
        // (20 − 0) / 0.5 = 40 goes into the register, and 40 × 0.5 = 20 comes back. With type
        // signed, 0xFE reads as −2.
        assertEquals(40, setting.calculateWriteProperty(20));
        setting.update(entry(40));
        assertEquals(20, setting.getValue(), 0);
        CMBTSettingImp signed = setting(1, 0, "signed");
        signed.update(entry(0xFE));
        assertEquals(-2, signed.getValue(), 0);
    }

    @Test
    public void aCharacteristicIsScaledAndShowsItsState() {
        CMBTCharacteristicImp lights = new CMBTCharacteristicImp(new Gson().fromJson("{\"metric\": \"lights\", \"multiplyer\": 1, "
                + "\"readInfo\": {\"registryId\": \"00C4\", \"calculation\": \"[0] & 0x01\"}, "
                + "\"states\": [{\"value\": 0, \"nameRes\": \"lights_off\"}, {\"value\": 1, \"nameRes\": \"lights_on\"}]}",
                Characteristic.class), "0a1b");
        // The ten bytes are id 00C4 and then 0x03 in byte 0. Since 0x03 & 0x01 = 1, the state with
        // value 1 is chosen.
        lights.update(new RegistryEntry(Util.hexStringToByteArray("00C40302000000000000")));
        assertEquals("lights_on", lights.getCurrentState().getName());
        CMBTCharacteristicImp speed = new CMBTCharacteristicImp(new Gson().fromJson("{\"metric\": \"speed\", \"multiplyer\": 0.1, "
                + "\"readInfo\": {\"registryId\": \"00C3\", \"calculation\": \"[0] & 0xFF << 8 + [1] & 0xFF\"}}", Characteristic.class), "0a1b");
        // Bytes 00 FD give 253, and the 0.1 multiplier makes that 25.3.
        speed.update(new RegistryEntry(Util.hexStringToByteArray("00C300FD570000000000")));
        assertEquals(25.3, speed.getDoubleValue(), 0.0001);
    }

    @Test(expected = RuntimeException.class)
    public void aValueWithoutStateHasNoCurrentState() {
        CMBTCharacteristicImp lights = new CMBTCharacteristicImp(new Gson().fromJson("{\"metric\": \"lights\", "
                + "\"states\": [{\"value\": 0, \"nameRes\": \"lights_off\"}]}", Characteristic.class), "0a1b");
        // No state has value 4, so getCurrentState is expected to throw a RuntimeException.
        lights.setValue(4);
        lights.getCurrentState();
    }
}
