/*
 * Runs vehicle pairing in a single container. A Bluetooth device list fragment comes first.
 * Picking a device adds a pairing fragment built from that device's address, name and serial.
 * `completePair` removes the list and returns the user component's pair request. Pairing failure
 * removes the pairing fragment and closes the activity, and so does pressing continue, by
 * finishing.
 */
package com.valberex.architecture.activity.vehiclepairing;

import com.valberex.architecture.R;
import com.valberex.architecture.component.bluetooth.bluetooth.scan.fragment.BluetoothDeviceListFragmentListener;
import com.valberex.architecture.component.shared.BaseActivity;
import com.valberex.architecture.component.user.ValberexUserComponent;
import com.valberex.architecture.component.vehicle.fragment.VehiclePairingFragmentListener;
import com.valberex.architecture.fragment.BluetoothDeviceListViewFragment_;
import com.valberex.architecture.fragment.VehiclePairingViewFragment_;
import com.valberex.bluetooth.library.CMBTModule;

import io.reactivex.Completable;

import java.util.Objects;

public class VehiclePairingActivity extends BaseActivity implements BluetoothDeviceListFragmentListener, VehiclePairingFragmentListener {

    /**
     * Fragments are found again by these tags, which avoids adding duplicates when the activity is
     * recreated.
     */
    private static final String BLUETOOTH_DEVICE_LIST_VIEW_FRAGMENT_TAG = "com.valberex.architecture.activity.main.VehiclePairingActivity.BLUETOOTH_DEVICE_LIST_VIEW_FRAGMENT_TAG";
    private static final String VEHICLE_PAIRING_VIEW_FRAGMENT_TAG = "com.valberex.architecture.activity.main.VehiclePairingActivity.VEHICLE_PAIRING_VIEW_FRAGMENT_TAG";

    ValberexUserComponent valberexUserComponent;

    @Override
    protected void afterViews() {
        super.afterViews();

        // Adds the device list only when none is present. A list that was restored with the
        // fragment manager is kept instead of being stacked twice.
        if (getSupportFragmentManager().findFragmentByTag(BLUETOOTH_DEVICE_LIST_VIEW_FRAGMENT_TAG) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragmentContainer, BluetoothDeviceListViewFragment_.builder().build(), BLUETOOTH_DEVICE_LIST_VIEW_FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void bindModels() {

    }

    @Override
    public void onNearbyBluetoothDeviceSelected(CMBTModule valberexBluetoothDevice) {
        // Only one pairing fragment is added. Further selections are ignored while it exists.
        if (getSupportFragmentManager().findFragmentByTag(VEHICLE_PAIRING_VIEW_FRAGMENT_TAG) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragmentContainer, VehiclePairingViewFragment_.builder()
                            .address(valberexBluetoothDevice.getAddress())
                            .bluetoothName(valberexBluetoothDevice.getName())
                            .chipId(valberexBluetoothDevice.getSerial())
                            .build(), VEHICLE_PAIRING_VIEW_FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onVehiclePairingFailed() {
        // `requireNonNull` throws if no pairing fragment is present. Finishing after the removal
        // ends the whole flow.
        getSupportFragmentManager()
                .beginTransaction()
                .remove(Objects.requireNonNull(getSupportFragmentManager().findFragmentByTag(VEHICLE_PAIRING_VIEW_FRAGMENT_TAG)))
                .commitAllowingStateLoss();

        finish();
    }

    @Override
    public Completable completePair(String chipId) {
        // Once the activity is destroyed, an already-completed `Completable` is returned, and
        // neither the fragment removal nor the request happens.
        if (isDestroyed()) {
            return Completable.complete();
        }

        // Throws if the device list fragment is missing. The list is removed before the request is
        // returned, so subscribing to the result is up to the caller.
        getSupportFragmentManager()
                .beginTransaction()
                .remove(Objects.requireNonNull(getSupportFragmentManager().findFragmentByTag(BLUETOOTH_DEVICE_LIST_VIEW_FRAGMENT_TAG)))
                .commitAllowingStateLoss();

        return valberexUserComponent.doPairVehicleRequest(chipId);
    }

    @Override
    public void onContinueVehiclePairingClicked(String chipId) {
        finish();
    }
}
