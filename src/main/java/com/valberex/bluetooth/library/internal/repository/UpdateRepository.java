/*
 * Runs firmware update steps: downloading a file, driving the updater through its progress stream,
 * writing an update checksum before a second update path, and fetching update info from the config
 * API. Progress from updateFirmware is de-duplicated and ends once it reaches 100, with the final
 * 100 held back for 20 seconds. Fetched update info is republished on a BehaviorSubject so later
 * observers get the latest value.
 */
package com.valberex.bluetooth.library.internal.repository;

import android.content.Context;
import android.util.Pair;

import com.valberex.bluetooth.library.CMBTModule;
import com.valberex.bluetooth.library.internal.dataAccess.CMBTAccess;
import com.valberex.bluetooth.library.internal.dataAccess.ConfigApiAccess;
import com.valberex.bluetooth.library.internal.dataAccess.DfuUpdaterAccess;
import com.valberex.bluetooth.library.internal.dataAccess.UpdateFileAccess;
import com.valberex.bluetooth.library.internal.system.CMBTLogger;
import com.valberex.bluetooth.library.internal.system.Injectable;
import com.valberex.bluetooth.library.internal.system.Util;
import com.valberex.bluetooth.library.internal.system.injection.AppComponent;
import com.valberex.bluetooth.library.internal.types.DeviceInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.swagger.client.model.VehicleUpdateRequest;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class UpdateRepository implements Injectable<AppComponent> {

    @Inject
    Context context;
    @Inject
    CMBTAccess cmbtAccess;
    @Inject
    UpdateFileAccess downloader;
    @Inject
    DfuUpdaterAccess updater;
    @Inject
    CMBTLogger logger;
    @Inject
    ConfigApiAccess configApiAccess;

    /**
     * Holds the last update info from getUpdateInfo and replays it to each new subscriber of
     * observeUpdateInfo; it starts with no value.
     */
    BehaviorSubject<VehicleUpdateRequest> currentUpdateInfo = BehaviorSubject.create();

    @Override
    public void inject(AppComponent from) {
        from.inject(this);
    }

    /**
     * The download runs on the io scheduler and logs the Long half of each emitted pair.
     */
    public Observable<Pair<Long, File>> download(String url) {
        return downloader
                .download(url, context)
                .subscribeOn(Schedulers.io())
                .doOnNext((Pair<Long, File> pair) -> logger
                        .debugExternal("accept: download " + pair.first));
    }

    public ObservableSource<Integer> updateFirmware(
            CMBTModule moduleData, File firmwareFilePathFile) {
        // distinct drops any repeated progress value, and takeUntil passes 100 through before
        // completing, so any values after it are ignored.
        return updater
                .updateFirmware(moduleData, firmwareFilePathFile)
                .distinct()
                .takeUntil(integer -> integer == 100)
                .flatMap(new Function<Integer, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(Integer integer) throws Exception {
                        Observable<Integer> just = Observable.just(integer);
                        // Only the 100 emission is delayed. Because flatMap completes only after
                        // its inner sources do, the completion and the log below also come 20
                        // seconds after 100 arrives.
                        if (integer.intValue() == 100) {
                            just = just.delay(20, TimeUnit.SECONDS);
                        }
                        return just;
                    }
                })
                .doOnComplete(() -> logger.debugExternal("DFU step complete 300"));
    }

    public ObservableSource<Integer> updateStmExt1Ext2(CMBTModule moduleData, String checksum, File mFirmwareFile) {
        logger.debugExternal("updateStm");
        // Each connect emission waits 2 seconds and writes the checksum. Once the write emits, it
        // waits another second and then starts the firmware update, so a second connect emission
        // would run the sequence again.
        return cmbtAccess
                .connect(moduleData)
                .doOnNext(b -> logger.infoExternal("Connected, Writing STM Checksum"))
                .delay(2, TimeUnit.SECONDS)
                .flatMap(b -> setUpdateChecksum(checksum))
                .doOnNext(b -> logger.infoExternal("Checksum written, continuing update"))
                .delay(1, TimeUnit.SECONDS)
                .flatMap(b -> updateFirmware(moduleData, mFirmwareFile));
    }

    private ObservableSource<byte[]> setUpdateChecksum(String checksum) {
        logger.debugExternal("setStmChecksum");
        // The checksum hex string becomes the written bytes, sent as a WRITE to a fixed
        // characteristic in the METRICS service.
        return cmbtAccess.enqueueSingleOperation(CMBTAccess.ServiceType.METRICS,
                UUID.fromString("0000155f-1212-efde-1523-785feabcd123"), Util.hexStringToByteArray(checksum), CMBTAccess.OperationType.WRITE, true);
    }

    public Observable<VehicleUpdateRequest> getUpdateInfo(DeviceInfo info) {
        // Each result is pushed to currentUpdateInfo before it reaches the caller, and only while
        // the caller stays subscribed.
        return configApiAccess.getUpdateInfo(info)
                .doOnNext(new Consumer<VehicleUpdateRequest>() {
                    @Override
                    public void accept(VehicleUpdateRequest vehicleUpdateRequest) throws Exception {
                        currentUpdateInfo.onNext(vehicleUpdateRequest);
                    }
                });
    }

    public Observable<VehicleUpdateRequest> observeUpdateInfo () {
        return currentUpdateInfo;
    }

    public Observable<Boolean> gatt133Disconnect() {
        return updater.gatt133Disconnect();
    }
}
