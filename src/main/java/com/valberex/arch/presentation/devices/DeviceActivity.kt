/*
 * Hosts the device screens in one container and swaps them whenever the model's screenShown value
 * changes, setting a matching title each time. The model comes from a ViewModelProvider with
 * DeviceModelFactory. The activity forwards its lifecycle to the model: setup on start, resume on
 * resume and finish on stop. Back presses go to the model first.
 */
package com.valberex.arch.presentation.devices

import android.view.View
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import android.widget.TextView
import com.valberex.arch.presentation.BaseActivity
import com.valberex.architecture.DeviceConnectingFragment
import com.valberex.matebike.R

class DeviceActivity : BaseActivity<DeviceModel>() {

    override fun setupContent() {
        setContentView(R.layout.activity_devices)
        val window = window
        window.statusBarColor = ContextCompat.getColor(this, R.color.insurance_header_white)
    }

    override fun createModel(): DeviceModel {
        // ViewModelProvider returns the same DeviceModel for this activity across configuration
        // changes, so the factory only runs when no model exists yet.
        return ViewModelProvider(this, DeviceModelFactory(this))[DeviceModel::class.java]
    }

    override fun setUpSubscriptions(model: DeviceModel) {
        // Each emitted screen replaces the shown fragment; a null value throws at the non-null
        // assertion.
        this.model.screenShown.observe(this, Observer { screen ->
            when (screen!!) {
                DeviceModel.DeviceScreen.SCAN_SCREEN -> this.setScanFragment()
                DeviceModel.DeviceScreen.INFO_SCREEN -> this.setDevicesFragment()
                DeviceModel.DeviceScreen.CONNECTING_SCREEN -> this.setConnectingFragment()
                DeviceModel.DeviceScreen.NEED_BT_LOC_SCREEN -> this.setNeedBTLocFragment()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        model.setup()
    }

    override fun onResume() {
        super.onResume()
        model.resume(this)
    }

    private fun setDeviceActivityTitle(@StringRes title: Int) {
        (findViewById<View>(com.valberex.architecture.R.id.device_title) as TextView).setText(title)
    }

    private fun setConnectingFragment() {
        setDevicesFragment(R.string.device_connect_screen_title, DeviceConnectingFragment())
    }

    private fun setScanFragment() {
        setDevicesFragment(R.string.device_connect_screen_title, DeviceScanFragment())
    }

    private fun setNeedBTLocFragment() {
        setDevicesFragment(R.string.device_need_bt_screen_title, DeviceNeedBtLocFragment())
    }

    private fun setDevicesFragment() {
        setDevicesFragment(R.string.device_devices_screen_title, DeviceInfoFragment())
    }

    /**
     * Replaces whatever is in the container with a new fragment instance and never adds to the
     * back stack, so back cannot return to an earlier device screen through the fragment manager.
     */
    private fun setDevicesFragment(@StringRes title: Int, deviceFragment: BaseDeviceFragment) {
        setDeviceActivityTitle(title)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, deviceFragment)
            .commit()
    }

    fun close(view: View) {
        this.finish()
    }

    /**
     * Default back handling runs only when the model's backPressed returns true.
     */
    override fun onBackPressed() {
        if(model.backPressed()) {
            super.onBackPressed()
        }
    }

    override fun onStop() {
        super.onStop()
        model.finish()
    }
}
