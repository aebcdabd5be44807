/*
 * Stateless helpers for the Bluetooth layer: hex conversion, SHA-1 hashing, decoding version and
 * type fields from raw device bytes, and reading manufacturer data from scan records. Register
 * fields are described by formula strings such as "[3] & 0xFF + [2] & 0xFF << 8". bytesToLong
 * parses these formulas to read a value, and mapNewValueOntoRegistry parses them in reverse to
 * write a value back. The remaining methods check Bluetooth, network and thread state, or build an
 * RxJava timeout.
 */
package com.valberex.bluetooth.library.internal.system;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.util.Log;

import com.valberex.bluetooth.BuildConfig;
import com.valberex.bluetooth.library.CMBTProperty;
import com.valberex.bluetooth.library.internal.types.ScanRecord;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Util {
    public static final String EXTN_REGISTER = "FAFB";
    public static final String EXT1_EXT2_REGISTER = "FAFA";

    private static final String EXT1_VERSION_CALCULATION = "[3] & 0xFF + [2] & 0xFF << 8 + [1] & 0xFF << 16 + [0] & 0xFF << 24";
    private static final String EXT2_VERSION_CALCULATION = "[7] & 0xFF + [6] & 0xFF << 8 + [5] & 0xFF << 16 + [4] & 0xFF << 24";
    private static final int VALUE_START_POSITION = 2;
    private static final int VALUE_BYTE_LENGHT = 8;
    private static final int NRFBL_BYTE_POSITION = 5;
    final private static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Reads two hex digits per byte, high nibble first, so "0A1F" yields {0x0A, 0x1F}; an
     * odd-length string throws StringIndexOutOfBoundsException on the last pair.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) return null;
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking turns a negative byte into 0..255 before splitting it into nibbles, so
            // (byte) 0xAB gives 171, then indices 10 and 11, then "AB".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Returns the 20-byte SHA-1 of data followed by twenty 0xFF bytes, or null if the platform
     * lacks the SHA1 digest.
     */
    public static byte[] calculateSecurityHash(byte[] data) {

        try {

            MessageDigest sha1 = MessageDigest.getInstance("SHA1");

            byte[] appendNounce = new byte[]{
                    (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                    (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

            return sha1.digest(concat(data, appendNounce));

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Allocates room for both arrays, treating null as empty; when b is null the result is a copy
     * of a.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        int aLen = a != null ? a.length : 0;
        int bLen = b != null ? b.length : 0;
        byte[] c = new byte[aLen + bLen];
        if (a == null) return c;
        System.arraycopy(a, 0, c, 0, aLen);
        if (b == null) return c;
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }

    /**
     * Reads bytes 0 to 2 as an unsigned big-endian 24-bit number, so {0x01, 0x02, 0x03} gives
     * 66051.
     */
    public static int STMVersion(byte[] stmVersion) {
        return ((stmVersion[0] & 0xFF) << 16) + ((stmVersion[1] & 0xFF) << 8) + (stmVersion[2] & 0xFF);
    }

    /**
     * Byte 3 is the low byte, and byte 4 is added as the high byte unless it equals 0xFC. So
     * [3]=0x05 with [4]=0x01 gives 261, while [4]=0xFC gives 5.
     */
    public static int FWType(byte[] firmwareType) {
        int value= firmwareType[3] & 0xFF;
        if ((firmwareType[4] & 0xFF) != 0xFC){
            value = value + ((firmwareType[4] & 0xFF)<<8);
        }
        Log.d("KLTest","FMType: "+bytesToHex(firmwareType));
        return value;
    }

    public static int VehicleType(byte[] vehicleType) {
        return vehicleType[6] & 0xFF;
    }

    /**
     * Copies input bytes 2 to 9, so the input needs at least 10 bytes. The formula then reads copy
     * indices 0 to 3 (input bytes 2 to 5) as unsigned big-endian; results of 0x80000000 and above
     * wrap negative in the int cast.
     */
    public static int parseDeviceExt1Information(byte[] extFWVer) {
        byte[] information = substringByteArray(extFWVer, VALUE_START_POSITION, VALUE_BYTE_LENGHT);
        return (int) calculateLongValueFromByteBuffer(information, EXT1_VERSION_CALCULATION, false);
    }

    /**
     * Same window as the EXT1 parser, but reads copy indices 4 to 7, which are input bytes 6 to 9.
     */
    public static int parseDeviceExt2Information(byte[] extFWVer) {
        byte[] information = substringByteArray(extFWVer, VALUE_START_POSITION, VALUE_BYTE_LENGHT);
        return (int) calculateLongValueFromByteBuffer(information, EXT2_VERSION_CALCULATION, false);
    }

    private static byte[] substringByteArray(byte[] byteArray, int startIndex, int valueByteLength) {
        byte[] afterStartIndex = new byte[valueByteLength];
        System.arraycopy(byteArray, startIndex, afterStartIndex, 0, valueByteLength);
        return afterStartIndex;
    }

    /**
     * Returns byte 5 unmasked, so values of 0x80 and above come back negative.
     */
    public static int NrfBlVersion(byte[] nrfBlVersion) {
        return nrfBlVersion[NRFBL_BYTE_POSITION];
    }

    public static boolean isBleModule(byte[] deviceType) {
        return (deviceType[7] & 0xFF) == 1;
    }

    /**
     * With the flag set, the value is read as two's complement over the formula's range. The
     * all-0xFF maximum is computed with the same formula, and values above half of it have max+1
     * subtracted. For the EXT1 formula the maximum is 4294967295, so 4294967294 becomes -2.
     */
    public static long calculateLongValueFromByteBuffer(byte[] bytes, String valueCalculation, boolean isSuppotedBooleanValue) {
        long bytesValue = bytesToLong(bytes, valueCalculation);

        if (!isSuppotedBooleanValue) {
            return bytesValue;
        }

        byte[] bytesAllHex = new byte[bytes.length];
        Arrays.fill(bytesAllHex, (byte) 0xff);
        long temp = bytesToLong(bytesAllHex, valueCalculation);
        if (bytesValue > temp / 2) {
            // Negative value
            bytesValue = bytesValue - (temp + 1);
        }

        return bytesValue;
    }

    /**
     * After spaces are removed, each +-separated term has a fixed layout: an index digit at
     * position 1, a two-hex-digit mask at positions 6 and 7, and an optional shift from position
     * 10. For example, "[2]&0xFF<<8" reads byte 2, masks it with 0xFF and shifts it left by 8.
     */
    @SuppressWarnings("ConstantConditions")
    public static long bytesToLong(byte[] bytes, String valueCalculation) {
        valueCalculation = valueCalculation.replace(" ", "");

        // plus operation loop
        long value = 0;
        String[] bytesCalculations = valueCalculation.split("\\+");
        for (String bytesCalculation : bytesCalculations) {
            // The byte is sign-extended to long here, so only the mask makes it unsigned; 0xFF
            // applied to (byte) 0x80 gives 128.
            long byteTemp = bytes[getByteIndexFromCalculation(bytesCalculation)];
            long andValue = Long.parseLong(bytesCalculation.substring(6, 8), 16);
            int shifter = 0;
            if ((bytesCalculation.contains("<<") || bytesCalculation.contains(">>"))) {
                shifter = Integer.parseInt(bytesCalculation.substring(10, bytesCalculation.length()));
            }
            // Long math problem (if bytesCalculation dont have brackets):
            // long tempValue = byteTemp & andValue << shifter;
            // bytesCalculation == 2 & BF << 8 + 3 + BF << 24
            //              workaround ->        (2 & BF) << 8
            value += bytesCalculation.contains("<<") ? (byteTemp & andValue) << shifter
                    : bytesCalculation.contains(">>") ? (byteTemp & andValue) >> shifter
                    : byteTemp & andValue;
        }

        return value;
    }

    private static int getByteIndexFromCalculation(String bytesCalculation) {
        return Integer.parseInt(String.valueOf(bytesCalculation.charAt(1)));
    }

    /**
     * Writes payload into registry in place by reversing each term's shift: a term that reads with
     * << 8 stores payload >> 8. Each target byte keeps its bits outside the mask, and the shifted
     * payload is added and then truncated to a byte. For "[0]&0xFF<<8+[1]&0xFF" with payload
     * 0x1234, byte 0 becomes 0x12 and byte 1 becomes 0x34.
     */
    public static byte[] mapNewValueOntoRegistry(long payload, byte[] registry, String valueCalculation) {
        String[] calculations = valueCalculation.replace(" ", "").split("\\+");
        for (String calculation : calculations) {
            int byteIndex = getByteIndexFromCalculation(calculation);
            int shifter = getShifterFromCalculation(calculation);
            long shiftedPayload = shifter >= 0 ? payload << shifter : payload >> -shifter;
            registry[byteIndex] = (byte) (shiftedPayload + (getMaskFromCalculation(calculation) & registry[byteIndex]));
        }
        return registry;
    }

    private static int getMaskFromCalculation(String calculation) {
        return ~Integer.parseInt(calculation.substring(6, 8), 16);
    }

    /**
     * Returns the shift with its sign flipped relative to the formula (<< n gives -n, >> n gives
     * n), which the caller turns into the opposite shift.
     */
    private static int getShifterFromCalculation(String calculation) {
        return calculation.contains(">>")
                ? Integer.parseInt(calculation.substring(10, calculation.length()))
                : calculation.contains("<<")
                ? -Integer.parseInt(calculation.substring(10, calculation.length()))
                : 0;
    }

    public static long getNow() {
        Date date = new Date();
        return date.getTime();
    }

    /**
     * Prefers data under VALBEREX_MANUFACTURER_ID and falls back to GENERIC_MANUFACTURER_ID; null
     * means neither is present, which isSupportedDevice reports as unsupported.
     */
    public static byte[] getValberexManufacturerSpecificDataFromScanRecord(ScanRecord scanRecord) {
        byte[] mfgData = scanRecord.getManufacturerSpecificData(CMInternalConstants.VALBEREX_MANUFACTURER_ID);
        if (mfgData != null) {
            return mfgData;
        } else {
            return scanRecord.getManufacturerSpecificData(CMInternalConstants.GENERIC_MANUFACTURER_ID);
        }
    }

    public static String getChipIdFromBytes(byte[] chipId) {
        if (chipId == null) {
            return null;
        }
        return bytesToHex(chipId).toLowerCase();
    }

    public static boolean isSupportedDevice(ScanRecord scanRecord) {
        if (scanRecord == null) return false;
        byte[] mfgData;
        mfgData = Util.getValberexManufacturerSpecificDataFromScanRecord(scanRecord);

        return mfgData != null;
    }

    /**
     * Performs a blocking DNS lookup of the host in BuildConfig.BACKEND_URL and returns false when
     * the name cannot be resolved.
     */
    public static boolean haveInternet() {
        try {
            InetAddress ipAddr = InetAddress.getByName(java.net.URI.create(BuildConfig.BACKEND_URL).getHost());
            return !ipAddr.equals("");

        } catch (UnknownHostException e) {
            return false;
        }
    }

    public static boolean bluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Throws when the current thread is the main looper's thread and returns normally on any other
     * thread.
     */
    public static void checkRunningOnMainThread() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new RuntimeException("Network on main thread");
        }
    }

    public static boolean readable(CMBTProperty.CMAccessType accessType) {
        return (accessType == CMBTProperty.CMAccessType.CMAccessTypeReadOnly)
                || (accessType == CMBTProperty.CMAccessType.CMAccessTypeReadWrite);
    }

    /**
     * Fails with a TimeoutException if no first item arrives within 30 seconds, when the delayed
     * empty source completes. After the first item, the per-item indicator is never(), so later
     * items have no limit.
     */
    public static <T> ObservableTransformer<T, T> timeoutOnce() {
        return observable -> observable
                .timeout(Observable.empty().delay(30, TimeUnit.SECONDS), ignored -> Observable.never());
    }
}
