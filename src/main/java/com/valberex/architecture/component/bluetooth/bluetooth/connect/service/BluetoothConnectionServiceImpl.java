/*
 * Runs a bound Android service that finds a BLE device by chip id, connects to it, and executes
 * read, write and enable-notification requests one at a time. onBind resolves the chip id to an
 * address through the address map model, or else waits for scan results, then opens a GATT
 * connection. The GATT callbacks post their work to one Handler, so the connection flags, the
 * action queue and the current action are only changed on that handler's thread. A queued action
 * stays current until its matching callback calls handleBluetoothActionDone, which starts the next
 * one. Results and notifications go to the registered listeners, and connection state goes to the
 * shared models.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.connect.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.valberex.architecture.component.bluetooth.bluetooth.ValberexBluetoothDevice;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.action.BluetoothAction;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.action.BluetoothEnableNotificationAction;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.action.BluetoothReadAction;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.action.BluetoothWriteAction;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothAddressMapModel;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothConnectionStateModel;
import com.valberex.architecture.component.bluetooth.bluetooth.model.DeviceScanResultModel;
import com.valberex.architecture.component.bluetooth.security.domain.BluetoothInfo;
import com.valberex.architecture.component.bluetooth.security.model.ConnectedDeviceBluetoothInfoModel;
import com.valberex.architecture.component.shared.Utils;
import com.valberex.architecture.component.shared.observable.ObservableListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.SystemService;

@EService
public class BluetoothConnectionServiceImpl extends Service implements BluetoothConnectionService {
    /**
     * onBind reads this extra to get the chip id it connects to.
     */
    public static final String EXTRA_CHIP_ID = "com.valberex.architecture.component.bluetooth.bluetooth.connect.service.EXTRA_CHIP_ID";
    /**
     * Client Characteristic Configuration descriptor UUID; writing ENABLE_NOTIFICATION_VALUE to it
     * turns on notifications at the remote device.
     */
    private static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    public static final String TAG = "CoBlu";
    @Bean
    DeviceScanResultModel deviceScanResultModel;
    @Bean
    BluetoothConnectionStateModel bluetoothConnectionStateModel;
    @Bean
    ConnectedDeviceBluetoothInfoModel connectedDeviceBluetoothInfoModel;
    @Bean
    BluetoothAddressMapModel bluetoothAddressMapModel;
    @SystemService
    BluetoothManager bluetoothManager;
    /**
     * The Handler binds to the looper of the thread that constructs the service, which is the main
     * thread for an Android service.
     */
    private Handler handler = new Handler();
    /**
     * FIFO of pending actions. The head is the action in flight, and it leaves the list only when
     * handleBluetoothActionDone removes it.
     */
    private ArrayList<BluetoothAction> bluetoothActionQueue = new ArrayList<>();
    private ArrayList<BluetoothConnectionServiceListener> listeners = new ArrayList<>();
    private BluetoothGatt bluetoothGatt;
    /**
     * This is true from link-up until disconnect. It makes connectBluetoothDevice do nothing and
     * lets the bonding wait loop keep retrying.
     */
    private boolean connected;
    /**
     * Only onDestroy sets this, so only a disconnect after destruction stays silent toward
     * listeners.
     */
    private boolean userDisconnected;
    /**
     * While this is non-null, checkQueue starts nothing. That keeps exactly one GATT request
     * outstanding at a time.
     */
    private BluetoothAction currentBluetoothAction;
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            // Status 133 is the generic GATT error; drop the bond so the next attempt starts clean
            if (status == 133) {
                unpairDevice(gatt.getDevice());
            }
            // unpairDevice above runs on the callback's own thread, while the state changes below
            // are moved onto the handler thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        connected = true;
                        // Discovery starts 600 ms after link-up. If the device is mid-bonding at
                        // that moment, the check runs again 600 ms later while still connected.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_BONDING) {
                                    gatt.discoverServices();
                                } else if (connected) {
                                    handler.postDelayed(this, 600);
                                }
                            }
                        }, 600);
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // The queue is not cleared here. The action that was current stays at the
                        // head and runs again when checkQueue is next called with a GATT object.
                        bluetoothConnectionStateModel.setData(false);
                        connected = false;
                        currentBluetoothAction = null;
                        if (!userDisconnected) {
                            for (BluetoothConnectionServiceListener listener : listeners) {
                                listener.onConnectionLost();
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "onServicesDiscovered() " + status);
                    // On failure, or if the service is missing, nothing is published and the
                    // connection state model keeps its last value.
                    if (status == BluetoothGatt.GATT_SUCCESS && gattContainsRequiredServicesAndCharacteristics(gatt)) {
                        BluetoothInfo bluetoothInfo = new BluetoothInfo();
                        bluetoothInfo.setAddress(gatt.getDevice().getAddress());
                        bluetoothInfo.setName(gatt.getDevice().getName());
                        connectedDeviceBluetoothInfoModel.setData(bluetoothInfo);
                        bluetoothConnectionStateModel.setData(true);
                    }
                }
            });
        }

        // Only the presence of this one service is tested.
        private boolean gattContainsRequiredServicesAndCharacteristics(BluetoothGatt gatt) {
            return gatt.getService(UUID.fromString("00002554-1212-efde-1523-785feabcd123")) != null;
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "onCharacteristicRead() [" + characteristic.getUuid() + "]: " + Utils
                            .bytesToHex(characteristic.getValue()) + " status: " + status);
                    // Status 0 completes the action, as does any status other than an
                    // authentication or encryption failure. Those leave it current, so
                    // the queue stays blocked until the bond-state receiver runs it again.
                    if (status == 0) {
                        if (characteristic.getValue() != null) {
                            for (BluetoothConnectionServiceListener listener : listeners) {
                                // Listeners get the service UUID, the characteristic UUID as
                                // strings, and the raw bytes. A null value skips them, but the
                                // action still completes.
                                listener.onCharacteristicRead(characteristic.getService().getUuid().toString(), characteristic.getUuid().toString(),
                                        characteristic.getValue());
                            }
                        }
                        handleBluetoothActionDone();
                    } else if (status != BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION
                            && status != BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION) {
                        handleBluetoothActionDone();
                    }

                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "onCharacteristicWrite() [" + characteristic.getUuid() + "]: " + Utils
                            .bytesToHex(characteristic.getValue()));
                    if (characteristic.getValue() != null) {
                        for (BluetoothConnectionServiceListener listener : listeners) {
                            listener.onCharacteristicWritten(characteristic.getService().getUuid().toString(), characteristic.getUuid().toString(),
                                    characteristic.getValue());
                        }
                    }
                    // The write finishes the action whatever the status, so a failed write also
                    // moves the queue on.
                    handleBluetoothActionDone();
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
             handler.post(new Runnable() {
                 @Override
                 public void run() {
                     // Any descriptor write completes the current action regardless of status;
                     // only enable-notification actions issue descriptor writes here.
                     handleBluetoothActionDone();
                 }
             });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // Notifications pushed by the device are only forwarded to listeners and never touch
            // the action queue.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "onCharacteristicChanged() [" + characteristic.getUuid() + "]: " + Utils
                            .bytesToHex(characteristic.getValue()));
                    if (characteristic.getValue() != null) {
                        for (BluetoothConnectionServiceListener listener : listeners) {
                            listener.onCharacteristicChanged(characteristic.getService().getUuid().toString(),
                                    characteristic.getUuid().toString(), characteristic.getValue());
                        }
                    }
                }
            });
        }
    };
    private String chipId;
    /**
     * Attached while no stored address exists; it checks each scan update for a device whose chip
     * id equals the requested one.
     */
    private ObservableListener deviceScanResultModelListener = new ObservableListener() {
        @Override
        public void onDataChanged() {
            Log.i(TAG, "random device");
            if (!deviceScanResultModel.isDataAvailable()) {
                return;
            }
            for (ValberexBluetoothDevice device : deviceScanResultModel.getData()) {
                if (device.getChipId().equals(chipId)) {
                    Log.i(TAG, "Device found");
                    connectBluetoothDevice(device.getBluetoothDevice());
                    // The listener detaches after the first match so that later scan updates do
                    // not start a second connection.
                    deviceScanResultModel.removeDependency(this);
                    return;
                }
            }
        }
    };

    @Override
    public void addListener(BluetoothConnectionServiceListener listener) {
        // A listener already present (by equals) is not added twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        deviceScanResultModel.removeListener(deviceScanResultModelListener);
        bluetoothConnectionStateModel.setData(false);
        // This is set before disconnect, so a disconnect callback handled afterwards does not
        // report onConnectionLost.
        userDisconnected = true;
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    private void checkQueue() {
        // checkQueue is called only from addBluetoothActionToQueue and handleBluetoothActionDone.
        // Actions queued while bluetoothGatt is null wait for the next such call; for example, a
        // read added before connectGatt runs stays queued until another action is added.
        if (bluetoothGatt == null || currentBluetoothAction != null) {
            return;
        }

        // This peeks at the head without removing it; removal happens on completion.
        BluetoothAction action = (bluetoothActionQueue.size() > 0) ? bluetoothActionQueue.get(0) : null;

        if (action == null) {
            return;
        }
        currentBluetoothAction = action;
        handleAction(action);
    }

    private void handleAction(BluetoothAction bluetoothAction) {
        // An action of any other subclass matches no branch, so no GATT call is made and it stays
        // current, which blocks the queue.
        if (bluetoothAction instanceof BluetoothReadAction) {
            handleReadAction((BluetoothReadAction) bluetoothAction);
        } else if (bluetoothAction instanceof BluetoothWriteAction) {
            handleWriteAction((BluetoothWriteAction) bluetoothAction);
        } else if (bluetoothAction instanceof BluetoothEnableNotificationAction) {
            handleEnableNotificationAction((BluetoothEnableNotificationAction) bluetoothAction);
        }
    }

    private void handleReadAction(BluetoothReadAction action) {

        BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(action.getServiceUUID()));

        // A missing service or characteristic completes the action at once, and onActionDone still
        // fires, so one bad UUID does not stall the queue.
        if (service == null) {
            handleBluetoothActionDone();
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(action.getCharacteristicUUID()));

        if (characteristic == null) {
            handleBluetoothActionDone();
            return;
        }
        // Completion arrives later through onCharacteristicRead.
        bluetoothGatt.readCharacteristic(characteristic);
    }

    private void handleWriteAction(BluetoothWriteAction action) {

        BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(action.getServiceUUID()));
        if (service == null) {
            handleBluetoothActionDone();
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(
                action.getCharacteristicUUID()));
        if (characteristic == null) {
            handleBluetoothActionDone();
            return;
        }
        // The value is set on the shared characteristic object just before the write, so the
        // onCharacteristicWrite callback reports these bytes back.
        characteristic.setValue(action.getNewValue());
        bluetoothGatt.writeCharacteristic(characteristic);
    }

    private void handleEnableNotificationAction(BluetoothEnableNotificationAction action) {
        BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(action.getServiceUUID()));
        if (service == null) {
            handleBluetoothActionDone();
            return;
        }
        BluetoothGattCharacteristic characteristic = service
                .getCharacteristic(UUID.fromString(action.getCharacteristicUUID()));
        if (characteristic == null) {
            handleBluetoothActionDone();
            return;
        }
        setCharacteristicNotification(characteristic, true);
    }

    private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        // The enabled flag only affects local registration; the descriptor below is always written
        // with the enable value.
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
        // If the descriptor is missing, the action completes at once, but local notification
        // registration has already been set.
        if (descriptor == null) {
            handleBluetoothActionDone();
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        bluetoothGatt.writeDescriptor(descriptor);
    }

    private void connectToDevice(String chipId) {
        this.chipId = chipId;

        // The chip id maps to a stored address. With no entry, or no remote device for it, the
        // service falls back to waiting for scan results.
        if (bluetoothAddressMapModel.getData().get(chipId) == null || bluetoothManager
                .getAdapter()
                .getRemoteDevice(bluetoothAddressMapModel.getData().get(chipId)) == null) {
            startBluetoothScan();
        } else {
            connectBluetoothDevice(bluetoothManager
                    .getAdapter()
                    .getRemoteDevice(bluetoothAddressMapModel.getData().get(chipId)));
        }
    }

    private void connectBluetoothDevice(final BluetoothDevice device) {
        // A call while connected is ignored, so a scan match during a live link does not
        // reconnect.
        if (connected) {
            return;
        }
        // The previous GATT object is closed before a new one is opened, so only one client object
        // exists per service.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        // connectGatt runs 200 ms later. Until then bluetoothGatt is null and checkQueue returns
        // early. autoConnect=false asks for a direct connection attempt.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bluetoothGatt = device.connectGatt(BluetoothConnectionServiceImpl.this, false, gattCallback);
            }
        }, 200);
    }

    private void unpairDevice(BluetoothDevice device) {
        try {
            // removeBond is not part of the public BluetoothDevice API, so it is looked up by
            // reflection; any failure is swallowed and the bond is left as it was.
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception ignored) {
        }

    }

    @org.androidannotations.annotations.Receiver(actions = BluetoothDevice.ACTION_BOND_STATE_CHANGED)
    void actionBondStateChanged(
            @Receiver.Extra(value = BluetoothDevice.EXTRA_BOND_STATE) final int bondState,
            @Receiver.Extra(value = BluetoothDevice.EXTRA_DEVICE) final BluetoothDevice device,
            @Receiver.Extra(value = BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE) final int previousBondState) {
        Log.i(TAG, "onBondingStateChanged() " + Utils.getBluetoothBondStateString(previousBondState) + " --> " + Utils
                .getBluetoothBondStateString(bondState));
        // Only a transition into BOND_BONDED re-issues the current action; this resumes a read
        // left current after an authentication or encryption failure. With no current action, null
        // matches no branch in handleAction and nothing runs.
        if (bondState == BluetoothDevice.BOND_BONDED) {
            Log.i(TAG, "retryingAction");
            handleAction(currentBluetoothAction);
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        if (intent != null) {
            // Binding starts the connection. A new binder is returned on every call, and each one
            // points back at this service.
            connectToDevice(intent.getStringExtra(EXTRA_CHIP_ID));
        }
        return new BluetoothConnectServiceBinder();
    }

    @Override
    public void addEnableNotificationsAction(BluetoothEnableNotificationAction action) {
        addBluetoothActionToQueue(action);
    }

    @Override
    public void addReadAction(BluetoothReadAction action) {
        addBluetoothActionToQueue(action);
    }

    @Override
    public void addWriteAction(BluetoothWriteAction action) {
        addBluetoothActionToQueue(action);
    }

    private void addBluetoothActionToQueue(BluetoothAction action) {
        // Adding appends, then tries to start the head; if another action is in flight, this one
        // waits its turn.
        bluetoothActionQueue.add(action);

        checkQueue();
    }

    private void handleBluetoothActionDone() {
        // ArrayList.remove(Object) drops the first equal element, which is the head here, so the
        // same action object queued twice runs twice.
        bluetoothActionQueue.remove(currentBluetoothAction);
        if (currentBluetoothAction.getListener() != null) {
            currentBluetoothAction.getListener().onActionDone();
        }
        currentBluetoothAction = null;
        // Clearing currentBluetoothAction before checkQueue lets the next queued action start at
        // once, in the same handler turn.
        checkQueue();
    }

    private void startBluetoothScan() {
        Log.i(TAG, "BluetoothConnectionServiceImpl.startBluetoothScan() called with: ");
        // No scan is started here; the listener is attached to the scan result model and acts on
        // whatever results it publishes.
        deviceScanResultModel.addDependency(deviceScanResultModelListener);
    }

    /**
     * Clients cast the IBinder from onBind to this class to reach the service through its
     * BluetoothConnectionService interface.
     */
    public class BluetoothConnectServiceBinder extends Binder {
        public BluetoothConnectionService getService() {
            return BluetoothConnectionServiceImpl.this;
        }
    }

}
