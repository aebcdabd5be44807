/*
 * Bundles what one queued GATT operation needs: the target service, the characteristic UUID, the
 * bytes to send, the operation type and the subject that receives the result. All fields are
 * final, so an item does not change after it is enqueued.
 */
package com.valberex.bluetooth.library.internal.dataAccess;

import com.valberex.bluetooth.library.internal.system.Util;

import io.reactivex.subjects.PublishSubject;

import java.util.UUID;

/**
 * One GATT operation waiting in CMBTAccessImp's queue; its result goes to observable.
 */
class CMQueueItem {
    final CMBTAccess.ServiceType serviceType;
    final UUID uuid;
    final byte[] value;
    final PublishSubject<byte[]> observable;
    final CMBTAccess.OperationType type;

    CMQueueItem(CMBTAccess.ServiceType serviceType, UUID uuid, byte[] value, PublishSubject<byte[]> observable,
                CMBTAccess.OperationType type) {
        this.serviceType = serviceType;
        this.uuid = uuid;
        this.value = value;
        this.observable = observable;
        this.type = type;
    }

    @Override
    public String toString() {
        // Formats the item as type, service, UUID and value in hex for log lines.
        return type + " " + serviceType + " " + uuid + " [" + Util.bytesToHex(value) + "]";
    }
}
