/*
 * Shows the screen asking for Bluetooth and hands the icon tap to the shared model's
 * enableBluetooth, which needs the host activity. If the fragment is detached, activity is null
 * and the tap does nothing.
 */
package com.valberex.arch.presentation.devices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.valberex.architecture.R

class DeviceNeedBtLocFragment: BaseDeviceFragment() {
    override fun onStart() {
        super.onStart()
        requireView().findViewById<ImageView>(R.id.enable_bluetooth).setOnClickListener {
            activity?.let { model.enableBluetooth(it) }
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.valberex.matebike.R.layout.fragment_device_need_bt_loc, container,  false)
    }


}
