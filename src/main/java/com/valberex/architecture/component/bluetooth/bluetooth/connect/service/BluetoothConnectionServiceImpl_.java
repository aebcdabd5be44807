/*
 * Subclass of the connection service that fills in its injected fields and routes bond-state
 * broadcasts to actionBondStateChanged. onCreate wires the system BluetoothManager and shared
 * model instances before the parent's onCreate runs, then registers a receiver for
 * ACTION_BOND_STATE_CHANGED. onDestroy unregisters that receiver before the parent tears down the
 * GATT connection. IntentBuilder_ produces intents that name this subclass.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.connect.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothAddressMapModel_;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothConnectionStateModel_;
import com.valberex.architecture.component.bluetooth.bluetooth.model.DeviceScanResultModel_;
import com.valberex.architecture.component.bluetooth.security.model.ConnectedDeviceBluetoothInfoModel_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class BluetoothConnectionServiceImpl_
    extends BluetoothConnectionServiceImpl
{

    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver actionBondStateChangedReceiver_ = new BroadcastReceiver() {

        public static final String ANDROID_BLUETOOTH_DEVICE_EXTRA_BONDSTATE_EXTRA = "android.bluetooth.device.extra.BOND_STATE";
        public static final String ANDROID_BLUETOOTH_DEVICE_EXTRA_DEVICE_EXTRA = "android.bluetooth.device.extra.DEVICE";
        public static final String ANDROID_BLUETOOTH_DEVICE_EXTRA_PREVIOUSBONDSTATE_EXTRA = "android.bluetooth.device.extra.PREVIOUS_BOND_STATE";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras are replaced by an empty Bundle, so absent bond states read as
            // getInt's default of 0 and the device as null.
            final Bundle extras_ = ((intent.getExtras()!= null)?intent.getExtras(): new Bundle());
            int extraBondstateExtra = extras_.getInt(ANDROID_BLUETOOTH_DEVICE_EXTRA_BONDSTATE_EXTRA);
            BluetoothDevice extraDeviceExtra = ((BluetoothDevice) extras_.getParcelable(ANDROID_BLUETOOTH_DEVICE_EXTRA_DEVICE_EXTRA));
            int extraPreviousbondstateExtra = extras_.getInt(ANDROID_BLUETOOTH_DEVICE_EXTRA_PREVIOUSBONDSTATE_EXTRA);
            // Broadcasts arrive on the main thread, the same looper as the parent's Handler, so
            // the retry in actionBondStateChanged touches the queue state on that thread.
            BluetoothConnectionServiceImpl_.this.actionBondStateChanged(extraBondstateExtra, extraDeviceExtra, extraPreviousbondstateExtra);
        }

    }
    ;

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    private void init_() {

        bluetoothManager = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE));
        deviceScanResultModel = DeviceScanResultModel_.getInstance_(this);
        bluetoothConnectionStateModel = BluetoothConnectionStateModel_.getInstance_(this);
        connectedDeviceBluetoothInfoModel = ConnectedDeviceBluetoothInfoModel_.getInstance_(this);
        bluetoothAddressMapModel = BluetoothAddressMapModel_.getInstance_(this);
        intentFilter1_.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
    }

    @Override
    public void onCreate() {
        // Fields are injected before super.onCreate, so they are ready before any binding triggers
        // connectToDevice.
        init_();
        super.onCreate();
        // The receiver stays registered for the service's whole life; bond changes for any device
        // reach actionBondStateChanged.
        registerReceiver(actionBondStateChangedReceiver_, intentFilter1_);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(actionBondStateChangedReceiver_);
        super.onDestroy();
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            // Intents built here target this subclass, not the parent class, so the wired-up
            // version is the one that gets started or bound.
            super(context, BluetoothConnectionServiceImpl_.class);
        }

    }

}
