/*
 * Contract for the Bluetooth connection layer: connecting and authenticating a module, reporting
 * device info and connection state, surfacing disconnect events and the Bluetooth adapter state,
 * and forcing a service refresh.
 */
package com.valberex.bluetooth.library.internal.repository;

import android.util.Pair;

import com.valberex.bluetooth.library.CMBTModule;
import com.valberex.bluetooth.library.CMBTService;
import com.valberex.bluetooth.library.internal.types.DeviceInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

public interface ConnectRepository {

    /**
     * Emits status and device info pairs, WAITING until version info is complete and then
     * HAVE_INFO.
     */
    Observable<Pair<ConnectRepositoryImp.DeviceInfoStatus,DeviceInfo>> connectAndAuthenticate(CMBTModule module);
    PublishSubject<CMBTService.CMBTServiceStatus> subscriberDisconnect();
    int getBluetoothState();
    PublishSubject<Boolean> gatt133Disconnect();
    BehaviorSubject<Boolean> connected();
    void disconnect();
    BehaviorSubject<DeviceInfo> getDeviceInfo();
    ObservableSource<Boolean> refreshServices();
}
