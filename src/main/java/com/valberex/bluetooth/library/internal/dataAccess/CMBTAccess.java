/*
 * Declares the GATT access layer: connecting to a module, watching for disconnects and gatt 133
 * failures, checking and refreshing services, and queueing reads, writes, notifications and
 * write-then-read exchanges. Characteristics are chosen by service type and UUID. Operations
 * return Rx observables or subjects that deliver response bytes, so callers subscribe for results
 * instead of blocking.
 */
package com.valberex.bluetooth.library.internal.dataAccess;

import com.valberex.bluetooth.library.CMBTModule;
import com.valberex.bluetooth.library.CMBTService;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.PublishSubject;

import java.util.UUID;

public interface CMBTAccess {

    /**
     * Selects which GATT service a characteristic UUID is looked up in.
     */
    enum ServiceType{
        SECURITY,   /*!< This is the security service */
        INFO,   /*!< This is the information service */
        METRICS   /*!< This is the metric service */
    }

    enum OperationType{
        READ,
        WRITE,
        NOTIFY,
        WRITE_READ
    }

    Observable<Boolean> connect(CMBTModule module);
    boolean isConnected();
    PublishSubject<CMBTService.CMBTServiceStatus> subscriberDisconnect();
    void disconnect();
    ObservableSource<Boolean> checkServicesAndCharacteristics();
    Observable<Boolean> refreshServices();
    ObservableSource<Boolean> servicesSet();
    int getBluetoothState();
    PublishSubject<Boolean> gatt133Disconnect();

    PublishSubject<byte[]> enqueueSingleOperation(ServiceType service, UUID characteristicUUID,
                                                  byte[] response, OperationType operation);

    ObservableSource<byte[]> enqueueSingleOperation(ServiceType service, UUID characteristicUUID,
                                                    byte[] response, OperationType operation, boolean b);

    /**
     * Takes separate service and UUID pairs for the write and the read, so the reply can come from
     * a different characteristic than the one written.
     */
    PublishSubject<byte[]> enqueueWriteRead(ServiceType writeService,
                                            UUID writeUuid, byte[] bytes, ServiceType readService,
                                            UUID readUUID, byte[] response);

    Observable<byte[]> enqueueRawWriteReadOperation(byte[] subscribeResponse);

    /**
     * Unlike the other enqueue methods, this one names its characteristic by a UUID string rather
     * than by a service type and UUID.
     */
    PublishSubject<byte[]> enqueueRawWriteOperation(String characteristicUuid, byte[] bytes);

    Observable<byte[]> subscribeCharacteristicChanged();
}
