/*
 * Declares the property calls a connected module takes. Reads and writes answer through
 * Observables, and notification streams are picked by property or by raw registry id. It also
 * stores characteristic, metadata, setting and diagnostic values and offers raw byte access. The
 * component hands out one implementation per component, so every interactor that asks for it
 * shares it.
 */
package com.valberex.bluetooth.library.internal.repository;

import com.valberex.bluetooth.library.CMBTProperty;
import com.valberex.bluetooth.library.internal.dataAccess.CMBTConfigImp;
import com.valberex.bluetooth.library.internal.dataAccess.CMBTDiagnosticsImp;
import com.valberex.bluetooth.library.internal.types.CMBTCharacteristicImp;
import com.valberex.bluetooth.library.internal.types.CMBTMetadataImp;
import com.valberex.bluetooth.library.internal.types.CMBTSettingImp;
import com.valberex.bluetooth.library.internal.types.PropertyImp;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Reads, writes and observes property registers of the connected module.
 */
public interface PropertyRepository {
    void stopListening(String uniquePropertyId);

    Observable<CMBTProperty> requestPropertyFromDevice(CMBTProperty property, CMBTConfigImp config);

    Observable<byte[]> updateProperty(CMBTProperty property, long value);

    void storeCharacteristic(CMBTCharacteristicImp characteristic);

    void storeMetadata(CMBTMetadataImp metadata);

    void storeSetting(CMBTSettingImp setting);

    void storeDiagnostic(CMBTDiagnosticsImp diagnostic);

    void disconnect();

    Observable<PropertyImp> requestPropertyNotificationFromDevicesAndObserve(CMBTProperty property);

    Observable<byte[]> requestPropertyNotificationFromDevicesAndObserveRaw(String registryId);

    void setCachingEnabled(boolean enabled);

    void setupSubscriptions(CMBTConfigImp config);

    /**
     * Unlike the other calls, the raw write returns a PublishSubject, a stream that its holder can
     * also push values into.
     */
    PublishSubject<byte[]> writeRaw(String characteristicUuid, byte[] bytes);

    Observable<byte[]> readRawBytes(byte[] bytes);
}
