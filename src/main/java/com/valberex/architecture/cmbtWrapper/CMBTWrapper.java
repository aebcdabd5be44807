/*
 * Connects the app to one vehicle module through a Bluetooth library and mirrors what the module
 * reports into app models and Rx streams. connect() subscribes to status changes and pushes each
 * new one into connectedState before acting on it. That subject gates every property read:
 * characteristics, settings, metadata and diagnostics are fetched only after a CONNECTED status,
 * so readers may subscribe early. A connection lost without an update in progress disposes all
 * subscriptions, clears metric values and retries after a delay. The firmware update path uses two
 * timers to decide whether the update finished or the reconnect failed. The access, repository and
 * model fields are not set by the constructor, so they must be assigned before afterInject or any
 * other method runs.
 */
package com.valberex.architecture.cmbtWrapper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.valberex.architecture.Utils;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleMetadataValueModel;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleSettingsValueModel;
import com.valberex.architecture.component.bluetooth.dataparser.model.WritableBluetoothCharacteristicModel;
import com.valberex.architecture.component.menu.fragment.AfterUpdateWaitModel;
import com.valberex.architecture.component.user.repository.domain.UserVehicle;
import com.valberex.architecture.component.user.repository.model.UserModel;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel;
import com.valberex.architecture.component.vehicle.fragment.ReconnectNotificationHelper;
import com.valberex.architecture.component.vehicle.model.VehicleUpdateInfoModel;
import com.valberex.architecture.standinModels.BluetoothAuthenticationStateModel;
import com.valberex.architecture.standinModels.BluetoothConnectionFailedStateModel;
import com.valberex.architecture.standinModels.Characteristic;
import com.valberex.architecture.standinModels.Metadata;
import com.valberex.architecture.component.shared.Metric;
import com.valberex.architecture.standinModels.StandinUtils;
import com.valberex.architecture.component.bluetooth.dataparser.domain.State;
import com.valberex.architecture.standinModels.Unit;
import com.valberex.architecture.component.bluetooth.data.VehicleDataModel;
import com.valberex.architecture.standinModels.VehicleSetting;
import com.valberex.architecture.standinModels.VehicleSettingsGroup;
import com.valberex.bluetooth.library.CMBTCharacteristic;
import com.valberex.bluetooth.library.CMBTDiagnostic;
import com.valberex.bluetooth.library.CMBTDiscoveryListener;
import com.valberex.bluetooth.library.CMBTError;
import com.valberex.bluetooth.library.CMBTFirmwareAvailableStatus;
import com.valberex.bluetooth.library.CMBTListenerWithError;
import com.valberex.bluetooth.library.CMBTMetadata;
import com.valberex.bluetooth.library.CMBTModule;
import com.valberex.bluetooth.library.CMBTProperty;
import com.valberex.bluetooth.library.CMBTPropertyState;
import com.valberex.bluetooth.library.CMBTService;
import com.valberex.bluetooth.library.CMBTSetting;
import com.valberex.bluetooth.library.internal.types.CMBTModuleImp;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static com.valberex.architecture.cmbtWrapper.WrappedCallUtility.callAndWrapListener;
import static com.valberex.architecture.cmbtWrapper.WrappedCallUtility.callAndWrapListenerWithError;
import static com.valberex.bluetooth.library.CMBTService.CMBTServiceStatus.CONNECTED;
import static com.valberex.bluetooth.library.CMBTService.CMBTServiceStatus.DISCONNECTED;
import static com.valberex.bluetooth.library.CMBTService.CMBTServiceStatus.WAITING_FOR_UPDATE_TO_COMPLETE;

public class CMBTWrapper {

    /**
     * Builds the app Characteristic from a library one. States keep the library order, an unknown
     * unit falls back to Unit.integer and an unknown name gives a null metric, so the result is
     * still built. The last argument is true only for read-write or write-only access; a read-only
     * characteristic gives false.
     */
    public static Characteristic toCharacteristic(CMBTCharacteristic cmbtCharacteristic) {
        Characteristic characteristic;
        characteristic = new Characteristic(
            cmbtCharacteristic.getName(),
            toStates(cmbtCharacteristic.getAvailableStates()),
            toUnit(cmbtCharacteristic.getUnit()),
            toMetric(cmbtCharacteristic),
            cmbtCharacteristic.getAccessType().equals(CMBTProperty.CMAccessType.CMAccessTypeReadWrite) ||
            cmbtCharacteristic.getAccessType().equals(CMBTProperty.CMAccessType.CMAccessTypeWriteOnly));
        return characteristic;
    }

    /**
     * Used only when a reconnect after a firmware update does not happen within the 180 s window
     * set in obThisBatchCompleted.
     */
    ReconnectNotificationHelper reconnectNotificationHelper;
    /**
     * Supplies the module, the scanner and the service stream. Every call that needs the service
     * subscribes to getService(), and clearService() is called whenever a connection starts or
     * ends.
     */
    CMBTAccess cmbtAccess;
    CMBTRepository cmbtRepository;
    VehicleUpdateInfoModel vehicleUpdateInfoModel;
    BluetoothConnectionFailedStateModel bluetoothConnectionFailedModel;
    BluetoothAuthenticationStateModel bluetoothAuthenticationStateModel;
    AfterUpdateWaitModel afterUpdateWaitModel;
    VehicleSettingsValueModel vehicleSettingsValueModel;
    VehicleMetadataValueModel vehicleMetadataValueModel;
    WritableBluetoothCharacteristicModel writableBluetoothCharacteristicModel;
    /**
     * True from startUpdate until the update fails or is judged complete. While true, a
     * DISCONNECTED status and the retry timer do not start a reconnect.
     */
    boolean updateInProgress = false;

    UserModel userModel;
    UserVehicleModel userVehicleModel;

    /**
     * May be null at any time; every use checks it first, and without it progress reports do not
     * reach the completion logic either.
     */
    DfuProgressListener dfuListener;

    /**
     * Matches the characteristic name exactly against the Metric constant names. valueOf throws
     * for any other name, so the result is then null, and a null metric never matches a key of the
     * metric map.
     */
    private static Metric toMetric(CMBTCharacteristic cmbtCharacteristic) {
        try {
            return Metric.valueOf(cmbtCharacteristic.getName());
        } catch (Exception e) {
            Utils.loge("Can not map metric, probably not implemented : " + cmbtCharacteristic.getName());
            return null;
        }
    }

    /**
     * Any unit string without a matching Unit constant is logged and treated as Unit.integer, so
     * conversion never fails on an unknown unit.
     */
    private static Unit toUnit(String unit) {
        try {
            return Unit.valueOf(unit);
        } catch (Exception e) {
            Utils.loge("Can not map Unit, probably not implemented : " + unit);
            return Unit.integer;
        }
    }

    /**
     * Keeps index order, so state i of the result is state i of the library list; an empty list
     * gives an empty array.
     */
    private static State[] toStates(List<CMBTPropertyState> availableStates) {
        int size = availableStates.size();
        State[] states = new State[size];
        for (int i = 0; i < size; i++) {
            states[i] = toState(availableStates.get(i));
        }
        return states;
    }

    private static State toState(CMBTPropertyState cmbtPropertyState) {
        return new State(cmbtPropertyState.getValue(), cmbtPropertyState.getName(), cmbtPropertyState.getImage());
    }

    /**
     * Must run after the fields are set, since it uses cmbtAccess and the models. It gives every
     * Metric an empty model at once, so get(metric) can emit before any connection. It also
     * subscribes the metric and metadata reads, which stay idle until connectedState reaches
     * CONNECTED.
     */
    void afterInject() {
        createAllMetricMap();
        createMetadataModel();
        cmbtAccess.setContext(context());
    }

    private Context context;

