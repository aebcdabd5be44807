/*
 * Controls the nearby-device scan screen by binding observable models to listeners that each
 * toggle one part of the presenter's view. A model change reruns the listeners bound to it.
 * Listeners bound to two models combine their states: the device list shows only with location and
 * Bluetooth both on, and the empty message hides while scanning or when results exist. User
 * actions come back through the view-listener methods, which forward a selected device, restart
 * scanning, or turn on Bluetooth and location.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.scan.fragment;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.valberex.architecture.component.location.model.LocationServicesStateModel;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.standinModels.BluetoothRadioStateModel;
import com.valberex.architecture.standinModels.BluetoothScanStateModel;
import com.valberex.architecture.standinModels.DeviceScanResultModel;
import com.valberex.bluetooth.library.CMBTModule;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.Objects;

public class BluetoothDeviceListFragment extends BaseControllerFragment<BluetoothDeviceListFragmentListener, BluetoothDeviceListViewPresenter>
        implements BluetoothDeviceListViewListener {

    DeviceScanResultModel deviceScanResultModel;

    BluetoothRadioStateModel bluetoothRadioStateModel;

    BluetoothScanStateModel bluetoothScanStateModel;

    LocationServicesStateModel locationServicesStateModel;

    BluetoothManager bluetoothManager;

    private FirebaseAnalytics firebase;


    @Override
    protected void afterInject() {
        super.afterInject();
        // Created after injection; onDeviceSelected relies on this field being set.
        this.firebase = FirebaseAnalytics.getInstance(requireContext());

    }



    @Override
    protected void bindModels() {
        bind(deviceScanResultModel, nearbyBluetoothDeviceBinder);
        bind(bluetoothScanStateModel, bluetoothScanViewStateBinder);
        bind(bluetoothRadioStateModel, enableBluetoothButtonStateBinder);
        // The array form attaches one listener to both models, so a change in location or radio
        // state recomputes the list's visibility.
        bind(new Observable[]{locationServicesStateModel, bluetoothRadioStateModel}, bluetoothDeviceListStateBinder);
        bind(locationServicesStateModel, enableLocationServicesButtonStateBinder);
        bind(new Observable[]{bluetoothScanStateModel, deviceScanResultModel}, noVehiclesViewBinder);
    }

    private final ObservableListener noVehiclesViewBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // Examples: scanning true hides the message without reading results; not scanning with
            // 3 results hides it; not scanning with no data or an empty list shows it.
            if (bluetoothScanStateModel.getData() || (deviceScanResultModel.isDataAvailable() && deviceScanResultModel.getData().size() != 0))
                getPresenter().hideNoVehiclesFound();
            else
                getPresenter().showNoVehiclesFound();

        }
    };

    private final ObservableListener enableLocationServicesButtonStateBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {

            if (locationServicesStateModel.getData())
                getPresenter().hideEnableLocationServiceButton();
            else
                getPresenter().showEnableLocationServiceButton();
        }
    };

    private final ObservableListener bluetoothDeviceListStateBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {

            // Both flags must be true; for example, Bluetooth on with location off hides the list.
            if (locationServicesStateModel.getData() && bluetoothRadioStateModel.getData())
                getPresenter().showBluetoothDevicesList();
            else

                getPresenter().hideBluetoothDevicesList();

        }
    };

    private final ObservableListener enableBluetoothButtonStateBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (bluetoothRadioStateModel.getData())
                getPresenter().hideEnableBluetoothButton();
            else
                getPresenter().showEnableBluetoothButton();

        }
    };

    private final ObservableListener bluetoothScanViewStateBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (bluetoothScanStateModel.getData())
                getPresenter().showLoading();
            else {

                getPresenter().hideLoading();
            }
        }
    };

    private final ObservableListener nearbyBluetoothDeviceBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            getPresenter().setData((List) deviceScanResultModel.getData());
        }
    };

    @Override
    public void onDeviceSelected(CMBTModule device) {
        // Logged on every selection before the connectivity check, so it also counts attempts that
        // end in the no-internet notice.
        firebase.logEvent("vehicle_pairing_started",null);
        if (isNetworkOnline())
            getListener().onNearbyBluetoothDeviceSelected(device);
        else
            getPresenter().notifyNoInternetConnection();
    }


    private boolean isNetworkOnline() {
        boolean status = false;
        try {
            // Any exception here, including a null activity or service caught by requireNonNull,
            // is reported as offline.
            ConnectivityManager cm = (ConnectivityManager) Objects.requireNonNull(getActivity()).getSystemService(Context.CONNECTIVITY_SERVICE);
            Objects.requireNonNull(cm);
            // Checks network type 0 first and queries type 1 only if the first is absent or not
            // connected; either being connected gives true.
            NetworkInfo netInfo = cm.getNetworkInfo(0);
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                netInfo = cm.getNetworkInfo(1);
                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
                    status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return status;
    }

    @Override
    public void onRefreshRequested() {
        deviceScanResultModel.restartScan();
    }

    @Override
    public void enableBluetooth() {
        // A null adapter means the device has no Bluetooth, so the user is told instead.
        if (bluetoothManager.getAdapter() != null)
            bluetoothManager.getAdapter().enable();
        else
            getPresenter().notifyBluetoothNotAvailable();
    }

    @Override
    public void enableLocation() {
        // No result is awaited; the location button and device list react through
        // locationServicesStateModel's listeners instead.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        Objects.requireNonNull(getContext()).startActivity(intent);
    }

}
