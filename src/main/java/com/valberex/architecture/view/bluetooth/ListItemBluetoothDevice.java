/*
 * Row view that shows one module's name and serial.
 */
package com.valberex.architecture.view.bluetooth;

import android.content.Context;
import android.widget.TextView;

import com.valberex.architecture.view.BaseView;
import com.valberex.bluetooth.library.CMBTModule;

public class ListItemBluetoothDevice extends BaseView {

    TextView tvName;

    TextView tvId;

    public ListItemBluetoothDevice(Context context) {
        super(context);
    }

    /**
     * tvName and tvId are bound only after inflation, so the row must come from
     * ListItemBluetoothDevice_.build.
     */
    public void setData(CMBTModule bluetoothDevice) {
        tvName.setText(bluetoothDevice.getName());
        tvId.setText(bluetoothDevice.getSerial());
    }
}
