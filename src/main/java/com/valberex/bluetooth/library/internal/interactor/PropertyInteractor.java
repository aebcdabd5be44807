/*
 * Serves property reads, property writes and device details by combining the config, property and
 * connect repositories. Each request merges a cached value from the config repository with live
 * values. The live values are fetched whenever the connect repository's connected subject is true
 * and are stored back as they arrive. A live read pairs a one-time device request with the
 * device's notifications for that property. Config lookups use the connect repository's current
 * device info at the moment each lookup is set up, and writes and raw register access go straight
 * to the property repository.
 */
package com.valberex.bluetooth.library.internal.interactor;

import com.valberex.bluetooth.library.CMBTCharacteristic;
import com.valberex.bluetooth.library.CMBTDiagnostic;
import com.valberex.bluetooth.library.CMBTMetadata;
import com.valberex.bluetooth.library.CMBTProperty;
import com.valberex.bluetooth.library.CMBTService;
import com.valberex.bluetooth.library.CMBTSetting;
import com.valberex.bluetooth.library.internal.dataAccess.CMBTConfigImp;
import com.valberex.bluetooth.library.internal.dataAccess.CMBTDiagnosticsImp;
import com.valberex.bluetooth.library.internal.repository.ConnectRepository;
import com.valberex.bluetooth.library.internal.repository.PropertyRepository;
import com.valberex.bluetooth.library.internal.system.CMBTLogger;
import com.valberex.bluetooth.library.internal.system.ConfigRepository;
import com.valberex.bluetooth.library.internal.system.Injectable;
import com.valberex.bluetooth.library.internal.system.Util;
import com.valberex.bluetooth.library.internal.system.injection.AppComponent;
import com.valberex.bluetooth.library.internal.types.CMBTCharacteristicImp;
import com.valberex.bluetooth.library.internal.types.CMBTMetadataImp;
import com.valberex.bluetooth.library.internal.types.CMBTSettingImp;
import com.valberex.bluetooth.library.internal.types.DeviceInfo;
import com.valberex.bluetooth.library.internal.types.PropertyImp;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import javax.inject.Inject;

public class PropertyInteractor implements Injectable<AppComponent> {

    @Inject
    PropertyRepository propertyRepository;
    @Inject
    ConfigRepository configRepository;
    @Inject
    ConnectRepository connectRepository;
    @Inject
    CMBTLogger logger;

    @Override
    public void inject(AppComponent appComponent) {
        appComponent.inject(this);
    }

    /**
     * Reads the subject's current value once, and that value is null if no device info has been
     * published yet.
     */
    private DeviceInfo deviceInfo() {
        return connectRepository.getDeviceInfo().getValue();
    }

    /**
     * Emits the characteristic list for each config the repository emits for this device and
     * serial; only this lookup is moved to the io scheduler.
     */
    public Observable<List<CMBTCharacteristicImp>> getCharacteristicsAvailable(String moduleSerial) {
        return configRepository.observeConfig(deviceInfo(), moduleSerial)
                .subscribeOn(Schedulers.io())
                .map(CMBTConfigImp::getCharacteristics);
    }

    public Observable<List<CMBTMetadataImp>> getMetaDataAvailable(String moduleSerial) {
        return configRepository.observeConfig(deviceInfo(), moduleSerial)
                .map(CMBTConfigImp::getMetadata);
    }

    public Observable<List<CMBTSettingImp>> getSettingsAvailable(String moduleSerial) {
        return configRepository.observeConfig(deviceInfo(), moduleSerial)
                .map(CMBTConfigImp::getSettings);
    }

    public Observable<List<CMBTDiagnosticsImp>> getDiagnosticsAvailable(String moduleSerial) {
        return configRepository.observeConfig(deviceInfo(), moduleSerial)
                .map(CMBTConfigImp::getDiagnostics);
    }

    /**
     * Merges live device values with the stored one, passing both on in whatever order they
     * arrive. Each live value, cast to CMBTCharacteristicImp, overwrites the cache through
     * storeCharacteristic.
     */
    public Observable<CMBTProperty> requestCharacteristic(final CMBTCharacteristic cmbtCharacteristic, String moduleSerial) {
        return Observable.merge(getPropertyWhenConnected(cmbtCharacteristic, moduleSerial, connectRepository.connected())
                        .doOnNext(cmbtProperty -> propertyRepository.storeCharacteristic((CMBTCharacteristicImp) cmbtProperty)),
                getStoredProperty(cmbtCharacteristic).toObservable()
        ).subscribeOn(Schedulers.io());
    }