    int c = 0;
    /**
     * One map instance, filled in place and re-emitted after changes, so every subscriber holds
     * the same map and the same per-metric models.
     */
    private final BehaviorSubject<Map<Metric, VehicleDataModel>> metricVehicleDataModelMap = BehaviorSubject.createDefault(new HashMap<>());
    /**
     * Settings with their last read values. The list is mutated in place and re-emitted. It is
     * emptied at each connection, and it is kept after a disconnect so hasSettings can answer from
     * it.
     */
    private final BehaviorSubject<List<CMBTSetting>> settingsCache = BehaviorSubject.createDefault(new ArrayList<>());
    /**
     * Latest property list per property class, written by callFor. Only getDebugData reads it, and
     * both disconnect paths clear it.
     */
    private final HashMap<Class, BehaviorSubject<List<? extends CMBTProperty>>> charCache = new HashMap<>();
    /**
     * Starts as DISCONNECTED, and only the subscriber in connect() pushes new values, and only
     * when they differ from the current one.
     */
    private final BehaviorSubject<CMBTService.CMBTServiceStatus> connectedState = BehaviorSubject.createDefault(DISCONNECTED);
    /**
     * Metadata with values, updated by name in updateMetadataValue. Unlike settingsCache it is not
     * emptied when a connection starts.
     */
    private BehaviorSubject<List<CMBTMetadata>> metadataCache = BehaviorSubject.createDefault(new ArrayList<>());
    /**
     * Replaced with a new instance after being disposed, because RxJava disposes anything added to
     * an already disposed CompositeDisposable immediately.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Starts disposed so that dispose() and isDisposed() can be called before the first completed
     * batch creates a real chain.
     */
    private Disposable maybeCompleteDisposable = Disposables.disposed();
    private Disposable reconnectTimeoutAfterUpdateCompleteDisposable = Disposables.disposed();

