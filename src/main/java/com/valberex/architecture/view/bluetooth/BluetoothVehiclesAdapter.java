/*
 * List adapter that renders each CMBTModule as a ListItemBluetoothDevice row and rebinds recycled
 * rows.
 */
package com.valberex.architecture.view.bluetooth;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valberex.bluetooth.library.CMBTModule;

import java.util.List;

class BluetoothVehiclesAdapter extends BaseAdapter {

    private List<CMBTModule> bluetoothDevices;
    Context context;

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are not asked for rows before
        // setData is first called.
        return bluetoothDevices == null ? 0 : bluetoothDevices.size();
    }

    @Override
    public CMBTModule getItem(int position) {
        return bluetoothDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Only missing rows are built; a recycled row is rebound to the device at this position.
        if (view == null) {
            view = ListItemBluetoothDevice_.build(context);
        }

        ((ListItemBluetoothDevice) view).setData(bluetoothDevices.get(position));

        return view;
    }

    public void setData(List<CMBTModule> deviceList) {
        // Keeps the caller's list reference, so later changes to that list are drawn only after
        // another notify.
        this.bluetoothDevices = deviceList;
        notifyDataSetChanged();
    }
}