    public Observable<CMBTProperty> requestMetadata(final CMBTMetadata CMBTMetadata, String moduleSerial) {
        return Observable.merge(getPropertyWhenConnected(CMBTMetadata, moduleSerial, connectRepository.connected())
                        .doOnNext(cmbtProperty -> propertyRepository.storeMetadata((CMBTMetadataImp) cmbtProperty)),
                getStoredProperty(CMBTMetadata).toObservable()
        ).subscribeOn(Schedulers.io());
    }


    /**
     * Same shape as requestCharacteristic, except that fresh and stale values are logged
     * separately, and each fresh value is logged before it is stored.
     */
    public Observable<CMBTProperty> requestSetting(final CMBTSetting cmbtProperty, String moduleSerial) {
        return Observable.merge(getPropertyWhenConnected(cmbtProperty, moduleSerial, connectRepository.connected())
                        .doOnNext(new Consumer<CMBTProperty>() {
                            @Override
                            public void accept(CMBTProperty p) throws Exception {
                                logger.infoInternal("BTESTB 701 sdk fresh : " + p.getName() + " : " + p.getLongValue());
                            }
                        })
                        .doOnNext(cmbtProperty2 -> propertyRepository.storeSetting((CMBTSettingImp) cmbtProperty2)),
                getStoredProperty(cmbtProperty).toObservable()
                        .doOnNext(new Consumer<CMBTProperty>() {
                            @Override
                            public void accept(CMBTProperty p) throws Exception {
                                logger.infoInternal("BTESTB 702 sdk stale : " + p.getName() + " : " + p.getLongValue());
                            }
                        })
        ).subscribeOn(Schedulers.io());
    }

    public Observable<CMBTProperty> requestDiagnostic(final CMBTDiagnostic cmbtDiagnostic, String moduleSerial) {
        return Observable.merge(getPropertyWhenConnected(cmbtDiagnostic, moduleSerial, connectRepository.connected())
                        .doOnNext(diagnostic -> propertyRepository.storeDiagnostic((CMBTDiagnosticsImp) diagnostic)),
                getStoredProperty(cmbtDiagnostic).toObservable()
        ).subscribeOn(Schedulers.io());
    }

    /**
     * Fails with CMBTErrorModuleNotConnected when the connected flag is false, without touching
     * the device.
     */
    public Observable<byte[]> updateProperty(final CMBTProperty property, final long newValue) {

        if (!connectRepository.connected().getValue()) {

            return Observable.error(new CMBTService.CMBTErrorModuleNotConnected());
        }

        return propertyRepository.updateProperty(property, newValue);
    }

    public void stopListening(String characteristicName) {

        propertyRepository.stopListening(characteristicName);
    }

    public void setCachingEnabled(boolean cachingEnabled) {

        propertyRepository.setCachingEnabled(cachingEnabled);
    }

    /**
     * Returns the repository's subject, through which the results of the raw write arrive.
     */
    public PublishSubject<byte[]> postRawToRegister(String characteristicUuid, byte[] bytes) {

        return propertyRepository.writeRaw(characteristicUuid, bytes);
    }

    public Observable<byte[]> rawRegisterNotifications(String registryId) {

        return propertyRepository.requestPropertyNotificationFromDevicesAndObserveRaw(registryId);
    }

    public Observable<byte[]> readRawBytes(byte[] registerAndBytes) {

        return propertyRepository.readRawBytes(registerAndBytes);
    }

    /**
     * The readability check runs at call time, so an unreadable property throws here before
     * anything is subscribed, not as a stream error.
     */
    private Observable<CMBTProperty> getPropertyWhenConnected(final CMBTProperty cmbtProperty, String moduleSerial, BehaviorSubject<Boolean> connected) {

        if (!Util.readable(cmbtProperty.getAccessType())) {
            throw new RuntimeException("Trying to read unreadable property : " + cmbtProperty);
        }

        // BehaviorSubject replays the current flag, so a subscriber joining while connected starts
        // a read at once. switchMap drops the in-flight read on every new flag: true starts a
        // fresh read, and false yields nothing until the next true.
        return connected.switchMap(isConnected -> {

            if (isConnected) {
                return requestPropertyFromDevice(cmbtProperty, moduleSerial)
                        .doOnNext(new Consumer<CMBTProperty>() {
                            @Override
                            public void accept(CMBTProperty p) throws Exception {
                                logger.infoInternal("BTESTB 600 sdk " + cmbtProperty.getName() + " : " + cmbtProperty.getLongValue());
                            }
                        })
                        .observeOn(Schedulers.io())
                        .subscribeOn(Schedulers.io());
            }

            return Observable.empty();
        });
    }

