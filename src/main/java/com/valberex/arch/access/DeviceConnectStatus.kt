/*
 * Connection states of a device, stored by name in DeviceValue rows.
 */
package com.valberex.arch.access

enum class DeviceConnectStatus {
    CONNECTING, CONNECTED, NOT_CONNECTED, UNSET
}