    public CMBTWrapper(Context context) {
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Throws if no context has been given rather than passing null on to the access object.
     */
    private Context context() {
        if (context == null) {
            throw new RuntimeException("Context not set");
        }
        return context;
    }

    /**
     * Writes raw bytes to the register named by the UUID's string form. The write runs once for
     * each service that getService emits; the result is only logged.
     */
    public void addWriteAction(UUID uuidCharacteristicRegister, byte[] bytes) {
        disposables.add(cmbtAccess.getService()
            .flatMap(rawWrite(uuidCharacteristicRegister, bytes))
            .subscribe(result -> Utils.logd("Raw write result : " + result)));
    }

    /**
     * Turns the callback write into an Observable that emits the result once and completes, or
     * fails with the library error.
     */
    private Function<CMBTService, ObservableSource<Boolean>> rawWrite(UUID uuidCharacteristicRegister, byte[] bytes) {
        return cmbtService -> Observable.create(emitter -> cmbtService.writeData(uuidCharacteristicRegister.toString(), bytes, new CMBTListenerWithError<Boolean>() {
            @Override
            public void onNext(Boolean result) {
                emitter.onNext(result);
                emitter.onComplete();
            }

            @Override
            public void onError(CMBTError cmbtError) {
                emitter.onError(cmbtError);
            }
        }));
    }

    /**
     * Does nothing but log when no module is set. The service is cleared first so that getService
     * yields a fresh one, and take(1) connects only that one. The subscription is kept in
     * disposables, so unintentionalDisconnected ends it together with the other work of the lost
     * connection.
     */
    public void connect() {
        Utils.logd("connect called");
        if (!cmbtAccess.isModuleSet()) {
            Utils.loge("Can not connect, module not set");
        } else {
            cmbtAccess.clearService();
            disposables.add(cmbtAccess.getService()
                .take(1)
                .flatMap(cmbtService -> callAndWrapListenerWithError((CMBTListenerWithError<CMBTService.CMBTServiceStatus> listener) -> cmbtService.connect(listener)))
                // delayError: the DISCONNECTED that the library sends before its error is not cut
                // off; its unintentionalDisconnected disposes this subscription, so the error is then
                // not acted on as well.
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(value -> {

                    // Repeated statuses are skipped, so each transition runs its side effects
                    // once. connectedState is updated before the switch, so the reads started in
                    // connected() already see CONNECTED and begin at once.
                    if (connectedState.getValue() != value) {
                        Utils.logd("CMBTServiceStatus " + value);
                        connectedState.onNext(value);
                        switch (value) {
                            case CONNECTING:
                                connecting();
                                break;
                            case CONNECTED:
                                connected();
                                break;
                            case WAITING_FOR_UPDATE_TO_COMPLETE:
                                waitingForUpdateComplete();
                                break;
                            // A disconnect counts as a lost connection only while a module is
                            // still set and no update runs. disconnectIntentionally clears the
                            // module first, and a flashing module drops its link, so both of those
                            // cases only notify the repository.
                            case DISCONNECTED:
                                afterUpdateWaitModel.setData(false);
                                if (cmbtAccess.isModuleSet() && !updateInProgress) {
                                    unintentionalDisconnected();
                                } else {
                                    cmbtRepository.disconnected();
                                }
                                break;
                        }

                        // On every status change the module serial is copied into the user's
                        // vehicle, creating the UserVehicle the first time.
                        if (cmbtAccess.getModule() != null) {
                            String ioTspecificSerialNumber = cmbtAccess.getModule().getSerial();
                            if (!userVehicleModel.isDataAvailable()) {
                                userVehicleModel.setData(new UserVehicle(ioTspecificSerialNumber));
                            } else {
                                userVehicleModel.getData().setChipId(ioTspecificSerialNumber);
                            }
                        }
                    }
                }, (Throwable error) -> {
                    // A not-connected error from the module is only logged. Any other error takes
                    // the same path as a lost connection, including the delayed retry.
                    Utils.loge("retryBluetoothConnection " + error);
                    if (!(error instanceof CMBTService.CMBTErrorModuleNotConnected)) {
                        unintentionalDisconnected();
                    }
                }));
        }
    }

    /**
     * Sets the flag read by the after-update waiting screen; connecting, connected and
     * disconnected clear it again.
     */
    private void waitingForUpdateComplete() {
        afterUpdateWaitModel.setData(true);
    }

    /**
     * Marks the connection as authenticated and not failed, then starts new reads of metric
     * values, settings and metadata for this connection and asks whether new firmware exists.
     * These subscriptions add to those made in afterInject and by earlier connections.
     */
    private void connected() {
        bluetoothAuthenticationStateModel.setData(true);
        bluetoothConnectionFailedModel.setData(false);
        afterUpdateWaitModel.setData(false);
        createAllMetricMap();
        Utils.logd("KLTest createSettingsModel connected 090");
        createSettingsModel();
        createMetadataModel();
        checkForUpdates();
    }

    /**
     * Asks on each service emission. Only the two known answers change vehicleUpdateInfoModel; any
     * other status leaves it unchanged, and errors are only logged.
     */
    private void checkForUpdates() {
        disposables.add(cmbtAccess.getService()
            .subscribe(cmbtService -> {
                cmbtService.getFirmwareUpdateAvailable(new CMBTListenerWithError<CMBTFirmwareAvailableStatus>() {
                    @Override
                    public void onNext(CMBTFirmwareAvailableStatus cmbtFirmwareAvailableStatus) {
                        switch (cmbtFirmwareAvailableStatus) {
                            case UPDATE_AVAILABLE:
                                Utils.logd("getFirmwareUpdateAvailable true");
                                vehicleUpdateInfoModel.setData(true);
                                break;
                            case NO_UPDATE_AVAILABLE:
                                Utils.logd("getFirmwareUpdateAvailable false");
                                vehicleUpdateInfoModel.setData(false);
                                break;
                        }
                    }

                    @Override
                    public void onError(CMBTError cmbtError) {
                        Utils.loge("checkForUpdates error : " + cmbtError);
                    }
                });
            }));
    }

    /**
     * All subscriptions are disposed before retryWithDelay runs, because the retry timer goes into
     * the new composite and would otherwise be cancelled at once. The metric models are set to
     * null and the map re-emitted, so observers of get(metric) see the values vanish.
     */
    private void unintentionalDisconnected() {
        Utils.logd("unintentionalDisconnected");
        disposables.dispose();
        disposables = new CompositeDisposable();
        charCache.clear();

        cmbtAccess.clearService();
        bluetoothAuthenticationStateModel.setData(false);
        bluetoothConnectionFailedModel.setData(true);
        cmbtRepository.disconnected();

        Map<Metric, VehicleDataModel> value = metricVehicleDataModelMap.getValue();
        if (value != null) {
            for (Map.Entry<Metric, VehicleDataModel> metricVehicleDataModelEntry : value.entrySet()) {
                metricVehicleDataModelEntry.getValue().setData(null);
            }
            metricVehicleDataModelMap.onNext(value);
        }

        retryWithDelay();
    }

    /**
     * Takes one service and disconnects it. The module is cleared too, so the DISCONNECTED status
     * that follows is routed to the repository and no retry starts. The failure flag is set to
     * false, unlike the unintentional path.
     */
    public void disconnectIntentionally() {
        disposables.add(cmbtAccess.getService().take(1).subscribe(cmbtService -> {
            Utils.logd("disconnectIntentionally");
            cmbtService.disconnect();
            bluetoothAuthenticationStateModel.setData(false);
            bluetoothConnectionFailedModel.setData(false);
            charCache.clear();
            cmbtRepository.disconnected();
            cmbtAccess.clearService();
            cmbtAccess.clearModule();

            for (Map.Entry<Metric, VehicleDataModel> metricVehicleDataModelEntry : metricVehicleDataModelMap.getValue().entrySet()) {
                metricVehicleDataModelEntry.getValue().setData(null);
            }
        }));
    }

    /**
     * Waits 8 s and reconnects only if, at that moment, the status is still DISCONNECTED, no
     * update runs and a module is set. The timer lives in disposables, so a later
     * unintentionalDisconnected cancels it and schedules a new one.
     */
    private void retryWithDelay() {
        disposables.add(Observable.timer(8, TimeUnit.SECONDS).subscribe(aLong -> {
            if (connectedState.getValue() == DISCONNECTED && !updateInProgress && cmbtAccess.isModuleSet()) {
                Utils.logd("Reconnecting ");
                connect();
            }
        }));
    }

    private void connecting() {
        bluetoothAuthenticationStateModel.setData(false);
        bluetoothConnectionFailedModel.setData(false);
        afterUpdateWaitModel.setData(false);
    }

    /**
     * A null chip id throws. When a module is already set nothing happens but a log line;
     * otherwise a module is built from the name and chip id and connect() starts at once.
     */
    public void setVehicleChipIdConnect(String chipId, String vehicleName) {
        Utils.logd(" setVehicleChipId called");
        if (chipId == null) {
            throw new RuntimeException("Chip Id is null");
        }
        if (!cmbtAccess.isModuleSet()) {
            cmbtAccess.setModule(new CMBTModuleImp(vehicleName, chipId, null));
            connect();
        } else {
            Utils.loge("Trying to connect while connected");
        }
    }

    public void setDfuListener(DfuProgressListener listener) {
        dfuListener = listener;
    }

    public void removeDfuListener() {
        dfuListener = null;
    }

    /**
     * The three start callbacks run synchronously before the service is even requested. Progress
     * 100 or more starts the completion check, 1 to 99 (and negative values) cancel a pending
     * check, and 0 does neither; every value is then passed on, including 100. For example 40,
     * 100, 20, 100 starts a check, cancels it and starts it again.
     */
    public void startUpdate(Activity activity) {
        Utils.logd("DFU : start listener = " + dfuListener);
        updateInProgress = true;
        if (dfuListener != null) {
            dfuListener.onDeviceConnecting();
            dfuListener.onDfuProcessStarting();
            dfuListener.onDfuProcessStarted();
        }
        Utils.logd("DFU : updateFirmware");
        disposables.add(cmbtAccess.getService().subscribe(cmbtService -> {
            cmbtService.updateFirmware(new CMBTListenerWithError<Integer>() {
                @Override
                public void onNext(Integer value) {
                    if (dfuListener != null) {
                        if (value >= 100) {
                            Utils.logd("DFU : progress complete ");
                            obThisBatchCompleted(activity);
                        } else if (value != 0) {
                            onIntermediateProgress();
                        }
                        dfuListener.onProgressChanged("", value, 0, 0, 0, 0);
                    } else {
                        Utils.loge("DFU  CMBTWrapper: progress listener null");
                    }
                }

                // A failed update clears updateInProgress, so disconnects are treated as lost
                // connections again; the listener gets error codes 0 and the library message.
                @Override
                public void onError(CMBTError error) {
                    Utils.loge("DFU ERROR : " + error);
                    updateInProgress = false;
                    if (dfuListener != null) {
                        dfuListener.onError("", 0, 0, error.getMessage());
                    }
                }
            });
        }));
    }

    /**
     * Progress below 100 after a 100 shows the earlier batch was not the last one, so the pending
     * completion chain and the 180 s failure timer are both cancelled.
     */
    final void onIntermediateProgress() {
        if (!maybeCompleteDisposable.isDisposed()) {
            maybeCompleteDisposable.dispose();
        }
        if (!reconnectTimeoutAfterUpdateCompleteDisposable.isDisposed()) {
            reconnectTimeoutAfterUpdateCompleteDisposable.dispose();
        }
    }

    final void obThisBatchCompleted(Activity activity) {
        Utils.logd("KLTestDFU maybeCompleteDisposable created");
        // Decides whether a finished flashing batch means the whole update is done. A 5 s timer is
        // re-subscribed until the connection status is CONNECTED or
        // WAITING_FOR_UPDATE_TO_COMPLETE. The matching status is passed on 30 s later, and only
        // the first result is handled. A new 100% report disposes the earlier chain before
        // replacing this field.
        maybeCompleteDisposable.dispose();
        maybeCompleteDisposable = Observable.timer(5, TimeUnit.SECONDS)
            .map(new Function<Long, CMBTService.CMBTServiceStatus>() {
                @Override
                public CMBTService.CMBTServiceStatus apply(Long aLong) throws Exception {
                    // Reads the status at each 5 s tick. For example DISCONNECTED at 5 s is
                    // dropped and the timer repeats; CONNECTED at 10 s passes and stops the
                    // repeat, and after the 30 s delay it arrives at about 40 s. The status handed
                    // on is the one seen at the tick, not re-read after the delay.
                    return connectedState.getValue();
                }
            })
            .repeatUntil(() -> connectedState.getValue() == CONNECTED || connectedState.getValue() == WAITING_FOR_UPDATE_TO_COMPLETE)
            .filter(connectState -> connectState == CMBTService.CMBTServiceStatus.CONNECTED || connectState == WAITING_FOR_UPDATE_TO_COMPLETE)
            .delay(30, TimeUnit.SECONDS)
            .flatMap(new Function<CMBTService.CMBTServiceStatus, ObservableSource<Pair<CMBTService.CMBTServiceStatus, String[]>>>() {
                @Override
                public ObservableSource<Pair<CMBTService.CMBTServiceStatus, String[]>> apply(CMBTService.CMBTServiceStatus status) {
                    // Only a CONNECTED module can report what is left to flash, so only that case
                    // asks getCurrentUpdateDetails; the waiting case carries null details.
                    if (status == CONNECTED) {
                        return getCurrentUpdateDetails().map(new Function<String[], Pair<CMBTService.CMBTServiceStatus, String[]>>() {
                            @Override
                            public Pair<CMBTService.CMBTServiceStatus, String[]> apply(String[] strings) {
                                return new Pair(status, strings);
                            }
                        });
                    } else if (status == WAITING_FOR_UPDATE_TO_COMPLETE) {
                        return Observable.just(new Pair(status, null));
                    } else {
                        throw new RuntimeException("Should not have made it to here.");
                    }
                }
            })
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(updates -> {
                Utils.logd("DFU maybeCompleteDisposable.isDisposed = " + maybeCompleteDisposable.isDisposed());
                // A module waiting for its update to finish counts as done for this side: the
                // listener is told, updateInProgress is cleared and both timers are disposed.
                if (updates.first == WAITING_FOR_UPDATE_TO_COMPLETE) {
                    Utils.logd("DFU completed but waiting ");
                    if (dfuListener != null) dfuListener.onDfuCompletedButWaiting();
                    updateInProgress = false;
                    cleanUp();
                } else if (updates.first == CMBTService.CMBTServiceStatus.CONNECTED) {
                    Utils.logd("DFU reconnected complete " + updates.second[0]);
                    // A non-empty first detail means another batch remains; updateInProgress stays
                    // true and the 180 s timer keeps running until the next batch reports
                    // progress. Null or "" means the update is complete.
                    if (updates.second[0] != null && !updates.second[0].isEmpty()) {
                        Utils.logd("DFU UPDATE NOT COMPLETE " + updates.second[0]);
                    } else {
                        if (dfuListener != null) dfuListener.onDfuCompleted();
                        Utils.logd("DFU UPDATE COMPLETE");
                        updateInProgress = false;
                        cleanUp();
                    }
                } else {
                    throw new RuntimeException("Should not have made it to here.");
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // An error, such as the exception thrown for an unexpected status, only
                    // cancels both timers; updateInProgress keeps its value.
                    Utils.loge("Error showing complete dialog " + throwable);
                    cleanUp();
                }
            });
        Log.d("KLTest", "obThisBatchCompleted: 1000");
        // Replaces any failure timer from an earlier 100% report, so the 180 s window always
        // counts from the latest completed batch.
        reconnectTimeoutAfterUpdateCompleteDisposable.dispose();
        // Fires once after 180 s and is dropped if the status is CONNECTED at that moment; any
        // other status leads to the failure dialog.
        reconnectTimeoutAfterUpdateCompleteDisposable = Observable.timer(180, TimeUnit.SECONDS)
            .doOnNext(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    Log.d("KLTest", "obThisBatchCompleted: 2000");
                }
            })
            .filter(aLong -> connectedState.getValue() != CMBTService.CMBTServiceStatus.CONNECTED)
            .doOnNext(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    Log.d("KLTest", "obThisBatchCompleted: 3000");
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    Log.d("KLTest", "obThisBatchCompleted: 4000");
                    // show connection failed if it still hasn't reconnected by now
                    if (!reconnectTimeoutAfterUpdateCompleteDisposable.isDisposed()) {
                        Log.d("KLTest", "obThisBatchCompleted: 5000");
                        // cleanUp follows so that a completion check still pending cannot report
                        // success after the activity has been closed.
                        showConnectionFailedDialog(activity);
                        cleanUp();
                    }
                    Log.d("KLTest", "obThisBatchCompleted: 6000");
                }
            });
    }

    /**
     * Shows the reconnect help dialog and then finishes the activity passed to startUpdate.
     */
    private void showConnectionFailedDialog(Activity activity) {
        Log.d("KLTest", "obThisBatchCompleted: 5500");
        reconnectNotificationHelper.showReconnectAfterUpdateHelpDialog();
        activity.finish();
        Log.d("KLTest", "obThisBatchCompleted: 5600");
    }

    /**
     * Disposing an already disposed Disposable does nothing, so this may run from every ending of
     * the update.
     */
    private void cleanUp() {
        maybeCompleteDisposable.dispose();
        reconnectTimeoutAfterUpdateCompleteDisposable.dispose();
    }

    /**
     * Progress callbacks for a firmware update. This class always passes an empty address, zero
     * speeds and zero part counts, and error code 0 with the library message.
     */
    public interface DfuProgressListener {
        void onDeviceConnecting();

        void onDfuProcessStarting();

        void onProgressChanged(final String address, final int percent, final float speed,
                               final float avgSpeed, final int currentPart, final int partsTotal);

        void onDfuProcessStarted();

        void onDfuCompleted();

        void onError(final String address, final int error, final int errorType,
                     final String message);

        void onDfuCompletedButWaiting();
    }

    /**
     * Replays the latest map to new subscribers; since the same map instance is re-emitted, a
     * subscriber sees later changes in objects it already holds.
     */
    public Observable<Map<Metric, VehicleDataModel>> getAllMetricMap() {
        return metricVehicleDataModelMap;
    }

    public void startLeScan() {
        Log.d("", "onModuleDiscovered starting ");
        // Results arrive only through listeners added by setScanListener.
        cmbtAccess.getScanner().scanModules();
    }

    public void stopLeScan() {
        cmbtAccess.getScanner().stopScanningModules();
    }

    public interface LeScanCallbackDummy {
        void onLeScan(CMBTModule cmModule);

        void clearList();
    }

    /**
     * Adds a new library listener on each call; none is removed here, so calling twice forwards
     * each discovered module twice.
     */
    public void setScanListener(LeScanCallbackDummy deviceScanResultModel) {
        cmbtAccess.getScanner().addDiscoveryListener(new CMBTDiscoveryListener() {
            @Override
            public void onModuleDiscovered(CMBTModule cmModule) {
                Utils.logd("onModuleDiscovered: " + cmModule);
                deviceScanResultModel.onLeScan(cmModule);
            }

            @Override
            public void onModulesCleared() {
                deviceScanResultModel.clearList();
            }

            @Override
            public void onError(CMBTError error) {
                Utils.loge("onModuleDiscovered: " + error);
            }
        });
    }

    /**
     * Name matching ignores case, so a property named foo_bar matches a Metric constant FOO_BAR.
     * take(1) ends the stream at the first match, so later connections do not re-emit; with no
     * match the stream never completes.
     */
    private <T extends CMBTProperty> Observable<T> getByMetric(Class<T> clazz, Metric metric) {
        return getAllFor(clazz).flatMapIterable(characteristics -> characteristics).filter(characteristic -> characteristic.getName().toUpperCase().equals(metric.name().toUpperCase())).take(1);
    }

    public Observable<Characteristic> getCharacteristicByMetric(Metric metric) {
        return getByMetric(CMBTCharacteristic.class, metric).map(CMBTWrapper::toCharacteristic);
    }

    /**
     * distinct() drops any list equal to one already emitted on this stream, not only to the
     * previous one, so a re-read that returns the same properties is not passed on again. The map
     * steps pass values through unchanged.
     */
    private <T extends CMBTProperty> Observable<List<T>> getAllFor(Class<T> clazz) {
        return callFor(clazz).map(cmbtProperties -> cmbtProperties).doOnNext(ts -> Utils.logd("KLTest getAllFor 101")).distinct().
            doOnNext(ts -> Utils.logd("KLTest getAllFor 102")).
            map(cmbtProperties -> cmbtProperties).
            doOnNext(ts -> Utils.logd("KLTest getAllFor 103"));
    }

    @SuppressWarnings("unchecked") // the check is right there above it so forget about it
    private <T extends CMBTProperty> Observable<List<T>> callFor(Class<T> clazz) {
        Utils.logd("callFor " + clazz);
        return isConnected()
            .filter(connected -> connected)
            .flatMap(aBoolean -> this.<T>getPropertiesForClass(clazz))
            .doOnNext(ts -> {
                if (!charCache.containsKey(clazz)) {
                    charCache.put(clazz, BehaviorSubject.create());
                }
                //noinspection ConstantConditions // it's not null
                charCache.get(clazz).onNext(ts);
            });
    }

    /**
     * Emits on every status push, with true only for CONNECTED.
     */
    private Observable<Boolean> isConnected() {
        return connectedState.map(cmbtServiceStatus -> cmbtServiceStatus == CONNECTED);
    }

    @SuppressWarnings("unchecked")
    private <T extends CMBTProperty> Observable<List<T>> getPropertiesForClass(Class<T> clazz) {
        return cmbtAccess.getService()
            .flatMap(new Function<CMBTService, ObservableSource<List<T>>>() {

                @Override
                public ObservableSource<List<T>> apply(CMBTService cmbtService) throws Exception {
                    if (Objects.equals(clazz.getCanonicalName(), CMBTCharacteristic.class.getCanonicalName())) {
                        Utils.logd("callForChecked CMBTCharacteristic");
                        return cmbtRepository.getCharacteristics().map(value -> (List<T>) value);
                    } else if (Objects.equals(clazz.getCanonicalName(), CMBTSetting.class.getCanonicalName())) {
                        Utils.logd("callForChecked CMBTSetting");
                        return cmbtRepository.getSettings().map(value -> (List<T>) value);
                    } else if (Objects.equals(clazz.getCanonicalName(), CMBTMetadata.class.getCanonicalName())) {
                        Utils.logd("callForChecked CMBTMetadata");
                        return cmbtRepository.getMetaData().map(value -> (List<T>) value);
                    } else if (Objects.equals(clazz.getCanonicalName(), CMBTDiagnostic.class.getCanonicalName())) {
                        Utils.logd("callForChecked CMBTDiagnostic");
                        return cmbtRepository.getDiagnostics().map(value -> (List<T>) value);
                    } else {
                        return Observable.error(new Throwable("Not implmented " + clazz.getCanonicalName()));
                    }
                }
            });
    }

    /**
     * The 1 s timeout covers the wait for a connection as well as the lookup, so a metric asked
     * for while disconnected gives false.
     */
    public Observable<Boolean> hasMetric(Metric metric) {
        Utils.logd("hasMetric called");
        return hasProperty(CMBTCharacteristic.class, metric).doOnNext(aBoolean -> Utils.logd("hasMetric " + aBoolean));
    }

    public Observable<Boolean> hasMetadata() {
        return hasProperties(CMBTMetadata.class);
    }

    /**
     * Waits with no limit for a CONNECTED status, then gives one answer per connection: true for a
     * non-empty list, false for an empty one or none within 1 s. take(1) is inside the flatMap, so
     * a later connection produces another answer.
     */
    private Observable<Boolean> hasProperties(Class<? extends CMBTProperty> clazz) {
        return onConnected().flatMap(aBoolean -> getAllFor(clazz)
            .map(property -> !property.isEmpty())
            .timeout(1, TimeUnit.SECONDS)
            .onErrorReturnItem(false)
            .take(1));
    }

    private Observable<Boolean> onConnected() {
        return connectedState.filter(cmbtServiceStatus -> cmbtServiceStatus == CONNECTED).map(cmbtServiceStatus -> true);
    }

    public Observable<Boolean> hasSettings() {
        Utils.logd("hasSettings called");
        // Without a connection the settings read at the last one answer at once, so a bike that
        // went away keeps its settings shown but disabled; the next connection answers again.
        Observable<Boolean> lastKnown = connectedState.getValue() == CONNECTED ? Observable.empty() : Observable.just(!settingsCache.getValue().isEmpty());
        // For example, while disconnected with four cached settings this emits true at once and
        // waits for the next connection to answer again; while connected there is no cached
        // answer.
        return lastKnown.concatWith(hasProperties(CMBTSetting.class)).doOnNext(aBoolean -> Utils.logd("hasSettings " + aBoolean));
    }

    /**
     * Emits exactly one value: true once the property appears, false on timeout or error.
     */
    private <T extends CMBTProperty> Observable<Boolean> hasProperty(Class<T> clazz, Metric metric) {
        return getByMetric(clazz, metric)
            .map(property -> true)
            .timeout(1, TimeUnit.SECONDS)
            .onErrorReturnItem(false)
            .take(1);
    }

    /**
     * Compares values as numbers, so a state of 2 matches a value of 2.0. Every matching state is
     * emitted, and the stream completes once the characteristic's states are done; no match gives
     * an empty stream.
     */
    public Observable<State> getMetricStateForValue(Metric metric, Double value) {
        Utils.logd("getMetricStateForValue called");
        Observable<CMBTCharacteristic> characteristics = getByMetric(CMBTCharacteristic.class, metric);
        Observable<CMBTPropertyState> states = characteristics.flatMapIterable(CMBTCharacteristic::getAvailableStates);
        Observable<CMBTPropertyState> matchingStates = states.filter(cmbtPropertyState -> cmbtPropertyState.getValue() == value.doubleValue());
        Observable<State> mappedStates = matchingStates.map(cmbtPropertyState -> new State(cmbtPropertyState.getValue(), cmbtPropertyState.getName(), cmbtPropertyState.getImage()));
        Observable<State> loggedStates = mappedStates.doOnNext(aBoolean -> Utils.logd("getMetricStateForValue " + aBoolean));
        return loggedStates;
    }

    /**
     * Steps to the next state and wraps to the first. With states 0, 1 and 2 and current 2 the
     * result is 0. If several states match, the last one counts; if none match the index stays 0,
     * so current 7 gives 1. With a single state the same value comes back.
     */
    public long getNextValueForCharacteristic(Characteristic characteristic, long current) {
        int currentIndex = 0;
        for (int i = 0; i < characteristic.getStates().length; i++) {
            if (characteristic.getStates()[i].getValue() == current) {
                currentIndex = i;
            }
        }
        int nextIndex = currentIndex + 1;
        if (nextIndex == characteristic.getStates().length) {
            nextIndex = 0;
        }
        return characteristic.getStates()[nextIndex].getValue();
    }

    /**
     * Emits again whenever settingsCache changes. Each group's id comes from hash map order before
     * sorting, so ids need not follow the sorted positions.
     */
    public Observable<VehicleSettingsGroup[]> getSettings() {
        Utils.logd("getSettings called");
        return settingsCache
            .map(this::toCMBTSettingsGroupList)
            .map(this::toSettingsGroupArray)
            .map(this::sort)
            .doOnNext(settingsGroup -> Utils.logd("getSettings " + settingsGroup));
    }

    /**
     * Arrays.asList is backed by the array, so sorting the list reorders the array passed in,
     * which is then returned.
     */
    private VehicleSettingsGroup[] sort(VehicleSettingsGroup[] metadataList) {
        Collections.sort(Arrays.asList(metadataList), (o1, o2) -> o1.getNameRes().compareTo(o2.getNameRes()));
        return metadataList;
    }

    /**
     * Settings keep their list order within a group; group order depends only on the hash map.
     */
    private HashMap<String, ArrayList<CMBTSetting>> toCMBTSettingsGroupList(List<CMBTSetting> cmbtSettings) {
        HashMap<String, ArrayList<CMBTSetting>> resultStep1 = new HashMap<>();
        for (CMBTSetting setting : cmbtSettings) {
            if (!resultStep1.containsKey(setting.getGroupId())) {
                resultStep1.put(setting.getGroupId(), new ArrayList<>());
            }
            //noinspection ConstantConditions // we already checked this, don't worry about it
            resultStep1.get(setting.getGroupId()).add(setting);
        }
        return resultStep1;
    }

    /**
     * Each group's index is its position in the map's iteration, and each setting keeps its
     * position within the group.
     */
    private VehicleSettingsGroup[] toSettingsGroupArray(HashMap<String, ArrayList<CMBTSetting>> resultStep1) {
        VehicleSettingsGroup[] settingsGroupList = new VehicleSettingsGroup[resultStep1.size()];
        int i = 0;
        for (Map.Entry<String, ArrayList<CMBTSetting>> stringArrayListEntry : resultStep1.entrySet()) {
            VehicleSetting[] vSettings = new VehicleSetting[stringArrayListEntry.getValue().size()];
            int j = 0;
            for (CMBTSetting setting : stringArrayListEntry.getValue()) {
                vSettings[j] = toVehicleSetting(setting);
                j++;
            }
            settingsGroupList[i] = toSettingsGroup(i, stringArrayListEntry.getKey(), vSettings);
            i++;
        }
        return settingsGroupList;
    }

    private VehicleSettingsGroup toSettingsGroup(int i, String key, VehicleSetting[] vSettings) {
        return new VehicleSettingsGroup(i, getGroupImage(key), getGroupString(key), vSettings);
    }

    /**
     * Every group gets an empty image string.
     */
    private String getGroupImage(String key) {
        return "";
    }

    /**
     * The group id itself serves as the group's display string.
     */
    private String getGroupString(String key) {
        return key;
    }

    private VehicleSetting toVehicleSetting(CMBTSetting cmbtSetting) {
        Utils.logd("toVehicleSetting : " + cmbtSetting.getValue() + " default : " + cmbtSetting.getDefaultValue());
        return new VehicleSetting(cmbtSetting.getName(), cmbtSetting.getValue(), cmbtSetting.getDefaultValue(),
            cmbtSetting.getMinValue(), cmbtSetting.getMaxValue(), settingType(cmbtSetting), toUnit(cmbtSetting.getUnit()));
    }

    /**
     * Only a type of exactly "radio_button" gives a radio button; any other type is shown as a
     * slider.
     */
    private VehicleSetting.SettingType settingType(CMBTSetting cmbtSetting) {
        if (cmbtSetting.getType().equals("radio_button")) {
            return VehicleSetting.SettingType.radio_button;
        } else {
            return VehicleSetting.SettingType.slider;
        }
    }

    /**
     * Looks up the setting by name among those read after connecting and pairs it with the latest
     * service. withLatestFrom drops the setting if no service has been emitted yet, and take(1)
     * then ends the chain with nothing written. The write result is only logged.
     */
    public void changeSetting(String settingId, int currentProgress) {
        Utils.logd("CMBTWrapper changeSetting " + settingId + " : " + currentProgress);
        disposables.add(getSettingById(settingId)
            .withLatestFrom(cmbtAccess.getService(), (cmbtSetting, cmbtService) -> new Pair<>(cmbtService, cmbtSetting))
            .take(1)
            .subscribe(serviceSettingPair -> serviceSettingPair.first.updateSetting(serviceSettingPair.second, currentProgress, new CMBTListenerWithError<Boolean>() {
                @Override
                public void onNext(Boolean value) {
                    Utils.logd("CMBTWrapper changeSetting, write complete " + value);
                }

                @Override
                public void onError(CMBTError error) {
                    Utils.loge("CMBTWrapper changeSetting, write error " + error);
                }
            })));
    }

    /**
     * Matching uses the name only, so when two groups hold a setting of the same name the first
     * found is used.
     */
    private Observable<CMBTSetting> getSettingById(String settingId) {
        return getAllSettings()
            .doOnNext(cmbtSettings -> Utils.logd("CMBTWrapper changeSetting getSettingById 100 " + cmbtSettings.size()))
            .flatMapIterable(cmbtSettings -> cmbtSettings)
            .doOnNext(cmbtSettings -> Utils.logd("CMBTWrapper changeSetting getSettingById 200 " + cmbtSettings.getName()))
            .filter(cmbtSetting -> sameSettingId(cmbtSetting, settingId))
            .doOnNext(cmbtSettings -> Utils.logd("CMBTWrapper changeSetting getSettingById 300 " + cmbtSettings.getName()))
            .take(1)
            .doOnNext(cmbtSettings -> Utils.logd("CMBTWrapper changeSetting getSettingById 400 " + cmbtSettings.getName()));
    }

    private boolean sameSettingId(CMBTSetting cmbtSetting, String settingId) {
        return cmbtSetting.getName().equals(settingId);
    }

    /**
     * Waits for a connection like every read through getAllFor.
     */
    private Observable<List<CMBTSetting>> getAllSettings() {
        Utils.logd("CMBTWrapper changeSetting getAllSettings called");
        return getAllFor(CMBTSetting.class).doOnNext(value -> Utils.logd("CMBTWrapper changeSetting getAllSettings " + value));
    }

    public Observable<CMBTCharacteristic> getCMBTCharacteristicByMetric(Metric metric) {
        return getByMetric(CMBTCharacteristic.class, metric);
    }

    public Observable<List<CMBTMetadata>> getAllCMBTMetadata() {
        return getAllFor(CMBTMetadata.class);
    }

    /**
     * Only names are converted; values are left out, and the same array is rebuilt each time the
     * cache changes.
     */
    public Observable<Metadata[]> getAllMetadata() {
        Utils.logd("getAllMetadata called");
        return metadataCache.doOnNext(cmbtMetadata -> Utils.logd("Updating Metadata getAllMetadata"))
            .distinct()
            .map(cmbtProperties -> {
                int size = cmbtProperties.size();
                Metadata[] metadatas = new Metadata[size];
                for (int i = 0; i < size; i++) {
                    metadatas[i] = new Metadata(cmbtProperties.get(i).getName());
                }
                return metadatas;
            })
            .doOnNext(metadata -> Utils.logd("getAllMetadata " + metadata));
    }

    /**
     * The value model and the cache are emptied before reading, so settings from an earlier
     * connection do not survive into this one. Each setting's value is then requested on its own,
     * and each answer goes through updateSettingValue in arrival order.
     */
    private void createSettingsModel() {
        Utils.logd("KLTest createSettingsModel 100");
        vehicleSettingsValueModel.setData(new LinkedHashMap<>());
        settingsCache.onNext(new ArrayList<>());
        disposables.add(getAllSettings()
            .doOnNext(ts -> Utils.logd("KLTest createSettingsModel 101"))
            .flatMapIterable(cmbtSettings -> cmbtSettings)
            .doOnNext(ts -> Utils.logd("KLTest createSettingsModel 102"))
            .withLatestFrom(cmbtAccess.getService().doOnNext(ts -> Utils.logd("KLTest createSettingsModel 103")), Pair::new)
            .doOnNext(ts -> Utils.logd("KLTest createSettingsModel 104"))
            .subscribe(cmbtSettingCMBTServicePair -> {
                Utils.logd("KLTest createSettingsModel 105");
                Utils.logd("KLTest createSettingsModel 106");
                cmbtSettingCMBTServicePair.second.requestValueForSetting(cmbtSettingCMBTServicePair.first, new CMBTListenerWithError<CMBTSetting>() {
                    @Override
                    public void onNext(CMBTSetting cmbtSetting) {
                        Utils.logd("KLTest createSettingsModel 107");
                        Utils.logd("createSettingsModel updateSettingValue with " + cmbtSetting);
                        updateSettingValue(cmbtSetting);
                    }

                    @Override
                    public void onError(CMBTError cmbtError) {
                        Utils.loge("KLTest createSettingsModel 108");
                        Utils.loge("createSettingsModel " + cmbtError);
                    }
                });
            }));
    }

    /**
     * Requests a value for each metadata entry once the list arrives; errors only log. The cache
     * is not reset, so entries from an earlier connection remain until replaced by name.
     */
    private void createMetadataModel() {
        Utils.logd("createMetadataModel");
        disposables.add(getAllCMBTMetadata()
            .flatMapIterable(cmbtCMBTMetadata -> cmbtCMBTMetadata)
            .withLatestFrom(cmbtAccess.getService(), Pair::new)
            .subscribe(cmbtCMBTMetadataCMBTServicePair -> cmbtCMBTMetadataCMBTServicePair.second.requestValueForMetadata(cmbtCMBTMetadataCMBTServicePair.first, new CMBTListenerWithError<CMBTMetadata>() {
                @Override
                public void onNext(CMBTMetadata cmbtSetting) {
                    updateMetadataValue(cmbtSetting);
                }

                @Override
                public void onError(CMBTError cmbtError) {
                    Utils.loge("createMetadatasModel " + cmbtError);
                }
            })));
    }

    /**
     * The value model is keyed by name, and a later value replaces the earlier one. In the cache
     * an entry with the same name is replaced in place, otherwise the new one is appended, and the
     * same list is re-emitted.
     */
    final void updateMetadataValue(CMBTMetadata newMetadata) {
        Utils.logd("Updating Metadata ");
        LinkedHashMap<String, Long> map = vehicleMetadataValueModel.getData();
        if (map == null) {
            map = new LinkedHashMap<>();
        }
        map.put(newMetadata.getName(), (long) newMetadata.getValue());

        vehicleMetadataValueModel.setData(map);
        List<CMBTMetadata> value = metadataCache.getValue();
        ListIterator<CMBTMetadata> iterator = value.listIterator();
        boolean found = false;
        while (iterator.hasNext()) {
            if (iterator.next().getName().equals(newMetadata.getName())) {
                iterator.set(newMetadata);
                found = true;
                break;
            }
        }
        if (!found) {
            value.add(newMetadata);
        }
        Utils.logd("Updating Metadata Cache " + value.size() + " val = " + newMetadata.getName() + " : " + newMetadata.getValue());
        metadataCache.onNext(value);
    }

    /**
     * The value model is keyed by name alone, but the cache matches group and name. Two settings
     * named x in groups a and b therefore share one value entry yet keep two cache entries.
     */
    final void updateSettingValue(CMBTSetting newSetting) {
        Utils.logd("KLTest createSettingsModel 200");
        LinkedHashMap<String, Long> settingsMap = vehicleSettingsValueModel.getData();
        Utils.logd("KLTest createSettingsModel 201");
        if (settingsMap == null) {
            Utils.logd("KLTest createSettingsModel 201A");
            settingsMap = new LinkedHashMap<>();
        } else {
            Utils.logd("KLTest createSettingsModel 201B");
        }
        settingsMap.put(newSetting.getName(), (long) newSetting.getValue());

        vehicleSettingsValueModel.setData(settingsMap);
        List<CMBTSetting> value = settingsCache.getValue();
        Utils.logd("KLTest createSettingsModel 202 : " + value.size());
        ListIterator<CMBTSetting> iterator = value.listIterator();
        boolean found = false;
        while (iterator.hasNext()) {
            Utils.logd("KLTest createSettingsModel 203");
            CMBTSetting next = iterator.next();
            Utils.logd("KLTest createSettingsModel 204 : " + next);
            if (next.getGroupId().equals(newSetting.getGroupId()) && next.getName().equals(newSetting.getName())) {
                Utils.logd("KLTest createSettingsModel 205 A");
                iterator.set(newSetting);
                found = true;
                break;
            } else {
                Utils.logd("KLTest createSettingsModel 205 B");
            }
        }
        if (!found) {
            Utils.logd("KLTest createSettingsModel 206 A");
            value.add(newSetting);
        } else {
            Utils.logd("KLTest createSettingsModel 206 B");
        }
        Utils.logd("KLTest createSettingsModel 207 Updating Settings Cache " + value.size() + " val = " + newSetting.getName() + " : " + newSetting.getValue());
        settingsCache.onNext(value);
    }

    /**
     * Only missing metrics get a new model, so existing models and their observers stay attached;
     * the map is re-emitted after each addition. After a connection every characteristic value is
     * requested, and each answer sets the data of its metric's model; characteristics that match
     * no Metric are only logged.
     */
    private void createAllMetricMap() {
        for (Metric metric : Metric.values()) {
            if (!metricVehicleDataModelMap.getValue().containsKey(metric)) {
                Map<Metric, VehicleDataModel> metricMap = metricVehicleDataModelMap.getValue();
                metricMap.put(metric, new VehicleDataModel());
                metricVehicleDataModelMap.onNext(metricMap);
            }
        }

        disposables.add(getAllCMBTCharacteristics()
            .flatMapIterable(characteristics -> characteristics)
            .doOnNext(cmbtCharacteristic -> Utils.logd("calling requestValueForCharacteristic for " + cmbtCharacteristic.getName() + " > " + cmbtCharacteristic))
            .withLatestFrom(cmbtAccess.getService(), Pair::new)
            .flatMap(characteristicServicePair -> callAndWrapListenerWithError((CMBTListenerWithError<CMBTCharacteristic> listener) -> characteristicServicePair.second.requestValueForCharacteristic(characteristicServicePair.first, listener)))
            .subscribe(cmbtCharacteristic -> {
                Metric metric = toMetric(cmbtCharacteristic);
                if (metricVehicleDataModelMap.getValue().containsKey(metric)) {
                    Utils.logd("Setting value for " + metric + " to : " + cmbtCharacteristic.getValue());
                    metricVehicleDataModelMap.getValue().get(metric).setData(cmbtCharacteristic.getValue());
                } else {
                    Utils.loge("Can not set value. metricVehicleDataModelMap does not contain key : " + cmbtCharacteristic.getName());
                }
            }, getDefaultErrorHandler()));
    }

    /**
     * Logs and prints the error; the stream it is attached to still ends with that error.
     */
    private Consumer<? super Throwable> getDefaultErrorHandler() {
        return (Throwable throwable) -> {
            Utils.loge("Error : " + throwable);
            throwable.printStackTrace();
        };
    }

    /**
     * Every list read also updates the model of writable characteristic names.
     */
    private Observable<List<CMBTCharacteristic>> getAllCMBTCharacteristics() {
        return getAllFor(CMBTCharacteristic.class).doOnNext(this::populateWriteModel);
    }

    /**
     * Adds the name of each read-write or write-only characteristic not already present. Names are
     * never removed here, so the list grows across connections.
     */
    private void populateWriteModel(List<CMBTCharacteristic> cmbtCharacteristics) {
        List<String> writeList = writableBluetoothCharacteristicModel.getData();
        for (CMBTCharacteristic characteristic : cmbtCharacteristics) {
            if (characteristic.getAccessType() == CMBTProperty.CMAccessType.CMAccessTypeReadWrite || characteristic.getAccessType() == CMBTProperty.CMAccessType.CMAccessTypeWriteOnly) {
                String writeUuid = characteristic.getName();
                if (!writeList.contains(writeUuid)) {
                    writeList.add(writeUuid);
                }
            }
        }
        writableBluetoothCharacteristicModel.setData(writeList);
    }

    /**
     * Each list read is converted element by element into app characteristics, in the same order.
     */
    public Observable<List<Characteristic>> getAllCharacteristics() {
        Utils.logd("getAllCharacteristics called");
        return getAllCMBTCharacteristics()
            .map(cmbtCharacteristics -> {
                List<Characteristic> characteristics = new ArrayList<>();
                for (CMBTCharacteristic cmbtCharacteristic : cmbtCharacteristics) {
                    characteristics.add(toCharacteristic(cmbtCharacteristic));
                }
                return characteristics;
            })
            .doOnNext(value -> Utils.logd("getAllCharacteristics " + value));
    }

    /**
     * Waits for a connection and re-emits only lists not seen before, as every getAllFor read
     * does.
     */
    public Observable<List<CMBTDiagnostic>> getAllDiagnostics() {
        Utils.logd("getAllDiagnostics called");
        return getAllFor(CMBTDiagnostic.class).doOnNext(value -> Utils.logd("getAllDiagnostics " + value));
    }

    /**
     * Gives one true or false per connection, with the 1 s limit of hasProperties.
     */
    public Observable<Boolean> hasDiagnostics() {
        Utils.logd("hasDiagnostics called");
        return hasProperties(CMBTDiagnostic.class).doOnNext(value -> Utils.logd("hasDiagnostics " + value));
    }

    /**
     * Wraps the library write so its result or error comes through the returned stream; the write
     * runs once for each service that getService emits.
     */
    public Observable<Boolean> writeValue(long nextValue, CMBTCharacteristic characteristic) {
        return cmbtAccess.getService()
            .doOnNext(vehicleDataModel -> Utils.logd("Lights 210"))
            .flatMap(cmbtService -> {
                Utils.logd("Lights 211");
                return callAndWrapListenerWithError((CMBTListenerWithError<Boolean> listener) -> {
                    Utils.logd("Lights 212");
                    cmbtService.updateCharacteristic(characteristic, nextValue, new CMBTListenerWithError<Boolean>() {
                        @Override
                        public void onNext(Boolean aBoolean) {
                            Utils.logd("Lights 213");
                            listener.onNext(aBoolean);
                        }

                        @Override
                        public void onError(CMBTError cmbtError) {
                            Utils.logd("Lights 212E");
                            listener.onError(cmbtError);
                        }
                    });
                });
            })
            .doOnNext(vehicleDataModel -> Utils.logd("Lights 220"));
    }

    /**
     * Emits every details array the service reports and never completes on its own. setDisposable
     * ties the inner service subscription to the subscriber, so disposing the outer stream, for
     * example through take(1) in obThisBatchCompleted, ends the inner one too.
     */
    public Observable<String[]> getCurrentUpdateDetails() {
        return Observable.create(new ObservableOnSubscribe<String[]>() {
            @Override
            public void subscribe(ObservableEmitter<String[]> emitter) throws Exception {
                emitter.setDisposable(cmbtAccess.getService()
                    .subscribe(cmbtService -> cmbtService.getNextUpdateDetails(emitter::onNext)));
            }
        });
    }

    /**
     * The same stream as get(range), converted to the app's own observable type.
     */
    public com.valberex.architecture.component.shared.observable.Observable getObs(Metric range) {
        Observable<VehicleDataModel> vehicleDataModelObservable = get(range);
        return StandinUtils.rxToObs(vehicleDataModelObservable);
    }

    /**
     * Emits the metric's model each time the map is re-emitted. Values change inside the model, so
     * the model object stays the same while its data changes. The filter only matters before
     * createAllMetricMap has run.
     */
    public Observable<VehicleDataModel> get(Metric metric) {
        return getAllMetricMap().filter(metricVehicleDataModelMap -> metricVehicleDataModelMap.get(metric) != null)
            .map(metricVehicleDataModelMap -> metricVehicleDataModelMap.get(metric));
    }

    public Observable<String> getBleVersion() {
        return cmbtAccess.getService()
            .flatMap(cmbtService -> callAndWrapListener(cmbtService::getBleVersion));
    }

    public Observable<String> getStmVersion() {
        return cmbtAccess.getService()
            .flatMap(cmbtService -> callAndWrapListener(cmbtService::getStmVersion));
    }

    public Observable<String> getFmType() {
        return cmbtAccess.getService()
            .flatMap(cmbtService -> callAndWrapListener(cmbtService::getFirmwareType));
    }

    public Observable<String> getVehicleType() {
        return cmbtAccess.getService()
            .flatMap(cmbtService -> callAndWrapListener(cmbtService::getVehicleType));
    }

    /**
     * connectedState always has a value, since it is created with a default, so this returns true
     * only while the status is CONNECTED.
     */
    public boolean getBluetoothState() {
        boolean hasValue = connectedState.hasValue();
        boolean connected = false;
        if (hasValue) {
            connected = connectedState.getValue() == CMBTService.CMBTServiceStatus.CONNECTED;
        }
        return connected;
    }


    /**
     * charCache is cleared on disconnect, so while disconnected only cached metadata and settings
     * appear.
     */
    public String getDebugData() {
        StringBuilder sb = new StringBuilder();

        sb.append("  characteristics**\n");
        for (Map.Entry<Class, BehaviorSubject<List<? extends CMBTProperty>>> classListBehaviorSubjectEntry : charCache.entrySet()) {
            if (classListBehaviorSubjectEntry != null &&
                classListBehaviorSubjectEntry.getValue() != null &&
                classListBehaviorSubjectEntry.getValue().getValue() != null &&
                !classListBehaviorSubjectEntry.getValue().getValue().isEmpty()
            ) {
                for (CMBTProperty cmbtProperty : classListBehaviorSubjectEntry.getValue().getValue()) {
                    sb.append("    " + cmbtProperty.getName() + " : " + cmbtProperty.getLongValue() + "\n");
                }
            }
        }

        sb.append("  metadata**\n");
        for (CMBTMetadata cmbtMetadata : metadataCache.getValue()) {
            sb.append("    " + cmbtMetadata.getName() + " : " + cmbtMetadata.getLongValue() + "\n");
        }

        sb.append("  settings**\n");
        for (CMBTSetting cmbtSetting : settingsCache.getValue()) {
            sb.append("    " + cmbtSetting.getName() + " : " + cmbtSetting.getLongValue() + "\n");
        }
        Utils.logd("KLTest : " + sb.toString());
        return sb.toString();
    }

    /**
     * Pairs the single service with each setting cached at call time and writes each one's default
     * value. An empty cache writes nothing, and the first failed write ends the remaining results
     * with a logged error.
     */
    public void restoreSettingsDefaults() {
        disposables.add(Observable.combineLatest(
            cmbtAccess.getService().take(1),
            settingsCache.take(1).flatMapIterable(cmbtSettings -> cmbtSettings),
            Pair::new)
            .flatMap(cmbtServiceCMBTSettingPair -> callAndWrapListenerWithError((CMBTListenerWithError<Boolean> listener) -> cmbtServiceCMBTSettingPair.first.updateSetting(cmbtServiceCMBTSettingPair.second, cmbtServiceCMBTSettingPair.second.getDefaultValue(), listener)))
            .subscribe(result -> {
                Utils.logd("restoreSettingsDefaults success : " + result);
            }, throwable -> {
                Utils.loge("restoreSettingsDefaults error : " + throwable);
            }));
    }

    /**
     * Picks four known metadata names and prints them in a fixed order whatever their order in the
     * cache; a later duplicate name overwrites the earlier one, and NUL characters are removed
     * from the model text. For example, only serial 123 gives a newline, "Serial Number: 123", a
     * newline and one more newline.
     */
    public String getDebugModelSnConVBattVData() {

        StringBuilder sb = new StringBuilder();
        String model = null;
        String serial = null;
        String controller = null;
        String battery = null;
        for (CMBTMetadata cmbtMetadata : metadataCache.getValue()) {
            switch(cmbtMetadata.getName()){

                case "text_bms_version":
                    battery = ("Battery Version: " + cmbtMetadata.getLongValue() + "\n");
                    break;
                case "text_bike_model":
                    model = ("Model: " + cmbtMetadata.getStringValue().replaceAll("\0", "") + "\n");
                    break;
                case "text_bike_serial":
                    serial = ("Serial Number: " + cmbtMetadata.getLongValue() + "\n");
                    break;
                case "text_mcu_version":
                    controller = ("Controller Version: " + cmbtMetadata.getLongValue() + "\n");
                    break;
                default: {
                    Utils.logd("NO MATCH " + cmbtMetadata.getName());
                }
            }
        }

        // only entries that were actually found are shown
        if (model != null) {
            sb.append(model);
        }
        if (serial != null) {
            sb.append(serial);
        }
        if (controller != null) {
            sb.append(controller);
        }
        if (battery != null) {
            sb.append(battery);
        }

        String s = "";
        // With nothing found the result is the empty string, without the extra newlines.
        if (sb.length() != 0) {
            s = "\n" + sb.append("\n").toString();
        }
        return s;
    }
}
