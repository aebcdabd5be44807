/*
 * Lists devices found by a scan and lets the user pick one. Each start sets the list's layout
 * manager and starts a scan, and the add_device button starts another. Every emission of the
 * model's scan stream replaces the adapter with one over that emission's list and shows one of
 * three panels. Tapping a row passes its device to the model, which stores it and moves to the
 * connecting screen.
 */
package com.valberex.arch.presentation.devices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valberex.arch.access.ScanState
import com.valberex.arch.data.Device
import com.valberex.matebike.R
import com.valberex.architecture.R as ArchR

class DeviceScanFragment : BaseDeviceFragment() {

    /**
     * Holds a fixed list; new results reach the screen only by swapping in a new adapter, not by
     * notifying this one.
     */
    class DeviceScanAdapter(
            private val items: List<Device>,
            val model: DeviceModel
    ) : RecyclerView.Adapter<DeviceScanAdapter.DeviceScanViewHolder>() {

        class DeviceScanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            fun bind(
                    scanItem: Device,
                    model: DeviceModel
            ) {
                itemView.findViewById<TextView>(R.id.module_name).text = scanItem.name
                // Set on every bind because holders are reused for other rows; the listener
                // captures this row's device.
                itemView.setOnClickListener { model.scanDeviceSelected(scanItem) }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceScanViewHolder {
            val itemView = createItemView(parent)
            return DeviceScanViewHolder(itemView)
        }

        private fun createItemView(parent: ViewGroup): View {
            return LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_device_scan_holder, parent, false)
        }

        override fun onBindViewHolder(holder: DeviceScanViewHolder, position: Int) {
            holder.bind(items[position], model)
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_device_scan, container,  false)
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart, so it is set again on each start; the adapter arrives later from the
        // observer.
        requireView().findViewById<RecyclerView>(ArchR.id.scan_list).layoutManager =
                LinearLayoutManager(context)
        requireView().findViewById<Button>(ArchR.id.add_device).setOnClickListener {
            model.startScan()
        }
        // A scan starts every time the fragment starts, without waiting for the button.
        model.startScan()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads scanItems once, so one subscription lives as long as the view; viewLifecycleOwner
        // stops observation when the view is destroyed.
        model.scanItems.observe(viewLifecycleOwner, Observer { scanItems ->
            val scanState = scanItems.first
            val list = scanItems.second
            // A non-empty list wins over the state: while still SCANNING with two devices found,
            // the results and the add button show. An empty list while SCANNING shows only the
            // scanning panel; an empty list in any other state shows the no-device panel with the
            // add button.
            if(list.isNotEmpty()) {
                requireView().findViewById<RecyclerView>(ArchR.id.scan_list).adapter = DeviceScanAdapter(list, model)
                requireView().findViewById<ConstraintLayout>(ArchR.id.scanning_frame).let{ it.visibility = View.GONE}
                requireView().findViewById<LinearLayout>(ArchR.id.scan_results_frame).let{ it.visibility = View.VISIBLE}
                requireView().findViewById<ConstraintLayout>(ArchR.id.no_device_frame).let{ it.visibility = View.GONE}
                requireView().findViewById<Button>(ArchR.id.add_device).let{ it.visibility = View.VISIBLE}
            } else if (scanState == ScanState.SCANNING){
                requireView().findViewById<ConstraintLayout>(ArchR.id.scanning_frame).let{ it.visibility = View.VISIBLE}
                requireView().findViewById<LinearLayout>(ArchR.id.scan_results_frame).let{ it.visibility = View.GONE}
                requireView().findViewById<ConstraintLayout>(ArchR.id.no_device_frame).let{ it.visibility = View.GONE}
                requireView().findViewById<Button>(ArchR.id.add_device).let{ it.visibility = View.GONE}
            } else {
                requireView().findViewById<ConstraintLayout>(ArchR.id.scanning_frame).let{ it.visibility = View.GONE}
                requireView().findViewById<LinearLayout>(ArchR.id.scan_results_frame).let{ it.visibility = View.GONE}
                requireView().findViewById<ConstraintLayout>(ArchR.id.no_device_frame).let{ it.visibility = View.VISIBLE}
                requireView().findViewById<Button>(ArchR.id.add_device).let{ it.visibility = View.VISIBLE}
            }
        })
    }
}
