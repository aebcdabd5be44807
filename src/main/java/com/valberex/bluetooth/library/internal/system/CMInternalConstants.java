/*
 * Constants shared by the system package: the log tag used by CMBTLoggerImp, string keys for
 * module names and stored configuration, GATT service and characteristic UUIDs, and the
 * manufacturer IDs that Util uses to pick advertisement data.
 */
package com.valberex.bluetooth.library.internal.system;

import java.util.UUID;

public final class CMInternalConstants {

    public static final String TAG = "CMBT";
    public static final String REG_ID_VERSION = "FCFC";
    public static final String EXT1 = "EXT1";
    /**
     * EXT1 and EXT2 use the same checksum prefix and differ only in suffix, while STM has its own
     * prefix and suffix.
     */
    public static final String EXT1_CHECKSUM_PREFIX = "F0CC80";
    public static final String EXT1_CHECKSUM_SUFFIX = "010000";
    public static final String EXT2 = "EXT2";
    public static final String EXT2_CHECKSUM_PREFIX = "F0CC80";
    public static final String EXT2_CHECKSUM_SUFFIX = "020000";
    public static final String STM = "STM";
    public static final String STM_CHECKSUM_PREFIX = "F0CC01";
    public static final String STM_CHECKSUM_SUFFIX = "000000";
    public static final String NRF_BOOTLOADER = "NRFBL";
    public static final String BLE = "BLE";
    public static final long MAX_CONFIG_REFRESH = 36288000L;
    public static final String CONFIG_PREFRENCES = "CONFIG_PREFRENCES";
    public static final String CONFIG_JSON_STORE_DATE = "CONFIG_JSON_STORE_DATE";
    public static final String CONFIG_STORE_FMTYPE = "CONFIG_STORE_FMTYPE";

    /**
     * The security and metrics UUIDs share one 128-bit base and differ only in the leading 16-bit
     * value, so a typo in that part silently selects a different attribute.
     */
    public static final UUID UUID_SECURITY_SERVICE = UUID.fromString("00002554-1212-efde-1523-785feabcd123");
    public static final UUID UUID_SECURITY_HASH = UUID.fromString("00002557-1212-efde-1523-785feabcd123");
    public static final UUID UUID_PRIVATE_KEY = UUID.fromString("00002555-1212-efde-1523-785feabcd123");
    public static final UUID UUID_PUBLIC_KEY = UUID.fromString("00002556-1212-efde-1523-785feabcd123");
    public static final UUID UUID_AUTH = UUID.fromString("00002558-1212-efde-1523-785feabcd123");
    /**
     * These two, and CLIENT_CHARACTERISTIC_CONFIG below, use the standard Bluetooth SIG base UUID
     * ending in 00805f9b34fb.
     */
    public static final UUID UUID_DEVICE_INFORMATION_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NRF_VERSION_CHARACTERISTIC_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_METRICS_SERVICE = UUID.fromString("00001554-1212-efde-1523-785feabcd123");
    public static final UUID UUID_CHARACTERISTIC_REGISTER_NOTIFIER = UUID.fromString("0000155e-1212-efde-1523-785feabcd123");
    public static final UUID UUID_CHARACTERISTIC_REGISTER_ID = UUID.fromString("00001564-1212-efde-1523-785feabcd123");
    public static final UUID UUID_CHARACTERISTIC_REGISTER = UUID.fromString("0000155f-1212-efde-1523-785feabcd123");

    /**
     * Kept as a String with the same value as UUID_CHARACTERISTIC_REGISTER, so the two must be
     * changed together.
     */
    public static final String UUID_CHECKSUM_CHARACTERISTIC = "0000155f-1212-efde-1523-785feabcd123";
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Util tries VALBEREX_MANUFACTURER_ID first and falls back to GENERIC_MANUFACTURER_ID when
     * reading manufacturer-specific scan data.
     */
    public static final int GENERIC_MANUFACTURER_ID = 0xFFFF;
    public static final int VALBEREX_MANUFACTURER_ID = 0x020F;
}
