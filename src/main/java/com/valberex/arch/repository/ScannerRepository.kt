/*
 * Forwards the scan start and the scan results to one DeviceScanAccess built from the same
 * Context. dispose disposes that access object before clearing the repository's own subscriptions.
 */
package com.valberex.arch.repository

import android.content.Context
import com.valberex.arch.access.DeviceScanAccess
import com.valberex.arch.access.ScanState
import com.valberex.arch.data.Device
import io.reactivex.Observable

/**
 * Scanning for devices nearby.
 */
class ScannerRepository(private val context: Context) : BaseRepository() {
    private val scanAccess = DeviceScanAccess(context)

    fun startScan() = scanAccess.starScan(context)

    /**
     * A getter, so each read fetches the access object's stream again.
     */
    val scanItems: Observable<Pair<ScanState, ArrayList<Device>>> get() = scanAccess.scanItems

    override fun dispose() {
        scanAccess.dispose()
        super.dispose()
    }
}
