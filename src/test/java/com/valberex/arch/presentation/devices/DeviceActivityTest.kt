/*
 * Drives the device screen end to end against a simulated air sensor. The test scans, picks the
 * found sensor, names it and saves it, then restarts the activity and waits for the sensor's
 * pressure in the remembered list. The stub backend and the location permission are set up before
 * the activity is built. Each screen change is awaited with waitFor, and a read of the app's
 * SQLite file confirms the save before the restart.
 */
package com.valberex.arch.presentation.devices

import android.Manifest
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.valberex.arch.ArchTestSupport.waitFor
import com.valberex.architecture.R as ArchR
import com.valberex.matebike.R
import com.valberex.stub.backend.Backend
import com.valberex.stub.bike.Bike
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceActivityTest {

    /**
     * Reads the screen heading, which the scan step uses to tell which screen is shown.
     */
    private fun title(a: DeviceActivity) = a.findViewById<TextView>(ArchR.id.device_title).text.toString()

    @Test
    fun sensorIsScannedNamedRememberedAndShowsItsPressureOnTheNextStart() {
        Backend.start()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The sensor's id and the list entry AirSpy 0042 asserted below share the last four
        // digits.
        val sensor = Bike.airSpy("A5000042").start()
        val controller = Robolectric.buildActivity(DeviceActivity::class.java).setup()
        val a = controller.get()
        // At the start, the no-devices view shows that the remembered list is empty.
        waitFor("empty device list") { a.findViewById<View>(ArchR.id.remembered_no_devices)?.visibility == View.VISIBLE }

        a.findViewById<Button>(ArchR.id.add_device).performClick()
        waitFor("scan screen") { title(a) == a.getString(R.string.device_connect_screen_title) && a.findViewById<View>(ArchR.id.scan_list) != null }
        // The same button id is clicked again, and on the scan screen this starts the scan.
        a.findViewById<Button>(ArchR.id.add_device).performClick()
        // Exactly one scan result is expected, the sensor started above.
        waitFor("sensor found") { a.findViewById<RecyclerView>(ArchR.id.scan_list).childCount == 1 }
        val found = a.findViewById<RecyclerView>(ArchR.id.scan_list).getChildAt(0)
        assertEquals("AirSpy 0042", found.findViewById<TextView>(R.id.module_name).text.toString())
        found.performClick()

        waitFor("naming screen") { a.findViewById<View>(ArchR.id.save_device) != null }
        a.findViewById<TextInputEditText>(ArchR.id.device_friendly_name).setText("Front tyre")
        // The save button is enabled only once the name is accepted, so the click waits for it.
        waitFor("name accepted") { a.findViewById<Button>(ArchR.id.save_device).isEnabled }
        a.findViewById<Button>(ArchR.id.save_device).performClick()
        waitFor("device list") { a.findViewById<RecyclerView>(ArchR.id.remembered_device_list)?.childCount == 1 }
        // Devices is opened again once the save has reached the database, as when a user comes back to it.
        waitFor("sensor stored") {
            // Opens the app's own database file read-only. group_concat joins every stored name,
            // so the check passes only when exactly one row, named Front tyre, exists; an empty
            // table gives null.
            SQLiteDatabase.openDatabase(a.getDatabasePath("device_database").path, null, SQLiteDatabase.OPEN_READONLY).use {
                DatabaseUtils.stringForQuery(it, "SELECT group_concat(friendlyName) FROM Device", null) == "Front tyre"
            }
        }

        // The same activity instance goes through the lifecycle again rather than a new one being
        // built.
        controller.pause().stop().start().resume()
        // The wait allows up to 90 seconds, because the reading has to come from the sensor after
        // the restart.
        waitFor("reading", 90) {
            // The expected text is 2.5 bar and 250 divided by 6.895 as psi, about 36.3, each with
            // one decimal.
            a.findViewById<RecyclerView>(ArchR.id.remembered_device_list).getChildAt(0)
                ?.findViewById<TextView>(R.id.device_value)?.text?.toString() == String.format("%.1f  BAR / %.1f PSI", 2.5f, 250f / 6.895f)
        }
        val row = a.findViewById<RecyclerView>(ArchR.id.remembered_device_list).getChildAt(0)
        assertEquals("Front tyre", row.findViewById<TextView>(R.id.device_friendly_name).text.toString())
        assertEquals(a.getString(R.string.device_conencted), row.findViewById<TextView>(R.id.connect_status).text.toString())
        // Stops the simulated sensor started at the top of the test.
        sensor.stop()
    }
}
