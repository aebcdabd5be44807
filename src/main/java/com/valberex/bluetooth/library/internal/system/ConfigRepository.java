/*
 * Declares how the library gets a module's config and its stored property values. The config comes
 * as an Observable keyed by device info and serial number. Each stored characteristic, setting,
 * metadata or diagnostic lookup is a Maybe keyed by serial number and a name, and it may complete
 * with no value.
 */
package com.valberex.bluetooth.library.internal.system;

import com.valberex.bluetooth.library.internal.dataAccess.CMBTConfigImp;
import com.valberex.bluetooth.library.internal.dataAccess.CMBTDiagnosticsImp;
import com.valberex.bluetooth.library.internal.types.CMBTCharacteristicImp;
import com.valberex.bluetooth.library.internal.types.CMBTMetadataImp;
import com.valberex.bluetooth.library.internal.types.CMBTSettingImp;
import com.valberex.bluetooth.library.internal.types.DeviceInfo;

import io.reactivex.Maybe;
import io.reactivex.Observable;

/**
 * The config of a module (from the server or the local store) and the stored property values.
 */
public interface ConfigRepository {
    Observable<CMBTConfigImp> observeConfig(DeviceInfo deviceInfo, String serialNumber);

    Maybe<CMBTCharacteristicImp> getStoredCharacteristic(String serialNumber, String characteristic);

    Maybe<CMBTSettingImp> getStoredSetting(String serialNumber, String settingName);

    Maybe<CMBTMetadataImp> getStoredMetadata(String serialNumber, String metadata);

    Maybe<CMBTDiagnosticsImp> getStoredDiagnostics(String serialNumber, String diagnosticsName);

    /**
     * Takes the serial number, the same key the stored-value lookups above use.
     */
    void invalidateConfig(String serialNumber);

    void setApiKey(String apiKey);

    void disconnect();
}
