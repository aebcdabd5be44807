/*
 * Singleton model holding nearby BLE devices from a timed scan, sorted strongest signal first.
 * onDataChanged starts a scan only when the model is active, the radio and location services are
 * on and no scan is running; otherwise it stops any running scan. Each scan resets its RSSI
 * readings and stops itself after ten seconds. onLeScan keeps only advertisements with
 * manufacturer data under either ID and a name matching a resource regex. It keys each device by a
 * lowercase hex chip ID taken from that data and records chip ID to address in the shared address
 * map model.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.valberex.architecture.R;
import com.valberex.architecture.component.bluetooth.bluetooth.ValberexBluetoothDevice;
import com.valberex.architecture.component.bluetooth.bluetooth.scan.ScanRecord;
import com.valberex.architecture.component.location.model.LocationServicesStateModel;
import com.valberex.architecture.component.shared.Utils;
import com.valberex.architecture.component.shared.model.SmartModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

@EBean(scope = EBean.Scope.Singleton)
public class DeviceScanResultModel extends SmartModel<List<ValberexBluetoothDevice>> implements BluetoothAdapter.LeScanCallback {
    private static final int VALBEREX_MANUFACTURER_ID = 527;

    private static final int GENERIC_MANUFACTURER_ID = 0xFFFF;

    @Bean
    BluetoothAddressMapModel bluetoothAddressMapModel;

    @SystemService
    BluetoothManager bluetoothManager;

    @Bean
    LocationServicesStateModel locationServicesStateModel;

    @Bean
    BluetoothRadioStateModel bluetoothRadioStateModel;

    @Bean
    BluetoothScanStateModel bluetoothScanStateModel;

    @RootContext
    Context context;

    /**
     * Holds the latest RSSI per chip ID for the current scan. The comparator reads it, and
     * startScan clears it.
     */
    private HashMap<String, Integer> rssiMap = new HashMap<>();

    /**
     * Handler() attaches to the looper of the thread that constructs this bean, so the timed stop
     * runs there.
     */
    private Handler handler = new Handler();
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    @Override
    protected List<ValberexBluetoothDevice> getInitialData() {
        // Null means nothing has been found yet; addDevice creates the list on the first hit.
        return null;
    }

    @Override
    public void onDataChanged() {
        // Starting needs all four conditions. If any one fails while a scan runs, for example the
        // radio turns off mid-scan, the else branch stops it.
        if (isActive() && bluetoothRadioStateModel.getData() && !bluetoothScanStateModel.getData() && locationServicesStateModel.getData()) {
            startScan();
        } else if (bluetoothScanStateModel.getData()) {
            stopScan();
        }
    }

    private void stopScan() {
        // Drops the pending timeout, because this stop already ends the scan.
        handler.removeCallbacks(stopRunnable);

        bluetoothManager.getAdapter().stopLeScan(this);

        bluetoothScanStateModel.setData(false);
    }

    private void startScan() {
        // Resets the readings so that sorting reflects only this scan.
        rssiMap.clear();

        handler.removeCallbacks(stopRunnable);
        // The scan ends itself after 10 * 1000 ms, which is ten seconds. The removeCallbacks call
        // just above prevents an older timeout from cutting this scan short.
        handler.postDelayed(stopRunnable, 10 * 1000);

        clear();

        bluetoothScanStateModel.setData(true);
        bluetoothManager.getAdapter().startLeScan(this);
    }

    @Override
    protected void createBindings() {
        bind(this, bluetoothRadioStateModel, locationServicesStateModel);
    }

    @Override
    protected List<ValberexBluetoothDevice> clone(List<ValberexBluetoothDevice> data) {
        // Makes a shallow copy: a new list that holds the same device objects.
        return new ArrayList<>(data);
    }

    private String getChipIdFromBytes(byte[] chipIdBytes) {
        // Null bytes give a null chip ID. onLeScan only calls this after isSupportedDevice has
        // confirmed the data exists.
        return chipIdBytes == null ? null : Utils.bytesToHex(chipIdBytes).toLowerCase();
    }

    private byte[] getValberexManufacturerSpecificDataFromScanRecord(ScanRecord scanRecord) {
        // Data under the Valberex manufacturer ID takes precedence over the generic 0xFFFF ID.
        byte[] manufacturerSpecificData = scanRecord.getManufacturerSpecificData(VALBEREX_MANUFACTURER_ID);

        if (manufacturerSpecificData != null) {
            return manufacturerSpecificData;
        }

        // Fall back to the generic manufacturer ID.
        manufacturerSpecificData = scanRecord.getManufacturerSpecificData(GENERIC_MANUFACTURER_ID);

        if (manufacturerSpecificData != null) {
            return manufacturerSpecificData;
        }

        return null;
    }

    private boolean isSupportedDevice(ScanRecord scanRecord) {
        // A record counts as supported only when it exists and carries data under the Valberex or
        // the generic ID.
        return scanRecord != null && getValberexManufacturerSpecificDataFromScanRecord(scanRecord) != null;
    }

    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecordBytes) {
        ScanRecord scanRecord = ScanRecord.parseFromBytes(scanRecordBytes);

        if (!isSupportedDevice(scanRecord)) {
            return;
        }

        // This cannot be null here, since isSupportedDevice just found the same data.
        String chipId = getChipIdFromBytes(getValberexManufacturerSpecificDataFromScanRecord(scanRecord)).toLowerCase();

        // Name filtering runs after parsing, so the record is parsed even for devices that are
        // then rejected.
        if (shouldFilterDevice(device)) {
            return;
        }

        if (TextUtils.isEmpty(chipId)) {
            return;
        }

        // The RSSI is stored before the duplicate check, so a repeat advertisement re-sorts the
        // list using its newer strength.
        rssiMap.put(chipId, rssi);

        // Devices are deduplicated by address, not by chip ID; a repeat only triggers a re-sort.
        if (containsDeviceWithAddress(device.getAddress())) {
            setData(sortDevicesByRssi(getData()));

            return;
        }

        addDevice(new ValberexBluetoothDevice(device, chipId));

        // The map is rewritten only when the chip ID is new or its address has changed.
        if (!bluetoothAddressMapModel.getData().containsKey(chipId) || !bluetoothAddressMapModel.getData().get(chipId).equals(device.getAddress())) {
            HashMap<String, String> addressMap = (HashMap<String, String>) bluetoothAddressMapModel.getData();
            addressMap.put(chipId, device.getAddress());

            bluetoothAddressMapModel.setData(addressMap);
        }
    }

    private List<ValberexBluetoothDevice> sortDevicesByRssi(final List<ValberexBluetoothDevice> devices) {
        // Sorting is in place and descending: rhs is compared to lhs, so -40 comes before -70. A
        // device without a reading counts as 0 and ranks above any negative reading.
        Collections.sort(devices, new Comparator<ValberexBluetoothDevice>() {
            @Override
            public int compare(ValberexBluetoothDevice lhs, ValberexBluetoothDevice rhs) {
                Integer lhsRssi = 0;
                Integer rhsRssi = 0;

                if (rssiMap.containsKey(lhs.getChipId())) {
                    lhsRssi = rssiMap.get(lhs.getChipId());
                }

                if (rssiMap.containsKey(rhs.getChipId())) {
                    rhsRssi = rssiMap.get(rhs.getChipId());
                }

                return rhsRssi.compareTo(lhsRssi);
            }
        });

        return devices;
    }

    private boolean shouldFilterDevice(BluetoothDevice device) {
        // A null name is rejected. matches() requires the whole name to fit the regex, not just
        // part of it.
        return device.getName() == null || !device.getName().matches(getBluetoothNameFilter());
    }

    private String getBluetoothNameFilter() {
        return context.getString(R.string.bluetooth_device_name_regex);
    }

    private void addDevice(ValberexBluetoothDevice device) {
        List<ValberexBluetoothDevice> deviceList = getData();

        if (deviceList == null) {
            deviceList = new ArrayList<ValberexBluetoothDevice>();
        }

        deviceList.add(device);

        setData(sortDevicesByRssi(deviceList));
    }

    private boolean containsDeviceWithAddress(String address) {
        if (!isDataAvailable()) {
            return false;
        }

        for (ValberexBluetoothDevice device : getData()) {
            // TextUtils.equals tolerates null addresses on either side.
            if (TextUtils.equals(address, device.getBluetoothDevice().getAddress())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Forces a fresh ten-second scan whatever the current state. It does not check whether the
     * radio or location services are on.
     */
    public void restartScan() {
        stopScan();
        startScan();
    }
}
