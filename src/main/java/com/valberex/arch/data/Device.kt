/*
 * Identifies a device by its serial plus optional address, while name and friendlyName play no
 * part in equality or hashing.
 */
package com.valberex.arch.data

class Device(val name: String?, var friendlyName: String?, val serial: String, val address: String?) {

    override fun hashCode(): Int {
        // A null address adds zero, so the hash then depends on the serial alone.
        return serial.hashCode() + (address?.hashCode() ?: 0)
    }

    override fun equals(other: Any?): Boolean {
        return when {
            other is Device && other.address == address && other.serial == serial -> true
            else -> false
        }
    }
}
