/*
 * Drives a device firmware update as one RxJava progress stream and publishes texts that describe
 * the step in progress. startDeviceUpdate takes the first update info found for the connected
 * device and turns its update order into a list of steps with prepareUpdateSteps. Each step
 * downloads a file through buildUpdateStep and then writes it to the device, and the steps run one
 * after another. The subjects currentUpdateStep and nextInfoSize, together with numberOfSteps,
 * carry the step position and download size from that stream to getUpdateInfoStrings and the
 * progress calculation. inject must run first, because the logger and every repository are
 * injected fields.
 */
package com.valberex.bluetooth.library.internal.interactor;

import com.valberex.bluetooth.library.CMBTModule;
import com.valberex.bluetooth.library.CMBTService;
import com.valberex.bluetooth.library.internal.repository.ConnectRepository;
import com.valberex.bluetooth.library.internal.repository.UpdateRepository;
import com.valberex.bluetooth.library.internal.system.CMBTLogger;
import com.valberex.bluetooth.library.internal.system.ConfigRepository;
import com.valberex.bluetooth.library.internal.system.Injectable;
import com.valberex.bluetooth.library.internal.system.injection.AppComponent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.swagger.client.model.VehicleUpdateRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class UpdateInteractor implements Injectable<AppComponent> {

    @Inject
    CMBTLogger logger;
    @Inject
    UpdateRepository updateRepository;
    @Inject
    ConnectRepository connectRepository;
    @Inject
    ConfigRepository configRepository;

    /**
     * Holds the size text of the most recent download, as "<n> bytes". Its "" start value means it
     * never holds back combineLatest in getUpdateInfoStrings.
     */
    BehaviorSubject<String> nextInfoSize = BehaviorSubject.createDefault("");
    BehaviorSubject<String> updateName = BehaviorSubject.createDefault("Update");

    /**
     * Holds the number of steps in the running update, set when the step list arrives and read by
     * the last-step check and the progress info; it is 0 until then.
     */
    private int numberOfSteps = 0;
    /**
     * Counts finished steps, starting at 0. getUpdateInfoStrings maps it to a position in the
     * update order for getNextName and getNextUrl.
     */
    private BehaviorSubject<Integer> currentUpdateStep = BehaviorSubject.createDefault(0);

    /**
     * Cleared when prepareUpdateSteps stops at an EXT1 or EXT2 item, read through
     * shouldContinueUpdating, and set again only by resetsShouldContinueUpdating.
     */
    private boolean shouldContinueUpdating = true;

    @Override
    public void inject(AppComponent component) {
        // Fills the @Inject fields, which most other methods read, so this call has to come before
        // them.
        component.inject(this);
    }

    public void updateInProgress() {
    }

    /**
     * Returns overall progress for an update of the given device. The device check throws at call
     * time, before any subscription, while every later failure arrives through the stream.
     */
    public Observable<Integer> startDeviceUpdate(CMBTModule device, boolean errorIfNoUpdate) {
        logger.debugExternal("Getting Update Info " + device);

        if (device == null || device.getAddress() == null) {

            RuntimeException e = new RuntimeException("Trying to startDeviceUpdate with null device " + (device == null ? null : device.getAddress()));
            e.printStackTrace();
            throw e;
        }



        // Uses only the first update info. With no update order it either fails with
        // CMBTErrorNoUpdateAvailable or, when errorIfNoUpdate is false, never emits or completes,
        // so the subscriber just waits.
        Observable<List<Observable<Integer>>> integerStream =
                        getUpdateInfo()
                                .take(1)
                                .flatMap(vehicleUpdateRequest -> {
                                    if (hasUpdate(vehicleUpdateRequest))
                                        return Observable.just(vehicleUpdateRequest);
                                    if (errorIfNoUpdate)
                                        return Observable.error(new CMBTService.CMBTErrorNoUpdateAvailable());

                                    logger.debugExternal("No updates available after reconnect");
                                    return Observable.never();
                                })
                                .map(vehicleUpdateRequest -> prepareUpdateSteps(vehicleUpdateRequest, device));

        Observable<Integer> integerObservable = integerStream
                .doOnNext(observables -> {
                    logger.debugExternal("DFU UPDATE REQUEST count = " + observables.size());
                    // Resets the step counter before any step runs, so a repeated update starts at
                    // 0 and getUpdateInfoStrings shows the first item again.
                    currentUpdateStep.onNext(0);
                    numberOfSteps = observables.size();
                })
                .concatMapIterable(objects -> objects)
                .concatMap(
                        integer -> integer.doOnComplete(
                                () -> currentUpdateStep.onNext(currentUpdateStep.getValue() + 1)
                        )
                )
                .doOnComplete(() -> logger.infoInternal("DevUpdate", "DFU Step complete 100"))
                .switchMap(integer -> {
                    // Every 100 value, from any step, drops the cached config for the device's
                    // serial.
                    if (integer == 100) configRepository.invalidateConfig(device.getSerial());
                    // A 100 from any step but the last becomes twenty -1 values three seconds
                    // apart, about a minute, and switchMap drops the rest of that wait as soon as
                    // the next step emits. With 3 steps, the counter still holds the step index
                    // when its 100 passes, so only the third step (lastStep(2, 3)) lets 100
                    // through.
                    if (integer == 100 && !(integer == 100 && lastStep(currentUpdateStep.getValue(), numberOfSteps))) {
                        return Observable.interval(3, TimeUnit.SECONDS).take(20).map(aLong -> -1);
                    }
                    return Observable.just(integer);

                })
                .map(integer -> new ProgressCalcHelper.UpdateProgressInfo(numberOfSteps, currentUpdateStep.getValue(), integer))
                .flatMap(ProgressCalcHelper.calcProgress(logger))
                .doOnNext(integer -> logger.debugExternal("DFU Overall progress " + String.valueOf(integer)))
                .doOnComplete(() -> logger.debugExternal("DFU Overall Complete"));

        return integerObservable;
    }

    public Observable<Boolean> getUpdateAvailable() {
        // Unlike startDeviceUpdate, this is not limited to one value: it emits a flag for each
        // update info that getUpdateInfo yields.
        return getUpdateInfo().map(vehicleUpdateRequest -> hasUpdate(vehicleUpdateRequest));
    }


    @Deprecated
    private Observable<VehicleUpdateRequest> getUpdateInfo() {
        // Looks up update info for each device info that the connect repository emits.
        return connectRepository
                .getDeviceInfo()
                .flatMap(deviceInfo -> updateRepository.getUpdateInfo(deviceInfo));
    }

    private Observable<VehicleUpdateRequest> ObserveUpdateInfo() {
        return updateRepository
                .observeUpdateInfo()
                               .doOnNext(new Consumer<VehicleUpdateRequest>() {
                                   @Override
                                   public void accept(VehicleUpdateRequest vehicleUpdateRequest) throws Exception {
                                       logger.debugInternal("ObserveUpdateInfo emitted : " + vehicleUpdateRequest);
                                   }
                               });
    }

    private Boolean hasUpdate(VehicleUpdateRequest vehicleUpdateRequest) {
        // True only for a non-null, non-empty update order. URLs are not checked here, so a true
        // result can still lead to zero steps and an update that simply completes.
        return vehicleUpdateRequest.getUpdateOrder() != null && !vehicleUpdateRequest.getUpdateOrder().isEmpty();
    }

    /**
     * Builds one step per update-order item whose URL is set, keeping the order and skipping items
     * without a URL and unknown names. For example, order BLE, STM, EXT1, EXT2 with all URLs set
     * gives three steps (BLE, STM, EXT1) and clears shouldContinueUpdating.
     */
    private List<Observable<Integer>> prepareUpdateSteps(VehicleUpdateRequest vehicleUpdateRequest, CMBTModule device) {

        if (device == null || device.getAddress() == null) {

            RuntimeException e = new RuntimeException("Trying to prepareUpdateSteps with null device " + (device == null ? null : device.getAddress()));
            e.printStackTrace();
            throw e;
        }

        List<Observable<Integer>> updateProcedures = new ArrayList<>();

        for (String updateItem : vehicleUpdateRequest.getUpdateOrder()) {

            // BLE and NRFBL steps pass only the file to updateFirmware; STM, EXT1 and EXT2 go
            // through updateStmExt1Ext2 together with a checksum string.
            if (updateItem.equals("BLE") && (vehicleUpdateRequest.getBleUpdateUrl() != null)) {
                Observable<Integer> update = this.buildUpdateStep(vehicleUpdateRequest.getBleUpdateUrl(),
                        file -> updateRepository.updateFirmware(device, file));

                updateProcedures.add(update);
            } else if (updateItem.equals("NRFBL") && (vehicleUpdateRequest.getNrfBlUpdateUrl() != null)) {
                Observable<Integer> update = this.buildUpdateStep(vehicleUpdateRequest.getNrfBlUpdateUrl(),
                        file -> updateRepository.updateFirmware(device, file));

                updateProcedures.add(update);
            } else if ((updateItem.equals("STM") && (vehicleUpdateRequest.getStmUpdateUrl() != null)) ||
                    (updateItem.equals("EXT1") && (vehicleUpdateRequest.getExt1UpdateUrl() != null)) ||
                    (updateItem.equals("EXT2") && (vehicleUpdateRequest.getExt2UpdateUrl() != null))) {
                Observable<Integer> update = this.buildUpdateStep(getUrl(vehicleUpdateRequest, updateItem),
                        file -> updateRepository.updateStmExt1Ext2(device, getCheckSum(vehicleUpdateRequest, updateItem), file));

                updateProcedures.add(update);

                if (updateItem.equals("EXT1") || updateItem.equals("EXT2")) {
                    // an EXT1 or EXT2 step ends this round of update steps
                    shouldContinueUpdating = false;
                    break;
                }
            }

        }

        return updateProcedures;
    }

    /**
     * Reached only for STM, EXT1 or EXT2 items whose URL is non-null; any other name throws.
     */
    private String getUrl(VehicleUpdateRequest vehicleUpdateRequest, String updateItem) {

        String url;

        switch (updateItem) {
            case "STM": {
                url = vehicleUpdateRequest.getStmUpdateUrl();
                break;
            }
            case "EXT1": {
                url = "" + vehicleUpdateRequest.getExt1UpdateUrl();
                break;
            }
            case "EXT2": {
                url = "" + vehicleUpdateRequest.getExt2UpdateUrl();
                break;
            }
            default:
                throw new RuntimeException("getUrl type not implemented : " + updateItem);
        }
        return url;
    }

    /**
     * Wraps the item's checksum between a fixed prefix and suffix chosen by item name. EXT1 and
     * EXT2 share the prefix and differ only in the suffix.
     */
    private String getCheckSum(VehicleUpdateRequest vehicleUpdateRequest, String updateItem) {

        String stringBuilder;

        switch (updateItem) {
            case "STM": {
                stringBuilder = new StringBuilder()
                        .append("F0CC01")
                        .append(vehicleUpdateRequest.getStmChecksum())
                        .append("000000")
                        .toString();
                break;
            }
            case "EXT1": {
                stringBuilder = new StringBuilder()
                        .append("F0CC80")
                        .append(vehicleUpdateRequest.getExt1Checksum())
                        .append("010000")
                        .toString();
                break;
            }
            case "EXT2": {
                stringBuilder = new StringBuilder()
                        .append("F0CC80")
                        .append(vehicleUpdateRequest.getExt2Checksum())
                        .append("020000")
                        .toString();
                break;
            }
            default:
                throw new RuntimeException("getCheckSum type not implemented : " + updateItem);
        }
        return stringBuilder;
    }

    /**
     * Downloads url, publishes its size to nextInfoSize, then hands the file to step. Each
     * download pair carries the size first and the file second, and subscribeOn moves the download
     * subscription to the io scheduler.
     */
    private Observable<Integer> buildUpdateStep(String url, Function<File, ObservableSource<Integer>> step) {
        return updateRepository
                .download(url)
                .doOnNext(fileLongPair -> this.nextInfoSize.onNext(sizeToString(fileLongPair.first)))
                .subscribeOn(Schedulers.io())
                .map(fileLongPair -> fileLongPair.second)
                .doOnNext(file -> logger.debugExternal(
                        "DFU Step download complete : "+ url
                        )
                )

                .flatMap(step);
    }

    /**
     * For example, 2048 becomes "2048 bytes".
     */
    private String sizeToString(Long aLong) {
        return (aLong + " bytes");
    }

    /**
     * Emits {item name, file name from its URL, size text} whenever the update info, the step
     * counter or the size changes. The counter is a number of finished steps, which orderIndex
     * turns into a position in the order.
     */
    public Observable<String[]> getUpdateInfoStrings() {
        return Observable.combineLatest(
                ObserveUpdateInfo(),
                currentUpdateStep,
                nextInfoSize,
                (vehicleUpdateRequest, integer, nextFileSize) -> {
                    int orderPosition = orderIndex(vehicleUpdateRequest, integer);
                    String[] updateInfoStrings = {
                            getNextName(vehicleUpdateRequest, orderPosition),
                            justFileName(getNextUrl(vehicleUpdateRequest, orderPosition)),
                            nextFileSize
                    };
                    logger.debugInternal("getUpdateInfoStrings : "+  String.valueOf(integer) + " : " +
                            updateInfoStrings[0] + "|" +
                            updateInfoStrings[1] + "|" +
                            updateInfoStrings[2]
                    );
                    return updateInfoStrings;
                }
        );
    }

    /**
     * Maps a count of finished steps to the position of the next item that prepareUpdateSteps
     * would turn into a step, and returns order.size() when none is left. The decrement sits after
     * the null-URL check, so skipped items use up no count. Example: order BLE, STM, EXT1 with no
     * BLE URL and executedSteps 1: BLE is skipped, STM takes the count to 0, and position 2 is
     * returned.
     */
    private int orderIndex(VehicleUpdateRequest vehicleUpdateRequest, int executedSteps) {
        List<String> order = vehicleUpdateRequest.getUpdateOrder();
        if (order == null) {
            return executedSteps;
        }
        for (int i = 0; i < order.size(); i++) {
            switch (order.get(i)) {
                case "BLE":
                case "NRFBL":
                case "STM":
                case "EXT1":
                case "EXT2":
                    if (getNextUrl(vehicleUpdateRequest, i) != null && executedSteps-- == 0) {
                        return i;
                    }
            }
        }
        return order.size();
    }

    /**
     * Keeps the part after the last "/" and before the first "?", so "fw/v2/app.bin?key=1" gives
     * "app.bin"; null gives "".
     */
    private String justFileName(String url) {
        if (url == null) {
            return "";
        }
        String[] split = url.split("/");
        String[] split1 = split[split.length -1].split("\\?");

        return (split1[0] != null)
                ? split1[0]
                : "";
    }

    /**
     * Returns "" for a null order or a position at or past its end, which is what orderIndex
     * yields once all steps are done.
     */
    private String getNextName(VehicleUpdateRequest vehicleUpdateRequest, Integer updateStep) {
        if (vehicleUpdateRequest.getUpdateOrder() != null && updateStep < vehicleUpdateRequest.getUpdateOrder().size()) {
            String updateType = vehicleUpdateRequest.getUpdateOrder().get(updateStep);

            logger.debugInternal("getNextName returning value for position : " + updateStep + " > " + updateType);
            return updateType;
        }
        return "";
    }

    /**
     * Returns "" for a missing order, an out-of-range position or an unknown name. A known name
     * with no URL set returns null, which orderIndex uses to skip that item.
     */
    private String getNextUrl(VehicleUpdateRequest vehicleUpdateRequest, int updateStep) {
        if (vehicleUpdateRequest.getUpdateOrder() == null ||
                vehicleUpdateRequest.getUpdateOrder().isEmpty() ||
                updateStep >= vehicleUpdateRequest.getUpdateOrder().size()) {
            return "";
        }
        String updateType = vehicleUpdateRequest.getUpdateOrder().get(updateStep);

        switch (updateType) {
            case "BLE":
                return vehicleUpdateRequest.getBleUpdateUrl();
            case "STM":
                return vehicleUpdateRequest.getStmUpdateUrl();
            case "EXT1":
                return vehicleUpdateRequest.getExt1UpdateUrl();
            case "EXT2":
                return vehicleUpdateRequest.getExt2UpdateUrl();
            case "NRFBL":
                return vehicleUpdateRequest.getNrfBlUpdateUrl();
            default:
                return "";
        }
    }

    public boolean shouldContinueUpdating() {
        return shouldContinueUpdating;
    }

    /**
     * prepareUpdateSteps only ever clears the flag, so this is the one place that sets it back to
     * true.
     */
    public void resetsShouldContinueUpdating() {
        this.shouldContinueUpdating = true;
    }

    public Observable<Boolean> gatt133Disconnect() {
        return updateRepository.gatt133Disconnect();
    }

    /**
     * True when currentStep is the index of the final step, for example 2 of 3.
     */
    private boolean lastStep(int currentStep, int numberOfSteps) {
        return ((currentStep + 1) == numberOfSteps);
    }
}
