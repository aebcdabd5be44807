/*
 * Whether a scan is running, paired with found devices in ScannerRepository.
 */
package com.valberex.arch.access

enum class ScanState {
    IDLE, SCANNING
}
