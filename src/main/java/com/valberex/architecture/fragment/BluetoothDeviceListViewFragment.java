/*
 * When created, this fragment reuses the list controller already held by its child fragment
 * manager under a fixed tag, or builds and adds a new one; createView later wraps that controller
 * in the list view.
 */
package com.valberex.architecture.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valberex.architecture.component.bluetooth.bluetooth.scan.fragment.BluetoothDeviceListFragment;
import com.valberex.architecture.component.bluetooth.bluetooth.scan.fragment.BluetoothDeviceListFragment_;
import com.valberex.architecture.view.bluetooth.BluetoothDeviceListView_;

/**
 * Holds the nearby vehicle list: the controller fragment is added as a child without a view, and
 * its presenter is this fragment's BluetoothDeviceListView.
 */
public class BluetoothDeviceListViewFragment extends BaseViewFragment {

    private static final String BLUETOOTH_DEVICE_LIST_FRAGMENT_TAG = "com.valberex.architecture.fragment.BluetoothDeviceListViewFragment.BLUETOOTH_DEVICE_LIST_FRAGMENT_TAG";

    private BluetoothDeviceListFragment bluetoothDeviceListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the child manager restores the earlier controller, so looking it up
        // first keeps a second one from being added.
        bluetoothDeviceListFragment = (BluetoothDeviceListFragment) getChildFragmentManager().findFragmentByTag(BLUETOOTH_DEVICE_LIST_FRAGMENT_TAG);
        if (bluetoothDeviceListFragment == null) {
            bluetoothDeviceListFragment = BluetoothDeviceListFragment_.builder().build();
            // commitAllowingStateLoss does not throw if state was already saved; the add may then
            // be lost on restore.
            getChildFragmentManager().beginTransaction().add(bluetoothDeviceListFragment, BLUETOOTH_DEVICE_LIST_FRAGMENT_TAG).commitAllowingStateLoss();
        }
    }

    @Override
    protected View createView(Context context) {
        // Uses the controller chosen in onCreate.
        return BluetoothDeviceListView_.build(context, bluetoothDeviceListFragment);
    }
}
