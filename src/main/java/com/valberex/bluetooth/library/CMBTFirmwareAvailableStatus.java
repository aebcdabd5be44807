/*
 * The possible results of a firmware update check, one per outcome.
 */
package com.valberex.bluetooth.library;

/**
 * Answer of CMBTService.getFirmwareUpdateAvailable.
 */
public enum CMBTFirmwareAvailableStatus {
    MODULE_FIRMWARE_UPDATE_INFO_REQUESTED,
    UPDATE_AVAILABLE,
    NO_UPDATE_AVAILABLE
}
