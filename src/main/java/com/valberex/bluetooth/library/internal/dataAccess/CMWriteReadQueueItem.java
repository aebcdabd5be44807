package com.valberex.bluetooth.library.internal.dataAccess;

import io.reactivex.subjects.PublishSubject;

import java.util.UUID;

/**
 * A write that is followed at once by the read in next, with no other operation between them.
 */
class CMWriteReadQueueItem extends CMQueueItem {
    final CMQueueItem next;

    CMWriteReadQueueItem(CMBTAccess.ServiceType serviceType, UUID uuid, byte[] value, PublishSubject<byte[]> observable,
                         CMQueueItem next) {
        super(serviceType, uuid, value, observable, CMBTAccess.OperationType.WRITE_READ);
        this.next = next;
    }
}
