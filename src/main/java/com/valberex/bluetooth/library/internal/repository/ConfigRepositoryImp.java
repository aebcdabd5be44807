/*
 * Supplies per-device configuration as a stream, choosing between a server download and the local
 * cache, and passes stored characteristic, setting, metadata and diagnostics lookups straight to
 * the data store. observeConfig keeps one BehaviorSubject per serial number in configForDevice and
 * feeds it from getBestConfigAvailable on the io scheduler. Downloaded configs are written back to
 * the cache before they reach the subject. needsRefresh picks between the two sources from the
 * stored device info and the age of the cached config. disconnect empties the subject map, so the
 * next observeConfig call for any serial starts over.
 */
package com.valberex.bluetooth.library.internal.repository;

import com.valberex.bluetooth.library.internal.dataAccess.CMBTConfigImp;
import com.valberex.bluetooth.library.internal.dataAccess.CMBTDiagnosticsImp;
import com.valberex.bluetooth.library.internal.dataAccess.ConfigApiAccess;
import com.valberex.bluetooth.library.internal.dataAccess.DataStoreAccess;
import com.valberex.bluetooth.library.internal.system.CMBTLogger;
import com.valberex.bluetooth.library.internal.system.CMInternalConstants;
import com.valberex.bluetooth.library.internal.system.ConfigRepository;
import com.valberex.bluetooth.library.internal.system.Injectable;
import com.valberex.bluetooth.library.internal.system.Util;
import com.valberex.bluetooth.library.internal.system.injection.AppComponent;
import com.valberex.bluetooth.library.internal.types.CMBTCharacteristicImp;
import com.valberex.bluetooth.library.internal.types.CMBTMetadataImp;
import com.valberex.bluetooth.library.internal.types.CMBTSettingImp;
import com.valberex.bluetooth.library.internal.types.DeviceInfo;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.HashMap;

import javax.inject.Inject;

public class ConfigRepositoryImp implements Injectable<AppComponent>, ConfigRepository {

    /**
     * Holds every config fetch started by observeConfig.
     */
    final private CompositeDisposable disposables = new CompositeDisposable();
    @Inject
    ConfigApiAccess configApiAccess;
    @Inject
    DataStoreAccess dataStoreAccess;
    @Inject
    CMBTLogger logger;
    /**
     * Keyed by serial number; a subject stays here, holding its last config or its terminal error,
     * until disconnect clears the map.
     */
    private final HashMap<String, BehaviorSubject<CMBTConfigImp>> configForDevice = new HashMap<>();

    @Override
    public void inject(AppComponent component) {
        component.inject(this);
    }

    @Override
    public Observable<CMBTConfigImp> observeConfig(DeviceInfo deviceInfo, String serialNumber) {
        // The first call for a serial creates and caches a subject and starts a fetch. A later
        // call with non-null deviceInfo starts another fetch into the same subject. A later call
        // with null deviceInfo only returns the existing subject.
        BehaviorSubject<CMBTConfigImp> configSubject = configForDevice.get(serialNumber);
        final Boolean triggerEvent = true;

        if (configSubject == null)
        {
            configSubject = BehaviorSubject.create();
            configForDevice.put(serialNumber, configSubject);
            final BehaviorSubject<CMBTConfigImp> finalConfigSubject = configSubject;
            disposables.add(
                    Observable.just(triggerEvent)
                            .flatMap(connectState -> getBestConfigAvailable(deviceInfo, serialNumber))
                            .observeOn(Schedulers.io())
                            .subscribeOn(Schedulers.io())
                            .subscribe(config -> finalConfigSubject.onNext(config), e -> finalConfigSubject.onError(e)));
        } else if (deviceInfo != null){
            final BehaviorSubject<CMBTConfigImp> finalConfigSubject = configSubject;
            disposables.add(
                    Observable.just(triggerEvent)
                            .flatMap(connectState -> getBestConfigAvailable(deviceInfo, serialNumber))
                            .observeOn(Schedulers.io())
                            .subscribeOn(Schedulers.io())
                            .subscribe(config -> finalConfigSubject.onNext(config), e -> finalConfigSubject.onError(e)));
        }
        // distinct drops any config equal to one this subscriber has already received, so a repeat
        // fetch that returns the same config emits nothing new.
        return configSubject.distinct();
    }

    @Override
    public Maybe<CMBTCharacteristicImp> getStoredCharacteristic(String serialNumber, String characteristic) {
        return dataStoreAccess.getCharacteristic(serialNumber, characteristic);
    }

    @Override
    public Maybe<CMBTSettingImp> getStoredSetting(String serialNumber, String settingName) {
        Maybe<CMBTSettingImp> storedSetting = dataStoreAccess.getSetting(serialNumber, settingName);
        return storedSetting;
    }

    @Override
    public Maybe<CMBTMetadataImp> getStoredMetadata(String serialNumber, String metadata) {
        return dataStoreAccess.getMetadata(serialNumber, metadata);
    }

    @Override
    public Maybe<CMBTDiagnosticsImp> getStoredDiagnostics(String serialNumber, String diagnosticsName) {
        return dataStoreAccess.getDiagnostics(serialNumber, diagnosticsName);
    }

    @Override
    public void invalidateConfig(String serialNumber) {
        logger.infoInternal("Invalidating Config");
        // Only the stored copy is affected; a subject already in configForDevice keeps its last
        // value.
        dataStoreAccess.invalidateConfig(serialNumber);
    }

    @Override
    public void setApiKey(String apiKey) {
        configApiAccess.setApiKey(apiKey);
    }

    @Override
    public void disconnect() {
        // Existing subscribers keep their subjects, but later observeConfig calls create new ones.
        configForDevice.clear();
    }

    private Observable<CMBTConfigImp> getBestConfigAvailable(DeviceInfo deviceInfo, String serialNumber) {
        Util.checkRunningOnMainThread();

        // The download path needs all three conditions. With null deviceInfo, or no internet, or a
        // fresh matching cache, the cached Maybe is used; an empty cache completes without
        // emitting.
        if(deviceInfo != null && needsRefresh(deviceInfo, serialNumber) && Util.haveInternet()){
            logger.infoExternal("Getting config from server");
            return downloadConfig(deviceInfo);
        }else {
            logger.infoExternal("Getting config from Store");
            return dataStoreAccess.getCachedConfig(serialNumber, deviceInfo).toObservable();
        }
    }

    private Observable<CMBTConfigImp> downloadConfig(final DeviceInfo deviceInfo){
        // doOnNext stores each config with the deviceInfo it was requested for, so needsRefresh
        // can later compare against it.
        return configApiAccess.downloadConfig(deviceInfo)
                .doOnNext(cmbtConfigImp -> dataStoreAccess.storeCachedConfig(cmbtConfigImp, deviceInfo));
    }

    private boolean needsRefresh(DeviceInfo deviceInfo, String serialNumber){
        // Compares object identity, not contents: any DeviceInfo instance other than the one the
        // store returns counts as different.
        boolean deviceInfoDifferent = !(dataStoreAccess.getStoredConfigDeviceInfo(serialNumber) == deviceInfo);
        long updated = Util.getNow() - dataStoreAccess.configLastUpdated(serialNumber);
        // Elapsed time is now minus last update, in whatever unit getNow and configLastUpdated
        // share; a refresh happens only when it is strictly greater than MAX_CONFIG_REFRESH.
        boolean tooOld = updated > CMInternalConstants.MAX_CONFIG_REFRESH;
        return deviceInfoDifferent || tooOld;
    }

}
