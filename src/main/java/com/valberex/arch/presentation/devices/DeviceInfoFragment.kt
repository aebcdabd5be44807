/*
 * Lists remembered devices with their pressure reading and connection status, taking its data from
 * the shared DeviceModel. On each start it builds a new adapter, attaches it to the RecyclerView
 * and observes the model's device map. Every update converts the map to a list, rebinds all rows,
 * and switches between the list and the empty-state layout. Taps on reconnect, delete and the add
 * button call back into the model, which decides what follows.
 */
package com.valberex.arch.presentation.devices

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valberex.arch.access.DeviceConnectStatus
import com.valberex.arch.data.Device
import com.valberex.arch.data.DeviceValue
import com.valberex.architecture.Utils
import com.valberex.matebike.R

class DeviceInfoFragment : BaseDeviceFragment() {

    private lateinit var adapter: DeviceListAdapter

    /**
     * Lazy because the model comes from the host activity, which is reachable only once the
     * fragment is attached; it is first read in onStart.
     */
    private val deviceValues by lazy { model.deviceValues }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_device_list, container, false)
    }

    override fun onStart() {
        super.onStart()

        // A fresh adapter on every start, so the observer below always feeds the adapter that is
        // currently attached to the list.
        adapter = DeviceListAdapter(model)
        requireView().findViewById<RecyclerView>(
            com.valberex.architecture.R.id.remembered_device_list).adapter = adapter
        requireView().findViewById<RecyclerView>(
            com.valberex.architecture.R.id.remembered_device_list).layoutManager = LinearLayoutManager(context)

        // Removes observers added on an earlier start, so repeated start and stop cycles do not
        // stack duplicate observers.
        deviceValues.removeObservers(this)
        deviceValues.observe(this, Observer {
            adapter.setData(it)
            adapter.notifyDataSetChanged()
            // An empty map shows the no-devices layout and hides the list; any entry reverses
            // that.
            if(it.isEmpty()) {
                showNoDevices(true)
            } else {
                showNoDevices(false)
            }
        })

        // The fragment does no navigation itself; it only asks the model to show the scan screen.
        requireView().findViewById<Button>(com.valberex.architecture.R.id.add_device).setOnClickListener {
            model.showScanScreen()
        }
    }

    private fun showNoDevices(show: Boolean) {
        requireView().findViewById<ConstraintLayout>(
            com.valberex.architecture.R.id.remembered_no_devices).visibility = if(show) View.VISIBLE else View.GONE
        requireView().findViewById<RecyclerView>(
            com.valberex.architecture.R.id.remembered_device_list).visibility = if(show) View.GONE else View.VISIBLE
    }

    class DeviceListAdapter(val model: DeviceModel): RecyclerView.Adapter<DeviceListAdapter.DeviceListHolder>() {

        /**
         * Stays null until the first setData, so getItemCount returns 0 and onBindViewHolder is
         * never reached with null items.
         */
        private var items : List<Pair<Device, DeviceValue>>? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceListHolder {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_device_list_holder, parent, false)
            return DeviceListHolder(v)
        }

        override fun onBindViewHolder(holder: DeviceListHolder, position: Int) {
            holder.bind(items!![position], model)
        }

        override fun getItemCount(): Int {
            return items?.size ?: 0
        }

        fun setData(it: HashMap<Device, DeviceValue>) {
            // Copies the map into a list of pairs so rows can be indexed by position. Row order
            // follows HashMap iteration order, which is not guaranteed to stay the same across
            // changes.
            items = it.toList()
        }

        class DeviceListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            /**
             * Every status branch sets visibility and clickability, because recycled holders would
             * otherwise keep values from the row they showed before.
             */
            fun bind(device: Pair<Device, DeviceValue>, model: DeviceModel) {
                val connectStatusTV = itemView.findViewById<TextView>(R.id.connect_status)
                val tpmsTV = itemView.findViewById<TextView>(R.id.device_value)
                val progressBar = itemView.findViewById<ProgressBar>(R.id.connect_progress)

                itemView.findViewById<TextView>(
                    R.id.device_friendly_name).text = device.first.friendlyName
                itemView.findViewById<TextView>(R.id.device_name).text = device.first.name
                tpmsTV.text = device.second.toAirPressureString()

                when(device.second.connectStatus) {
                    // While connecting, a spinner replaces the status text and both texts turn
                    // grey.
                    DeviceConnectStatus.CONNECTING -> {
                        connectStatusTV.isClickable = false
                        connectStatusTV.visibility = View.GONE
                        progressBar.visibility = View.VISIBLE

                        connectStatusTV.setTextColor(
                            itemView.resources.getColor(R.color.device_text_grey))
                        tpmsTV.setTextColor(
                            itemView.resources.getColor(R.color.device_text_grey))
                    }
                    // Only this state makes the status text a tappable reconnect link, and the
                    // link passes the whole device and value pair to the model.
                    DeviceConnectStatus.NOT_CONNECTED -> {
                        connectStatusTV.isClickable = true
                        connectStatusTV.visibility = View.VISIBLE
                        progressBar.visibility = View.GONE
                        connectStatusTV.text = itemView.context.getString(R.string.device_reconnect)

                        connectStatusTV.setTextColor(
                            itemView.resources.getColor(R.color.device_reconnect_text))
                        tpmsTV.setTextColor(
                            itemView.resources.getColor(R.color.device_text_grey))
                        connectStatusTV.setOnClickListener {
                            model.reconnectClicked(itemView.context, device)
                        }
                    }
                    // Connected rows show the status in grey and the pressure in black.
                    DeviceConnectStatus.CONNECTED -> {
                        connectStatusTV.isClickable = false
                        connectStatusTV.visibility = View.VISIBLE
                        progressBar.visibility = View.GONE
                        connectStatusTV.text = itemView.context.getString(R.string.device_conencted)

                        connectStatusTV.setTextColor(
                            itemView.resources.getColor(R.color.device_text_grey))
                        tpmsTV.setTextColor(Color.BLACK)
                    }
                    // UNSET hides the status views and drops any reconnect listener.
                    DeviceConnectStatus.UNSET -> {
                        connectStatusTV.setOnClickListener(null)
                        connectStatusTV.isClickable = false
                        connectStatusTV.visibility = View.GONE
                        progressBar.visibility = View.GONE
                    }
                }

                // The listener is set again on each bind, so a recycled row deletes the device it
                // shows now.
                itemView.findViewById<ImageView>(R.id.delete_device).setOnClickListener {
                    Utils.logd("delete clicked with : ${device.first.name}")
                    model.deleteDeviceClicked(itemView.context, device.first)
                }
            }

            /**
             * Both bar and psi must be present. For example, 2.0 and 29.0 give "2.0  BAR / 29.0
             * PSI", with two spaces before BAR; otherwise the result is "--". String.format uses
             * the default locale, so some locales print a comma as the decimal separator.
             */
            private fun DeviceValue.toAirPressureString(): String {
                val result =
                    if(this.airPressureBar != null &&
                        this.airPressurePsi != null) {
                        String.format("%.1f  BAR / %.1f PSI", this.airPressureBar, this.airPressurePsi)
                    } else {
                        "--"
                    }
                return result
            }
        }
    }
}