    /**
     * This getter and the five after it re-emit one device info field as a string on every device
     * info emission.
     */
    public Observable<String> getFirmwareType() {
        return connectRepository.getDeviceInfo().map(deviceInfo -> String.valueOf(deviceInfo.fmType));
    }

    public Observable<String> getBleVersion() {
        return connectRepository.getDeviceInfo().map(deviceInfo -> String.valueOf(deviceInfo.btleVersion));
    }

    public Observable<String> getStmVersion() {
        return connectRepository.getDeviceInfo().map(deviceInfo -> String.valueOf(deviceInfo.stmVersion));
    }

    public Observable<String> getVehicleType() {
        return connectRepository.getDeviceInfo().map(deviceInfo -> String.valueOf(deviceInfo.vehicleType));
    }

    public Observable<String> getExt1Version() {
        return connectRepository.getDeviceInfo().map(deviceInfo -> String.valueOf(deviceInfo.ext1Version));
    }

    public Observable<String> getExt2Version() {
        return connectRepository.getDeviceInfo().map(deviceInfo -> String.valueOf(deviceInfo.ext2Version));
    }

    /**
     * Looks up the cached value by name and module serial, taking the serial through a cast to
     * PropertyImp.
     */
    private Maybe<CMBTCharacteristicImp> getStoredProperty(CMBTCharacteristic cmbtCharacteristic) {
        return configRepository.getStoredCharacteristic(cmbtCharacteristic.getName(), ((PropertyImp) cmbtCharacteristic).getModuleSerial());
    }

    private Maybe<CMBTSettingImp> getStoredProperty(CMBTSetting cmbtProperty) {
        return configRepository.getStoredSetting(cmbtProperty.getName(), ((PropertyImp) cmbtProperty).getModuleSerial());
    }

    private Maybe<CMBTMetadataImp> getStoredProperty(CMBTMetadata cmbtMetadata) {
        return configRepository.getStoredMetadata(cmbtMetadata.getName(), ((PropertyImp) cmbtMetadata).getModuleSerial());
    }

    /**
     * Diagnostics take the serial through a cast to CMBTDiagnosticsImp instead of PropertyImp.
     */
    private Maybe<CMBTDiagnosticsImp> getStoredProperty(CMBTDiagnostic cmbtDiagnostic) {
        return configRepository.getStoredDiagnostics(cmbtDiagnostic.getName(), ((CMBTDiagnosticsImp) cmbtDiagnostic).getModuleSerial());
    }

    /**
     * For each config emitted, merges a one-shot read with the device's notification stream for
     * the property, so values from both pass out as they arrive.
     */
    private Observable<CMBTProperty> requestPropertyFromDevice(final CMBTProperty cmbtProperty, String moduleSerial) {
        return configRepository.observeConfig(deviceInfo(), moduleSerial)
                .flatMap(new Function<CMBTConfigImp, Observable<CMBTProperty>>() {
                    @Override
                    public Observable<CMBTProperty> apply(CMBTConfigImp cmbtConfigImp) throws Exception {
                        return Observable.merge(propertyRepository.requestPropertyFromDevice(cmbtProperty, cmbtConfigImp)
                                        .doOnNext(requested -> logger.infoInternal("BTESTB 501 sdk request from device " + cmbtProperty.getName() + " : " + cmbtProperty.getDoubleValue())),
                                propertyRepository.requestPropertyNotificationFromDevicesAndObserve(cmbtProperty)
                                        .doOnNext(notified -> logger.infoInternal("BTESTB 502 sdk notification from device " + cmbtProperty.getName() + " : " + cmbtProperty.getDoubleValue())));
                    }
                });
    }


    /**
     * Only the property repository is disconnected here; ConnectInteractor.disconnect handles the
     * connect repository.
     */
    public void disconnect() {
        propertyRepository.disconnect();
    }

}
