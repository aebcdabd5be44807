/*
 * Keeps the latest raw bytes of each characteristic of one Bluetooth service, keyed by
 * characteristic UUID. When authentication holds and the characteristic-info list is non-empty, it
 * registers as a connection listener. After a delay it reads missing characteristics one at a
 * time, then enables notifications for the notifying ones. Read, change and write callbacks from
 * the connection service store incoming bytes, and reads and changes also record the UUID in
 * WritableCharacteristicUUIDModel. handleWriteRequest turns typed write requests into byte writes
 * built on the stored values, so a characteristic must have a stored value before it can be
 * written.
 */
package com.valberex.architecture.component.bluetooth.characteristics.model;

import android.util.Log;

import com.valberex.architecture.component.bluetooth.bluetooth.connect.BluetoothConnectionServiceHandler;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.BluetoothConnectionServiceHandlerImpl;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.action.BluetoothActionListener;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.action.BluetoothEnableNotificationAction;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.action.BluetoothReadAction;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.action.BluetoothWriteAction;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.service.BluetoothConnectionServiceListener;
import com.valberex.architecture.component.bluetooth.characteristics.domain.BluetoothCharacteristicInfo;
import com.valberex.architecture.component.bluetooth.characteristics.domain.CharacteristicWriteRequest;
import com.valberex.architecture.component.bluetooth.security.model.BluetoothAuthenticationStateModel;
import com.valberex.architecture.component.shared.DataUtils;
import com.valberex.architecture.component.shared.model.SmartModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class BluetoothUUIDValueModel extends SmartModel<HashMap<String, byte[]>> implements BluetoothConnectionServiceListener {

    /**
     * Only callbacks for this service are handled, and every read, write and notification action
     * this model queues targets it.
     */
    public static final String UUID_METRICS_SERVICE = "00001554-1212-efde-1523-785feabcd123";

    @Bean
    VehicleBluetoothCharacteristicInfoModel vehicleBluetoothCharacteristicInfoModel;

    @Bean
    BluetoothAuthenticationStateModel bluetoothAuthenticationStateModel;

    @Bean(BluetoothConnectionServiceHandlerImpl.class)
    BluetoothConnectionServiceHandler bluetoothConnectionServiceHandler;

    @Bean
    WritableCharacteristicUUIDModel writableCharacteristicUUIDModel;

    /**
     * Daemon timer (the true argument), so its thread does not keep the process alive; it runs the
     * first step of each read chain off the caller's thread.
     */
    private final Timer readTimer = new Timer(true);

    /**
     * Shallow copy: the map is new but the byte arrays inside it are shared with the original.
     */
    @Override
    protected HashMap<String, byte[]> clone(HashMap<String, byte[]> data) {
        return new HashMap<>(data);
    }

    @Override
    protected HashMap<String, byte[]> getInitialData() {
        return new HashMap<>();
    }

    @Override
    protected void createBindings() {
        // Registers the characteristic-info and authentication models as this model's bindings,
        // the two models onDataChanged consults.
        bind(this, vehicleBluetoothCharacteristicInfoModel,
                bluetoothAuthenticationStateModel);
    }

    @Override
    public void onDataChanged() {

        // All three conditions must hold to start reading: authenticated, info list available, and
        // at least one characteristic in it; otherwise cached values and the writable-UUID list
        // are dropped.
        if(bluetoothAuthenticationStateModel.getData() && vehicleBluetoothCharacteristicInfoModel.isDataAvailable() &&
                vehicleBluetoothCharacteristicInfoModel.getData().size() != 0) {
            bluetoothConnectionServiceHandler.getBluetoothConnectionService().addListener(this);
            // Start reading the characteristics after a short delay
            readTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    readNextBluetoothCharacteristic();
                }
            }, 500);
        }
        else {
            clear();
            writableCharacteristicUUIDModel.clear();
        }
    }

    /**
     * Reads are chained: it queues a read for the first characteristic without a stored value and
     * returns, and that action's completion listener calls this method again. For example, with
     * characteristics A, B and C where A is already stored, the first call queues B, the next
     * queues C, and the third finds all present and enables notifications. The chain advances
     * because onCharacteristicRead stores each value under its UUID, so the next pass finds it
     * present.
     */
    private void readNextBluetoothCharacteristic() {
        // Stops the chain once authentication is lost, so no further reads are queued.
        if (!bluetoothAuthenticationStateModel.getData()) {
            return;
        }

        for(BluetoothCharacteristicInfo uuidInfo : vehicleBluetoothCharacteristicInfoModel.getData()) {
            if(!isValueForCharacteristicAvailable(uuidInfo.getUuid())) {
                bluetoothConnectionServiceHandler.getBluetoothConnectionService()
                        .addReadAction(new BluetoothReadAction(UUID_METRICS_SERVICE, uuidInfo.getUuid(), new BluetoothActionListener() {
                            @Override
                            public void onActionDone() {
                                readNextBluetoothCharacteristic();
                            }
                        }));
                // Returning here keeps a single read from this chain in the queue at a time.
                return;
            }
        }
        // Reached only when every listed characteristic has a stored value.
        setNotificationsForCharacteristics();
    }

    private void setNotificationsForCharacteristics() {
        if (!bluetoothAuthenticationStateModel.getData()) {
            return;
        }

        for(BluetoothCharacteristicInfo uuidInfo : vehicleBluetoothCharacteristicInfoModel.getData()) {
            // Notifications are enabled only for characteristics flagged as notifying; the others
            // keep the value from their initial read until read or written again.
            if(uuidInfo.isNotifying()) {
                Log.i("HelloWorld", "Adding notification" + uuidInfo.getUuid());
                bluetoothConnectionServiceHandler.getBluetoothConnectionService().addEnableNotificationsAction(new BluetoothEnableNotificationAction(UUID_METRICS_SERVICE, uuidInfo.getUuid()));
            }
        }
    }

    private boolean isValueForCharacteristicAvailable(String uuid) {
        // False before the model has any data, even for a UUID in the info list.
        return (isDataAvailable() && getData().containsKey(uuid));
    }

    @Override
    public void onCharacteristicRead(String serviceUuid, String characteristicUuid, byte[] value) {
        if(!serviceUuid.equals(UUID_METRICS_SERVICE)) {
            return;
        }
        // Reads and notifications mark the UUID as writable; the written callback below stores the
        // value without adding it.
        addUUIDToWritableUUIDModel(characteristicUuid);
        handleMetricCharacteristicChanged(characteristicUuid, value);
    }

    @Override
    public void onCharacteristicChanged(String serviceUuid, String characteristicUuid, byte[] value) {
        if(!serviceUuid.equals(UUID_METRICS_SERVICE)) {
            return;
        }
        addUUIDToWritableUUIDModel(characteristicUuid);
        handleMetricCharacteristicChanged(characteristicUuid, value);
    }

    @Override
    public void onCharacteristicWritten(String serviceUuid, String characteristicUuid, byte[] value) {
        if(!serviceUuid.equals(UUID_METRICS_SERVICE)) {
            return;
        }
        handleMetricCharacteristicChanged(characteristicUuid, value);
    }

    private void handleMetricCharacteristicChanged(String uuid, byte[] value) {
        // Puts the new bytes into the current map and publishes it through setData; a repeated
        // UUID overwrites its older value.
        HashMap<String, byte[]> data = (HashMap<String, byte[]>) getData();
        data.put(uuid, value);
        setData(data);
    }

    @Override
    public void onConnectionLost() { }

    /**
     * Groups requests by characteristic UUID so that several requests aimed at one characteristic
     * are merged into a single write. Requests for UUIDs with no stored value are skipped, and an
     * empty list queues nothing.
     */
    public void handleWriteRequest(List<CharacteristicWriteRequest> requestList) {
        Map<String, byte[]> bluetoothActions = new HashMap<>();
        for(CharacteristicWriteRequest request : requestList) {
            if(!isValueForCharacteristicAvailable(request.getUuidInfo().getUuid())) {
                continue;
            }
            // The first request for a UUID starts from a clone of the stored bytes, so edits never
            // touch the cached value; later requests for the same UUID edit that same working
            // copy. For example, two requests on one UUID with different calculations both land in
            // one array and produce one write.
            if(bluetoothActions.get(request.getUuidInfo().getUuid()) == null) {
                bluetoothActions.put(request.getUuidInfo().getUuid(), getData().get(request.getUuidInfo().getUuid()).clone());
            }
            // Applies newValue to the working array for this UUID using the characteristic's
            // calculation.
            DataUtils.populateByteArrayWithNewValue(request.getNewValue(), bluetoothActions.get(request.getUuidInfo().getUuid()),
                    request.getUuidInfo().getCalculation());

        }

        // HashMap iteration order is unspecified, so writes for different UUIDs may be queued in
        // any order.
        for(Map.Entry<String, byte[]> entry : bluetoothActions.entrySet()) {
            // Each write action gets its own copy of the working array.
            byte[] data = new byte[(entry.getValue()).length];

            for(int i=0; i<data.length; i++) {
                data[i] = entry.getValue()[i];
            }
            bluetoothConnectionServiceHandler.getBluetoothConnectionService()
                    .addWriteAction(new BluetoothWriteAction(UUID_METRICS_SERVICE, entry.getKey(), data));
        }
    }

    /**
     * Checks before calling addUUID; addUUID repeats the same check, so duplicates are rejected
     * either way.
     */
    private void addUUIDToWritableUUIDModel(String uuid) {
        if(!writableCharacteristicUUIDModel.getData().contains(uuid)) {
            writableCharacteristicUUIDModel.addUUID(uuid);
        }
    }
}
