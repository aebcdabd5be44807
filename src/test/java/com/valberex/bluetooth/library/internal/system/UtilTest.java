/*
 * Checks Util's register arithmetic, where calculation strings of masked, shifted byte terms
 * joined by "+" turn register bytes into a number. mapNewValueOntoRegistry turns a number back
 * into bytes under the same masks, and a signed flag reads the masked width as two's complement.
 * The tests also pin the fixed layouts of the version registers, RegistryEntry's size rule, and
 * how chip ids come from advert manufacturer data.
 */
package com.valberex.bluetooth.library.internal.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.valberex.bluetooth.library.internal.types.RegistryEntry;
import com.valberex.bluetooth.library.internal.types.ScanRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register parsing: byte calculations, signed values, version registers, adverts. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /**
     * Byte 0 is the high byte and byte 1 the low byte of a 16-bit value: {0x01, 0x2C} gives 256 +
     * 44 = 300.
     */
    private static final String TWO_BYTES = "[0] & 0xFF << 8 + [1] & 0xFF";

    @Test
    public void calculationsCombineMaskedShiftedBytes() {
        byte[] value = {0x01, 0x2C, (byte) 0xF3, 0, 0, 0, 0, 0};
        assertEquals(300, Util.bytesToLong(value, TWO_BYTES));
        // 0xF3 & 0x01 is 1, while 0xF3 & 0xF0 is 0xF0, and shifting that right by 4 gives 0x0F.
        assertEquals(1, Util.bytesToLong(value, "[2] & 0x01"));
        assertEquals(0x0F, Util.bytesToLong(value, "[2] & 0xF0 >> 4"));
    }

    @Test
    public void signedValuesAreTwosComplement() {
        // With signed true, 0xFB is 251, and 251 − 256 = −5. Over two bytes, 0xFFFE is 65534
        // unsigned and −2 signed.
        assertEquals(-5, Util.calculateLongValueFromByteBuffer(new byte[]{(byte) 0xFB}, "[0] & 0xFF", true));
        assertEquals(-1, Util.calculateLongValueFromByteBuffer(new byte[]{(byte) 0xFF}, "[0] & 0xFF", true));
        assertEquals(-128, Util.calculateLongValueFromByteBuffer(new byte[]{(byte) 0x80}, "[0] & 0xFF", true));
        assertEquals(127, Util.calculateLongValueFromByteBuffer(new byte[]{0x7F}, "[0] & 0xFF", true));
        assertEquals(-2, Util.calculateLongValueFromByteBuffer(new byte[]{(byte) 0xFF, (byte) 0xFE}, TWO_BYTES, true));
        assertEquals(0xFFFE, Util.calculateLongValueFromByteBuffer(new byte[]{(byte) 0xFF, (byte) 0xFE}, TWO_BYTES, false));
    }

    @Test
    public void aNewValueKeepsTheOtherBitsOfItsByte() {
        byte[] registry = {15, 0x02, 0, 0, 0, 0, 0, 0};
        // Only the masked bits change. Byte 1 goes from 0x02 to 0x03, keeping bit 1, while the
        // full mask on byte 0 replaces 15 with 30.
        Util.mapNewValueOntoRegistry(1, registry, "[1] & 0x01");
        Util.mapNewValueOntoRegistry(30, registry, "[0] & 0xFF");
        assertArrayEquals(new byte[]{30, 0x03, 0, 0, 0, 0, 0, 0}, registry);
    }

    @Test
    public void aValueSpanningTwoBytesIsWrittenAsItIsRead() {
        byte[] registry = new byte[8];
        // Writing inverts reading: 300 splits into 0x01 and 0x2C, and reading those back gives
        // 300.
        Util.mapNewValueOntoRegistry(300, registry, TWO_BYTES);
        assertArrayEquals(new byte[]{0x01, 0x2C, 0, 0, 0, 0, 0, 0}, registry);
        assertEquals(300, Util.bytesToLong(registry, TWO_BYTES));
    }

    @Test
    public void versionRegisters() {
        // Bytes 0–2 are expected to give the STM version 0x010203 and byte 3 the firmware type.
        // With 0xFC in byte 4 only byte 3 counts (7), whereas 0x01 there becomes the high byte,
        // giving 0x0107.
        byte[] fcfc = {0x01, 0x02, 0x03, 0x07, (byte) 0xFC, 0x03, 0x01, 0x01};
        assertEquals(0x010203, Util.STMVersion(fcfc));
        assertEquals(7, Util.FWType(fcfc));
        fcfc[4] = 0x01;
        assertEquals(0x107, Util.FWType(fcfc));
        assertEquals(1, Util.VehicleType(fcfc));
        // After the two FA bytes, 00000005 is expected to read as 5 and FFFFFFFF as −1, a signed
        // 32-bit value.
        byte[] fafa = Util.hexStringToByteArray("FAFA00000005FFFFFFFF");
        assertEquals(5, Util.parseDeviceExt1Information(fafa));
        assertEquals(-1, Util.parseDeviceExt2Information(fafa));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aRegistryEntryHasAnIdAndEightBytes() {
        // Two id bytes plus only two value bytes. An entry needs the id and eight bytes, so the
        // constructor throws.
        new RegistryEntry(new byte[]{0x00, (byte) 0xC3, 1, 2});
    }

    @Test
    public void advertsCarryTheChipIdAsManufacturerData() {
        // Adverts are length-prefixed AD structures, and type 0xFF is manufacturer data whose
        // first two bytes identify the maker. The remaining bytes, 0A1B2C3D, become the chip id in
        // lower-case hex. The FFFF id is accepted too, while 4C00 is not supported. A structure
        // that claims seven bytes but has only three makes parsing return null.
        ScanRecord valberex = ScanRecord.parseFromBytes(Util.hexStringToByteArray("020106" + "07FF0F020A1B2C3D" + "0409414243"));
        assertEquals("0a1b2c3d", Util.getChipIdFromBytes(Util.getValberexManufacturerSpecificDataFromScanRecord(valberex)));
        ScanRecord generic = ScanRecord.parseFromBytes(Util.hexStringToByteArray("05FFFFFFABCD"));
        assertEquals("abcd", Util.getChipIdFromBytes(Util.getValberexManufacturerSpecificDataFromScanRecord(generic)));
        assertFalse(Util.isSupportedDevice(ScanRecord.parseFromBytes(Util.hexStringToByteArray("05FF4C00ABCD"))));
        assertNull(ScanRecord.parseFromBytes(Util.hexStringToByteArray("07FF0F02")));
    }
}
