/*
 * Runs one Bluetooth module session for callers of the service interface: connecting through a
 * direct path for bonded modules with a scan fallback, shared notification subscriptions for
 * property reads, property and raw register writes, firmware updates that reconnect on their own,
 * and a DTC collect-and-upload run started after each connection. Most work is subscribed on the
 * io scheduler and reported on the Android main thread. The raw register calls are the exception
 * and report on the io thread. The methods share mutable state: the idle and update flags, four
 * listener maps keyed by property unique id, and one CompositeDisposable that disconnect()
 * disposes and replaces. inject() has to run first, because every collaborator is a field that is
 * null until injection.
 */
package com.valberex.bluetooth.library.internal.presentation;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Pair;

import com.valberex.bluetooth.library.CMBTCharacteristic;
import com.valberex.bluetooth.library.CMBTDiagnostic;
import com.valberex.bluetooth.library.CMBTDiscoveryListener;
import com.valberex.bluetooth.library.CMBTError;
import com.valberex.bluetooth.library.CMBTFirmwareAvailableStatus;
import com.valberex.bluetooth.library.CMBTListener;
import com.valberex.bluetooth.library.CMBTListenerWithError;
import com.valberex.bluetooth.library.CMBTMetadata;
import com.valberex.bluetooth.library.CMBTModule;
import com.valberex.bluetooth.library.CMBTProperty;
import com.valberex.bluetooth.library.CMBTService;
import com.valberex.bluetooth.library.CMBTSetting;
import com.valberex.bluetooth.library.internal.PropertyListeners;
import com.valberex.bluetooth.library.internal.dataAccess.BTScannerAccess;
import com.valberex.bluetooth.library.internal.interactor.ConnectInteractor;
import com.valberex.bluetooth.library.internal.interactor.DataToCloudInteractor;
import com.valberex.bluetooth.library.internal.interactor.PropertyInteractor;
import com.valberex.bluetooth.library.internal.interactor.UpdateInteractor;
import com.valberex.bluetooth.library.internal.repository.ConnectRepository;
import com.valberex.bluetooth.library.internal.repository.ConnectRepositoryImp.DeviceInfoStatus;
import com.valberex.bluetooth.library.internal.system.CMBTLogger;
import com.valberex.bluetooth.library.internal.system.ConfigRepository;
import com.valberex.bluetooth.library.internal.system.Injectable;
import com.valberex.bluetooth.library.internal.system.Util;
import com.valberex.bluetooth.library.internal.system.injection.AppComponent;
import com.valberex.bluetooth.library.internal.types.CMBTModuleImp;
import com.valberex.bluetooth.library.internal.types.CMBTSettingImp;
import com.valberex.bluetooth.library.internal.types.PropertyImp;

import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Each instance serves the single module passed to its constructor. Calls that need the module's
 * serial or address read it from that one object, and a scan can overwrite its address.
 */
public class CMBTServiceImp implements CMBTService, Injectable<AppComponent> {
    private static final String API_MANIFEST_KEY = "valberex_api_key";
    /**
     * Seconds that scanForModuleWithId waits for a matching module before it fails with
     * CMBTErrorModuleNotFound.
     */
    private static final long SCANNER_TIMEOUT = 30;
    private static final long DTC_DELAY_AFTER_CONNECT = 10;
    /**
     * Checked at the top of startDtcInternal. While it is true, every CONNECTED status that
     * reaches that method can start a DTC run.
     */
    private static final boolean DTC_ENABLED = true;
    /**
     * Shared by every request, and changed in place by scanConnectAndAuth and update, so a new
     * address is seen by all later calls.
     */
    private final CMBTModule module;
    @Inject
    Context context;
    @Inject
    ConnectInteractor connectInteractor;
    @Inject
    PropertyInteractor propertyInteractor;
    @Inject
    BTScannerAccess btScanner;
    @Inject
    UpdateInteractor updateInteractor;
    @Inject
    CMBTLogger logger;
    @Inject
    ConfigRepository configRepository;
    @Inject
    DataToCloudInteractor dataToCloudInteractor;
    @Inject
    ConnectRepository connectRepository;
    @Inject
    ModuleCache moduleCache;
    /**
     * Each map goes from a PropertyImp unique id to one entry holding the property, its registered
     * listeners and a subscribed flag. requestProperty, removeListener,
     * setupNotificationsIfRequired and resetNotificationListeners all read or change them.
     */
    final Map<String, PropertyListeners<CMBTCharacteristic>> characteristicListeners = new HashMap<>();
    final Map<String, PropertyListeners<CMBTMetadata>> metadataListeners = new HashMap<>();
    final Map<String, PropertyListeners<CMBTSetting>> settingListeners = new HashMap<>();
    final Map<String, PropertyListeners<CMBTDiagnostic>> diagnosticListeners = new HashMap<>();
    /**
     * Holds the current DTC state and starts at IDLE. dtcInProgress treats any other value as a
     * run in progress, so every path that ends a run must push IDLE again.
     */
    BehaviorSubject<CMBTDtcStatus> dtcStatus = BehaviorSubject.createDefault(CMBTDtcStatus.IDLE);
    /**
     * Copy-on-write, so the pacing subscriber in connect and startDtcInternal can loop over the
     * listeners while add and remove run on other threads.
     */
    List<CMBTListenerWithError<CMBTDtcStatus>> dtcListeners = new CopyOnWriteArrayList<>();
    /**
     * disconnect() disposes this composite and swaps in a new one, because a disposed
     * CompositeDisposable disposes anything added to it afterwards.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * connect() refuses to start while this is false. The connect observer sets it false on
     * CONNECTING or CONNECTED and true on subscribe, on DISCONNECTED and on not-connected or
     * not-found errors.
     */
    private boolean idle = true;
    /**
     * The listener from the most recent connect() call. update() uses it again to report the
     * reconnect that follows a finished update stage.
     */
    private CMBTListenerWithError<CMBTServiceStatus> connectListener;
    /**
     * Replaced on each getNextUpdateDetails call and kept outside the composite, so disconnect()
     * does not end it.
     */
    private Disposable updateInfoDisposable = Disposables.disposed();
    /**
     * The listener from the most recent update() call. resumeUpdateAfterReconnect uses it to
     * restart an update after a gatt133 disconnect.
     */
    private CMBTListenerWithError<Integer> resumeUpdateListener;
    /**
     * Set once the update checks pass and the device update is subscribed. It is cleared on update
     * error, on completion, or on the first status of the post-update reconnect. While it is
     * false, gatt133 events in connect() are ignored.
     */
    private boolean updateInProgress = false;
    /**
     * Set when a gatt133 event arrives during an update. The next status after connect's retry
     * reads it, to choose between resuming the update and starting DTC.
     */
    private boolean needsToResumeUpdateAfterGatt133Disconnect = false;
    /**
     * The address of the last module found by a scan. update() falls back to it when the module
     * has no address.
     */
    private String testAddress;

    /**
     * Only stores the module. Every injected collaborator stays null until inject() is called.
     */
    public CMBTServiceImp(CMBTModule module) {
        this.module = module;
    }

    @Override
    public void inject(AppComponent component) {
        // The component fills every @Inject field of this instance.
        component.inject(this);
    }

    @Override
    public boolean getLoggingEnabled() {
        return logger.getLoggingEnabled();
    }

    @Override
    public void setLoggingEnabled(boolean enabled) {
        logger.setLogging(enabled);
    }

    /**
     * Builds one long-lived status chain. It checks bonding, connects directly or falls back to a
     * scan, turns HAVE_INFO into CONNECTED, merges in disconnect and gatt133 streams, retries,
     * then starts DTC or resumes an update. Statuses finally reach the listener through
     * getConnectObserver.
     */
    @Override
    public void connect(final CMBTListenerWithError<CMBTServiceStatus> listener) {
        logger.debugInternal("connect() called");
        if (listener == null) {
            // A null listener is only logged and printed. The call returns without throwing, and
            // no state is changed.
            logger.errorExternal("Tried to call update with null listener");
            new RuntimeException("Tried to call update with null listener").printStackTrace();
            return;
        }
        // Stored before the idle check, so a rejected call still replaces the listener that later
        // post-update reconnects report to.
        connectListener = listener;
        // A second connect() while a session is active fails at once through the listener and
        // starts no new chain.
        if (!idle) {
            listener.onError(new CMBTErrorAlreadyConnectingOrConnected());
            return;
        }
        // Property reads may be answered from the interactor's cache from here on.
        setCachingEnabled(true);

        try {
            connectInteractor.setApiKey(getApiKeyFromAppManifest());
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new CMBTErrorNoValidApiKey());
        }
        // With Bluetooth off the listener gets CMBTErrorBluetoothOff and nothing is subscribed,
        // including the DTC pacing below.
        if (!Util.bluetoothEnabled()) {
            listener.onError(new CMBTErrorBluetoothOff());
            return;
        }
        // zip pairs the nth DTC status with the nth one-second tick. The IDLE that the
        // BehaviorSubject replays goes out after 1 s. If IN_PROGRESS, COMPLETE and IDLE arrive
        // together 30 s later, they pair with ticks already buffered and go out at once. Only
        // bursts that arrive faster than the ticks get spaced one second apart.
        disposables.add(dtcStatus.zipWith(Observable.interval(1000, TimeUnit.MILLISECONDS), (s, aLong) -> s).subscribe(status -> {
            for (CMBTListenerWithError<CMBTDtcStatus> l : dtcListeners) {
                l.onNext(status);
            }
        }, error -> {
            if (error instanceof CMBTError) {
                for (CMBTListenerWithError<CMBTDtcStatus> l : dtcListeners) {
                    l.onError((CMBTError) error);
                }
            }
        }));

        // Observable.just evaluates checkModulePaired right away on the calling thread, before
        // anything subscribes. A later retry reuses that same result and does not check bonding
        // again.
        Observable.just(checkModulePaired(module))
                .compose(this.sanitiseThreads())
                .flatMap(paired -> {
                    // The direct connect needs both a bond and a known address. Otherwise the
                    // error below sends the chain to the scan fallback in onErrorResumeNext.
                    if (paired && module.getAddress() != null) {
                        return Observable.just(module);
                    }
                    return Observable.error(new Throwable("Not Paired, Need AD 10 workaround"));
                }).flatMap(module -> {
                    logger.infoInternal("connect()", "Calling connectAndAuthenticate");
                    return connectInteractor
                            .connectAndAuthenticate(module, listener)
                            .doOnNext(new Consumer<DeviceInfoStatus>() {
                                @Override
                                public void accept(DeviceInfoStatus deviceInfoStatus) throws Exception {
                                    logger.infoInternal("connect()", "After Calling connectAndAuthenticate");
                                }
                            });
                })
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> {
                    if (throwable instanceof CMBTErrorServerDidNotReturnConfig) {
                        return Observable.error(throwable);
                    }
                    if (throwable instanceof IllegalStateException) {
                        return Observable.error(throwable);
                    }
                    logger.infoInternal("connect()", "Calling scanConnectAndAuth after throwable " + throwable);
                    return scanConnectAndAuth(module, listener).observeOn(AndroidSchedulers.mainThread());
                }).doOnNext(new Consumer<DeviceInfoStatus>() {
                    @Override
                    public void accept(DeviceInfoStatus infoStatus) throws Exception {
                        logger.infoInternal("connect()", "Info Status connect 1: " + infoStatus);
                        // WAITING goes straight to the listener as WAITING_FOR_UPDATE_TO_COMPLETE,
                        // bypassing the observer, so it changes neither idle nor notifications.
                        if (infoStatus.equals(DeviceInfoStatus.WAITING)) {
                            listener.onNext(CMBTServiceStatus.WAITING_FOR_UPDATE_TO_COMPLETE);
                        }
                    }
                })
                .doOnNext(new Consumer<DeviceInfoStatus>() {
                    @Override
                    public void accept(DeviceInfoStatus deviceInfoStatus) throws Exception {
                        logger.infoInternal("connect()", "WaitTest before CMBTServiceImp filter");
                    }
                }).filter(new Predicate<DeviceInfoStatus>() {
            @Override
            public boolean test(DeviceInfoStatus deviceInfoStatus) throws Exception {
                return deviceInfoStatus.equals(DeviceInfoStatus.HAVE_INFO);
            }
        }).doOnNext(new Consumer<DeviceInfoStatus>() {
            @Override
            public void accept(DeviceInfoStatus infoStatus) throws Exception {
                logger.infoInternal("connect()", "WaitTest after CMBTServiceImp filter 1");
            }
        })
                .map(deviceInfoStatus -> CMBTService.CMBTServiceStatus.CONNECTED)
                .mergeWith(connectInteractor.subscriberDisconnect()
                        .filter(new Predicate<CMBTServiceStatus>() {
                            @Override
                            public boolean test(CMBTServiceStatus status) throws Exception {
                                // Only DISCONNECTED is merged from the interactor's status stream.
                                // Other values it emits are dropped so they cannot reach the
                                // observer twice.
                                return status == CMBTService.CMBTServiceStatus.DISCONNECTED;
                            }
                        }).doOnNext(new Consumer<CMBTServiceStatus>() {
                            @Override
                            public void accept(CMBTServiceStatus status) throws Exception {
                                logger.infoInternal("connect()", "connect() subscriberDisconnect");
                            }
                        }))
                .mergeWith(connectInteractor.gatt133Disconnect().doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        logger.infoInternal("connect()", "Caught gatt133 from connectInteractor");
                    }
                }).mergeWith(updateInteractor.gatt133Disconnect().doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        logger.infoInternal("connect()", "Caught gatt133 from updateInteractorInteractor");
                    }
                }))
                        .doOnNext(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                logger.infoInternal("connect()", "gatt133Disconnect() emitted. updateInProgress = " + updateInProgress);
                            }
                        })
                        .filter(b -> updateInProgress)
                        .doOnNext(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                // Set before the error is raised, so the next status after
                                // resubscription resumes the update instead of starting DTC.
                                needsToResumeUpdateAfterGatt133Disconnect = true;
                            }
                        })
                        .flatMap(b -> Observable.error(new CMBTErrorGatt133()))
                )
                .retry(3)
                .doOnNext(s -> {
                    logger.infoInternal("connect()", "checking resumeUpdateAfterReconnect : " + needsToResumeUpdateAfterGatt133Disconnect);
                    if (needsToResumeUpdateAfterGatt133Disconnect) {
                        resumeUpdateAfterReconnect();
                    } else {
                        startDtcInternal(s, false);
                    }
                })
                .distinct()
                .doOnNext(new Consumer<CMBTServiceStatus>() {
                    @Override
                    public void accept(CMBTServiceStatus status) throws Exception {
                        logger.infoInternal("connect()", "connect listener = " + (listener == null ? "NULL" : listener.toString()));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getConnectObserver(listener));
    }

    /**
     * The flag is cleared first so that a later reconnect does not resume the update again. update
     * runs with first=false, the same value used for follow-on stages.
     */
    private void resumeUpdateAfterReconnect() {
        needsToResumeUpdateAfterGatt133Disconnect = false;
        if (resumeUpdateListener != null) {
            logger.infoInternal("resumeUpdateAfterReconnect() resuming update");
            update(resumeUpdateListener, false);
        } else {
            logger.errorInternal("Could not resume update listener is null");
        }
    }

    /**
     * Moves both subscription and downstream work to the io scheduler. Callers that report to UI
     * listeners add an observeOn(main) after it.
     */
    private <T> ObservableTransformer<T, T> sanitiseThreads() {
        return tObservable -> tObservable
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    /**
     * Acts only on CONNECTED. With DTC idle it collects data for the module's serial and then
     * uploads it. A run that is already going is reported as an error only when the caller passes
     * error=true, as startManualDtc does. Automatic calls from connect skip it quietly.
     */
    private void startDtcInternal(CMBTServiceStatus status, boolean error) {
        if (!DTC_ENABLED) {
            return;
        }
        if (status == CMBTServiceStatus.CONNECTED) {
            if (!dtcInProgress()) {
                logger.debugExternal("STARTING DTC");
                // IN_PROGRESS is pushed before subscribing, so a call made while this run is
                // starting already sees dtcInProgress() as true.
                dtcStatus.onNext(CMBTDtcStatus.IN_PROGRESS);
                disposables.add(
                        dataToCloudInteractor.startCollectingData(module.getSerial(), 3)
                                .compose(sanitiseThreads())
                                .doOnNext(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean complete) throws Exception {
                                        logger.debugExternal("DTC downloaded data from bike : " + complete);
                                    }
                                })
                                .flatMapCompletable(new Function<Boolean, CompletableSource>() {
                                    @Override
                                    public CompletableSource apply(Boolean b) throws Exception {
                                        return dataToCloudInteractor.upload(module.getSerial());
                                    }
                                })
                                .subscribe(
                                        () -> {
                                            // COMPLETE is followed at once by IDLE, so listeners
                                            // see both and a new run can start straight away.
                                            dtcStatus.onNext(CMBTDtcStatus.COMPLETE);
                                            logger.debugExternal("DTC upload done");
                                            dtcStatus.onNext(CMBTDtcStatus.IDLE);
                                        },
                                        e -> {
                                            logger.errorExternal("DTC error " + e);
                                            // On any failure the status goes back to IDLE without
                                            // passing through COMPLETE. DTC listeners are not sent
                                            // the error itself.
                                            dtcStatus.onNext(CMBTDtcStatus.IDLE);
                                        }
                                )
                );
            } else if (error) {
                // Reached only with error=true while a run is active. Each DTC listener gets its
                // own CMBTErrorDtcAlreadyInProgress.
                logger.errorExternal("DTC already running");
                for (CMBTListenerWithError<CMBTDtcStatus> l : dtcListeners) {
                    l.onError(new CMBTErrorDtcAlreadyInProgress());
                }
            }
        }
    }

    private boolean dtcInProgress() {
        return dtcStatus.getValue() != CMBTDtcStatus.IDLE;
    }

    @Override
    public void addDtcListener(CMBTListenerWithError<CMBTDtcStatus> e) {
        // The new listener gets the current status right away on the calling thread. Later
        // statuses reach it through the paced subscription made in connect.
        e.onNext(dtcStatus.getValue());
        dtcListeners.add(e);
    }

    @Override
    public void removeDtcListener(CMBTListenerWithError<CMBTDtcStatus> e) {
        dtcListeners.remove(e);
    }

    @Override
    public CMBTDtcStatus getDtcStatus() {
        return dtcStatus.getValue();
    }

    /**
     * Scans by serial, retrying scan failures, then copies the found address into this service's
     * module. Only the first match is connected and authenticated, with the listener reporting
     * progress.
     */
    private Observable<DeviceInfoStatus> scanConnectAndAuth(CMBTModule module, CMBTListenerWithError<CMBTServiceStatus> e) {
        logger.debugExternal("CMBT scanAndConnectConnect");

        return scanForModuleWithId(module.getSerial())

                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends CMBTModule>>() {
                    // Each call creates a new anonymous instance, so every scanConnectAndAuth call
                    // gets its own budget of three re-scans, four scans in all.
                    int scanRetryCount = 3;

                    @Override
                    public ObservableSource<CMBTModule> apply(Throwable throwable) throws Exception {
                        if (scanRetryCount > 0) {
                            scanRetryCount--;
                            // The same instance handles errors of the nested scans, so they share
                            // and spend one counter. Example: four timed-out scans cost 4 × 30 s
                            // plus 3 × 5 s of waiting before the error passes on.
                            final Function<Throwable, ObservableSource<? extends CMBTModule>> retryScan = this;
                            return Observable.timer(5, TimeUnit.SECONDS).flatMap(new Function<Long, ObservableSource<CMBTModule>>() {
                                @Override
                                public ObservableSource<CMBTModule> apply(Long aLong) throws Exception {
                                    return scanForModuleWithId(module.getSerial()).onErrorResumeNext(retryScan);
                                }
                            });
                        } else {
                            return Observable.error(throwable);
                        }
                    }
                })
                .compose(this.sanitiseThreads())
                .doOnNext(new Consumer<CMBTModule>() {
                    @Override
                    public void accept(CMBTModule cmbtModule) throws Exception {
                        // The found address is written both to testAddress and to the shared
                        // module, so update() and later direct connects use it. take(1) then
                        // passes only the first match on to connectAndAuthenticate.
                        logger.debugInternal("scanAndConnect add was " + CMBTServiceImp.this.module.getAddress() + " setting to " + cmbtModule.getAddress());
                        testAddress = cmbtModule.getAddress();
                        CMBTServiceImp.this.module.setAddress(cmbtModule.getAddress());
                    }
                })
                .take(1)
                .flatMap(foundModule -> connectInteractor.connectAndAuthenticate(foundModule, e));
    }

    private Observable<CMBTModule> scanForModuleWithId(String serialNumberOfBike) {
        logger.debugExternal("CMBT scanForModuleWithId : " + serialNumberOfBike);
        // The discovery listener emits the first module whose serial matches and then completes.
        // Scanning starts on subscribe. If nothing matches within SCANNER_TIMEOUT, the timeout
        // swaps in CMBTErrorModuleNotFound.
        return Observable.<CMBTModule>create(e ->
                btScanner.addDiscoveryListener(new CMBTDiscoveryListener() {
                    @Override
                    public void onModulesCleared() {
                        // nothing
                    }

                    @Override
                    public void onModuleDiscovered(CMBTModule module) {
                        // The compare uses the serial field of the concrete CMBTModuleImp, so the
                        // scanner is expected to deliver that type.
                        if (((CMBTModuleImp) module).serial.equals(serialNumberOfBike)) {
                            // Scanning stops before the module is emitted, so it does not go on
                            // once a match is found.
                            btScanner.stopLeScan();
                            logger.debugExternal("found module : " + module);
                            e.onNext(module);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void onError(CMBTError error) {
                        btScanner.stopLeScan();
                        e.onError(error);
                    }
                })
        ).doOnSubscribe(d -> btScanner.startLeScan()).timeout(SCANNER_TIMEOUT, TimeUnit.SECONDS, Observable.error(new CMBTErrorModuleNotFound())).onErrorResumeNext(throwable -> {
            // Runs for scanner errors and for the timeout alike, so a failed scan never leaves the
            // scan running. The error is passed on unchanged.
            btScanner.stopLeScan();
            return Observable.error(throwable);
        });
    }

    private Boolean checkModulePaired(CMBTModule module) {
        // Bonded devices are matched to the module by address only. A module with a null address
        // never matches, so it always goes to the scan path.
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();

        for (BluetoothDevice dev : pairedDevices) {
            if (dev.getAddress().equals(module.getAddress())) {
                logger.debugExternal("Found paired device " + module.getAddress());
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the "valberex_api_key" meta-data entry of the app's own manifest. A missing bundle or
     * missing key both surface as NameNotFoundException, so the caller has one failure path.
     */
    private String getApiKeyFromAppManifest() throws PackageManager.NameNotFoundException {
        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle bundle = ai.metaData;
        if (bundle == null) {
            throw new PackageManager.NameNotFoundException();
        }
        String apikey = (String) bundle.get(API_MANIFEST_KEY);
        if (apikey == null) {
            throw new PackageManager.NameNotFoundException();
        }
        return apikey;
    }

    /**
     * Errors handled here are only logged. The caller's listener gets no callback at all.
     */
    public Consumer<Throwable> getDefaultErrorHandler(String methodName) {
        return e -> logger.errorInternal("Error " + methodName + " : ", e);
    }

    @Override
    public void getFirmwareType(final CMBTListener<String> listener) {
        // The four version and type getters share this shape: fetched on io, delivered to
        // listener.onNext on the main thread, with any error only logged.
        disposables.add(propertyInteractor
                .getFirmwareType()
                .compose(this.sanitiseThreads())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onNext, getDefaultErrorHandler("getFirmwareType")));
    }

    @Override
    public void getBleVersion(final CMBTListener<String> listener) {
        disposables.add(propertyInteractor
                .getBleVersion()
                .compose(this.sanitiseThreads())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onNext, getDefaultErrorHandler("getBleVersion")));
    }


    @Override
    public void getStmVersion(final CMBTListener<String> listener) {
        disposables.add(propertyInteractor
                .getStmVersion()
                .compose(this.sanitiseThreads())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onNext, getDefaultErrorHandler("getStmVersion")));
    }

    @Override
    public void getVehicleType(final CMBTListener<String> listener) {
        disposables.add(propertyInteractor
                .getVehicleType()
                .compose(this.sanitiseThreads())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onNext, getDefaultErrorHandler("getVehicleType")));
    }

    @Override
    public void getCharacteristics(final CMBTListenerWithError<List<CMBTCharacteristic>> e) {
        // The interactor's collection is copied into a new ArrayList before it reaches the
        // listener. The same holds for metadata, settings and diagnostics below.
        disposables.add(propertyInteractor
                .getCharacteristicsAvailable(module.getSerial())
                .compose(this.sanitiseThreads())
                .map(ArrayList<CMBTCharacteristic>::new)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e::onNext, getPropertyErrorConsumer(e)));
    }

    /**
     * Only CMBTError values reach the listener's onError. Any other throwable is logged and
     * printed, and the listener hears nothing.
     */
    private Consumer<Throwable> getPropertyErrorConsumer(CMBTListenerWithError<?> e) {
        return throwable -> {
            if (throwable instanceof CMBTError) {
                e.onError((CMBTError) throwable);
            } else {
                logger.errorExternal("getCharacteristics : " + throwable.toString());
                throwable.printStackTrace();
            }
        };
    }

    @Override
    public void getMetaData(CMBTListenerWithError<List<CMBTMetadata>> e) {
        disposables.add(propertyInteractor
                .getMetaDataAvailable(module.getSerial())
                .compose(this.sanitiseThreads())
                .map(ArrayList<CMBTMetadata>::new)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e::onNext, getPropertyErrorConsumer(e)));
    }

    @Override
    public void getSettings(CMBTListenerWithError<List<CMBTSetting>> e) {
        disposables.add(propertyInteractor
                .getSettingsAvailable(module.getSerial())
                .compose(this.sanitiseThreads())
                .map(ArrayList<CMBTSetting>::new)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e::onNext, getPropertyErrorConsumer(e)));
    }

    @Override
    public void getDiagnostics(CMBTListenerWithError<List<CMBTDiagnostic>> e) {
        disposables.add(propertyInteractor
                .getDiagnosticsAvailable(module.getSerial())
                .compose(this.sanitiseThreads())
                .map(ArrayList<CMBTDiagnostic>::new)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e::onNext, getPropertyErrorConsumer(e)));
    }

    @Override
    public void requestValueForCharacteristic(CMBTCharacteristic characteristic, CMBTListenerWithError<CMBTCharacteristic> e) {
        // A characteristic whose access type is not readable fails at once, before any listener is
        // registered. Metadata, settings and diagnostics below go straight to requestProperty
        // without an access-type check.
        if (!Util.readable(characteristic.getAccessType())) {
            e.onError(new CMBTErrorPropertyNotReadable());
        } else {
            requestProperty(characteristic, e, characteristicListeners, propertyInteractor
                    .requestCharacteristic(characteristic, module.getSerial())
                    .compose(this.sanitiseThreads()));
        }
    }

    @Override
    public void requestValueForMetadata(CMBTMetadata metadata, CMBTListenerWithError<CMBTMetadata> e) {
        requestProperty(metadata, e, metadataListeners, propertyInteractor
                .requestMetadata(metadata, module.getSerial())
                .compose(this.sanitiseThreads()));
    }

    @Override
    public void requestValueForSetting(CMBTSetting setting, final CMBTListenerWithError<CMBTSetting> e) {
        requestProperty(setting, e, settingListeners, propertyInteractor
                .requestSetting(setting, module.getSerial())
                .compose(this.sanitiseThreads()));
    }

    @Override
    public void requestValueForDiagnostic(CMBTDiagnostic diagnostic, CMBTListenerWithError<CMBTDiagnostic> e) {
        requestProperty(diagnostic, e, diagnosticListeners, propertyInteractor
                .requestDiagnostic(diagnostic, module.getSerial())
                .compose(this.sanitiseThreads()));
    }

    @Override
    public void removeDiagnosticListener(CMBTListenerWithError<CMBTDiagnostic> e) {
        removeListener(e, diagnosticListeners);
    }

    @Override
    public void removeCharacteristicListener(CMBTListenerWithError<CMBTCharacteristic> e) {
        removeListener(e, characteristicListeners);
    }

    @Override
    public void removeMetadataListener(CMBTListenerWithError<CMBTMetadata> e) {
        removeListener(e, metadataListeners);
    }

    @Override
    public void removeSettingListener(CMBTListenerWithError<CMBTSetting> e) {
        removeListener(e, settingListeners);
    }

    public void removeAllSettingsListeners() {
        // Listeners are copied out first because removeListener removes emptied entries from
        // settingListeners. Doing that inside this loop would throw
        // ConcurrentModificationException.
        List<CMBTListenerWithError<CMBTSetting>> toRemove = new ArrayList<>();
        for (Map.Entry<String, PropertyListeners<CMBTSetting>> entry : settingListeners.entrySet()) {
            for (CMBTListenerWithError<CMBTSetting> listener : entry.getValue()) {
                toRemove.add(listener);
            }
        }
        for (CMBTListenerWithError<CMBTSetting> listener : toRemove) {
            removeSettingListener(listener);
        }
    }

    @Override
    public void updateCharacteristic(CMBTCharacteristic characteristic, long value, CMBTListenerWithError<Boolean> e) {
        if (!Util.bluetoothEnabled()) {
            e.onError(new CMBTErrorBluetoothOff());
            return;
        }
        updateProperty(characteristic, value, e);
    }

    @Override
    public void updateWriteOnlyCharacteristic(CMBTCharacteristic characteristic, CMBTListenerWithError<Boolean> e) {
        if (!Util.bluetoothEnabled()) {
            e.onError(new CMBTErrorBluetoothOff());
            return;
        }
        // Only write-only characteristics are accepted here. The value written comes from the
        // PropertyImp itself, not from the caller.
        if (characteristic.getAccessType() != CMBTProperty.CMAccessType.CMAccessTypeWriteOnly) {
            e.onError(new CMBTErrorPropertyMustBeWriteOnly());
            return;
        }
        updateProperty(characteristic, ((PropertyImp) characteristic).getWriteOnlyValue(), e);
    }

    @Override
    public void updateSetting(CMBTSetting setting, long value, CMBTListenerWithError<Boolean> e) {
        if (!Util.bluetoothEnabled()) {
            e.onError(new CMBTErrorBluetoothOff());
            return;
        }
        // todo, this cast is dodgy
        updateProperty(setting, ((CMBTSettingImp) setting).calculateWriteProperty((int) value), e);
    }

    @Override
    public void disconnect() {
        logger.debugExternal("DISCONNECTING");
        connectInteractor.disconnect();
        configRepository.disconnect();
        propertyInteractor.disconnect();
        // Only the composite's subscriptions are cancelled. That covers property notifications,
        // DTC pacing and runs, and raw register streams. The listener maps and their subscribed
        // flags stay as they are.
        if (!disposables.isDisposed()) {
            disposables.dispose();
            disposables = new CompositeDisposable();
        }
    }

    /**
     * With no internet the chain switches to Observable.never, so the listener gets nothing, not
     * even an error. With Bluetooth off it gets CMBTErrorBluetoothOff. Otherwise it first gets
     * MODULE_FIRMWARE_UPDATE_INFO_REQUESTED, then UPDATE_AVAILABLE or NO_UPDATE_AVAILABLE for each
     * boolean from the interactor.
     */
    @Override
    public void getFirmwareUpdateAvailable(CMBTListenerWithError<CMBTFirmwareAvailableStatus> e) {
        disposables.add(Observable
                .just(true)
                .compose(this.sanitiseThreads())
                .flatMap(d -> {
                    if (!Util.haveInternet()) {
                        return Observable.never();
                    } else {
                        if (!Util.bluetoothEnabled()) {
                            return Observable.error(new CMBTErrorBluetoothOff());
                        }
                        return Observable.just(d);
                    }
                })
                .doOnNext(d -> e.onNext(CMBTFirmwareAvailableStatus.MODULE_FIRMWARE_UPDATE_INFO_REQUESTED))
                .flatMap(d -> updateInteractor.getUpdateAvailable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> e.onNext(status ? CMBTFirmwareAvailableStatus.UPDATE_AVAILABLE : CMBTFirmwareAvailableStatus.NO_UPDATE_AVAILABLE), throwable -> {
                    if (throwable instanceof CMBTError) {
                        CMBTError error = (CMBTError) throwable;
                        e.onError(error);
                    } else {
                        logger.errorInternal(throwable.toString(), throwable);
                    }
                }));
    }

    @Override
    public void updateFirmware(CMBTListenerWithError<Integer> e) {
        // first=true marks the caller's own start. Follow-on stages and resumes after gatt133 pass
        // false.
        update(e, true);
    }

    @Override
    public void getNextUpdateDetails(CMBTListener<String[]> listener) {
        // Each call replaces the field with a new subscription. Results come on the main thread,
        // and errors are only logged.
        updateInfoDisposable = updateInteractor.getUpdateInfoStrings()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onNext, getDefaultErrorHandler("getNextUpdateDetails"));
    }

    /**
     * Runs one update stage and reports integer progress. When progress reaches 100 it
     * disconnects, reconnects by scan, and may start the next stage with first=false once the
     * reconnect reports CONNECTED.
     */
    private void update(final CMBTListenerWithError<Integer> e, boolean first) {
        // Stored even on a path that returns early below, so a resume after gatt133 uses whatever
        // listener was passed last.
        resumeUpdateListener = e;
        // A module with no address falls back to the last address a scan found.
        if (module.getAddress() == null) {
            new RuntimeException("Trying to update without module address : " + module).printStackTrace();
            logger.errorExternal("Using Test Address " + testAddress);
            module.setAddress(testAddress);
        }
        if (e == null) {
            logger.errorExternal("Tried to call update with null listener");
            new RuntimeException("Tried to call update with null listener").printStackTrace();
            return;
        }
        // Internet is checked before Bluetooth, so with both missing the listener gets
        // CMBTErrorNoInternet.
        disposables.add(Observable.just(true)
                .compose(this.sanitiseThreads())
                .flatMap(d -> {
                    if (!Util.haveInternet()) {
                        return Observable.error(new CMBTErrorNoInternet());
                    }
                    if (!Util.bluetoothEnabled()) {
                        return Observable.error(new CMBTErrorBluetoothOff());
                    }
                    return Observable.just(d);
                }).flatMap(d -> {
                    // Set inside the chain, so it becomes true only after both checks pass. From
                    // then on the gatt133 handling in connect() takes effect.
                    updateInProgress = true;
                    return updateInteractor.startDeviceUpdate(module, first);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .startWith(0)
                .distinct()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    // The listener first gets 0 from startWith. distinct then passes each progress
                    // value only once, so a 0 from the interactor, or a value repeated later, is
                    // dropped.
                    e.onNext(integer);
                    // 100 marks the end of a stage and starts the reconnect sequence.
                    if (integer == 100) {
                        logger.infoInternal("after update before connect");
                        // disconnect() disposes the composite that holds this very subscription.
                        // After this 100 no further progress, error or completion callback of this
                        // chain runs. The reconnect below is not added to the composite, so it
                        // survives.
                        disconnect();
                        // Up to three connect attempts, each 10 s after the previous one failed:
                        // at 10 s, then 10 s after the first fails, then 10 s after the second
                        // fails. Each attempt itself allows four scans. If the third attempt
                        // fails, its error goes to the connect observer.
                        Observable.timer(10, TimeUnit.SECONDS)
                                .flatMap(t -> scanConnectAndAuth(module, connectListener))
                                .onErrorResumeNext(Observable.timer(10, TimeUnit.SECONDS)
                                        .flatMap(t -> scanConnectAndAuth(module, connectListener)))
                                .onErrorResumeNext(Observable.timer(10, TimeUnit.SECONDS)
                                        .flatMap(t -> scanConnectAndAuth(module, connectListener)))
                                .doOnNext(new Consumer<DeviceInfoStatus>() {
                                    @Override
                                    public void accept(DeviceInfoStatus deviceInfoStatus) throws Exception {
                                        // Cleared on the first emission of the reconnect, whatever
                                        // its info status. The completion callback that would
                                        // otherwise clear it no longer runs after the disconnect.
                                        updateInProgress = false;
                                    }
                                })
                                .doOnNext(new Consumer<DeviceInfoStatus>() {
                                    @Override
                                    public void accept(DeviceInfoStatus infoStatus) throws Exception {
                                        logger.debugInternal("Info Status connect 2: " + infoStatus);
                                        // As in connect(), WAITING goes straight to the connect
                                        // listener and does not pass through the observer.
                                        if (infoStatus.equals(DeviceInfoStatus.WAITING)) {
                                            connectListener.onNext(CMBTServiceStatus.WAITING_FOR_UPDATE_TO_COMPLETE);
                                        }
                                    }
                                })
                                .doOnNext(new Consumer<DeviceInfoStatus>() {
                                    @Override
                                    public void accept(DeviceInfoStatus deviceInfoStatus) throws Exception {
                                        logger.debugInternal("WaitTest before CMBTServiceImp filter");
                                    }
                                })
                                .filter(new Predicate<DeviceInfoStatus>() {
                                    @Override
                                    public boolean test(DeviceInfoStatus deviceInfoStatus) throws Exception {
                                        return deviceInfoStatus.equals(DeviceInfoStatus.HAVE_INFO);
                                    }
                                })
                                .doOnNext(new Consumer<DeviceInfoStatus>() {
                                    @Override
                                    public void accept(DeviceInfoStatus deviceInfoStatus) throws Exception {
                                        logger.debugInternal("WaitTest after CMBTServiceImp filter 2");
                                    }
                                })
                                .map(status -> CMBTService.CMBTServiceStatus.CONNECTED)
                                .doOnNext(status -> {
                                    logger.debugInternal("after update about to call update 2 shouldContinueUpdating() = " + shouldContinueUpdating());
                                    // The follow-on stage is chosen from the interactor's continue
                                    // flag, which shouldContinueUpdating reads and resets.
                                    if (status == CMBTServiceStatus.CONNECTED) {
                                        if (shouldContinueUpdating()) {
                                            update(e, false);
                                        }
                                    }
                                })
                                .doOnNext(new Consumer<CMBTServiceStatus>() {
                                    @Override
                                    public void accept(CMBTServiceStatus status) throws Exception {
                                        logger.infoInternal("after update connect about to call getConnectObserver : " + status);
                                    }
                                })
                                .subscribe(getConnectObserver(connectListener));
                    }
                }, e1 -> {
                    logger.errorExternal("Start startDeviceUpdate ", e1);
                    // Cleared on any failure, so later gatt133 events are ignored again. Only
                    // CMBTError values reach the listener.
                    updateInProgress = false;
                    if (e1 instanceof CMBTError) {
                        e.onError((CMBTError) e1);
                    } else {
                        logger.errorInternal("Error Updating", e1);
                    }
                }, () -> {
                    // Runs only if the update stream completes before any 100 arrives, because the
                    // disconnect at 100 disposes this subscription.
                    updateInProgress = false;
                    logger.debugExternal("Update Complete, reconnecting");
                }));
    }

    /**
     * Reading the interactor's flag also resets it, so each call uses it up and a second call
     * returns whatever the interactor reports after the reset.
     */
    private boolean shouldContinueUpdating() {
        boolean shouldContinueUpdating = updateInteractor.shouldContinueUpdating();
        updateInteractor.resetsShouldContinueUpdating();
        return shouldContinueUpdating;
    }

    @Override
    public int getBluetoothState() {
        return connectInteractor.getBluetoothState();
    }

    @Override
    public void writeData(String characteristicUuid, byte[] data, CMBTListenerWithError<Boolean> e) {
        // With Bluetooth off the listener fails before the data is logged or checked.
        if (!Util.bluetoothEnabled()) {
            e.onError(new CMBTErrorBluetoothOff());
            return;
        }
        logger.infoExternal("called writeData with " + characteristicUuid + " > " + Util.bytesToHex(data));

        // Exactly 10 bytes are accepted. An 8-byte array gets CMBTErrorByteLengthIncorrect and
        // nothing is written.
        if (data.length != 10) {
            e.onError(new CMBTErrorByteLengthIncorrect());
            return;
        }

        // Results here and in requestData and notifyChangesOnRegister reach the listener on the io
        // thread, with no switch to the main thread. The operation is queued only once the io
        // thread listens (defer), so a quick answer is not lost.
        disposables.add(
                Observable.defer(() -> propertyInteractor.postRawToRegister(characteristicUuid, data))
                        .compose(this.sanitiseThreads())
                        .subscribe(
                                result -> e.onNext(true),
                                error -> {
                                    logger.debugExternal("Error" + error);
                                    // Any failure, CMBTError or not, is wrapped in a write error
                                    // that carries the original's text. On success the listener
                                    // gets true, whatever value the interactor emitted.
                                    e.onError(new CMBTErrorGeneraRawWrite(error.toString()));
                                }
                        )
        );
    }

    @Override
    public void requestData(byte[] data, CMBTListenerWithError<byte[]> e) {
        if (!Util.bluetoothEnabled()) {
            e.onError(new CMBTErrorBluetoothOff());
            return;
        }
        // Unlike writeData, a null or wrong-length request throws on the caller's thread instead
        // of reporting through the listener. The Bluetooth check above comes first, so with
        // Bluetooth off a bad array still gets CMBTErrorBluetoothOff.
        if ((data == null) || (data.length != 2)) {
            throw new RuntimeException("requestData must be 2 bytes");
        }

        logger.infoExternal("called requestData with " + Util.bytesToHex(data));

        // Each byte array read is passed on as it is. Failures are wrapped in
        // CMBTErrorGeneralRequestData with the original's text.
        this.disposables.add(
                Observable.defer(() -> propertyInteractor.readRawBytes(data))
                        .compose(this.sanitiseThreads())
                        .subscribe(
                                e::onNext,
                                error -> {
                                    logger.debugExternal("Error" + error);
                                    e.onError(new CMBTErrorGeneralRequestData(error.toString()));
                                }
                        )
        );
    }

    @Override
    public void notifyChangesOnRegister(String registryId, CMBTListenerWithError<byte[]> e) {
        if (!Util.bluetoothEnabled()) {
            e.onError(new CMBTErrorBluetoothOff());
            return;
        }
        // Stays subscribed, with each notification delivered as raw bytes, until disconnect()
        // disposes the composite.
        this.disposables.add(propertyInteractor.rawRegisterNotifications(registryId)
                .compose(this.sanitiseThreads())
                .subscribe(
                        e::onNext,
                        error -> {
                            logger.debugExternal("Error" + error);
                            e.onError(new CMBTErrorGeneralNotifyChangesOnRegister(error.toString()));
                        }
                ));
    }

    @Override
    public void notifyAirSpyValue(CMBTListenerWithError<AirPressureSensorData> e) {
        // Listens on the fixed registry id of AirPressureSensorData and builds one such object
        // from each notification. Unlike the raw register calls, results are delivered on the main
        // thread.
        this.disposables.add(propertyInteractor.rawRegisterNotifications(AirPressureSensorData.REGISTRY_ID)
                .map(AirPressureSensorData::new)
                .compose(this.sanitiseThreads())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        e::onNext,
                        error -> e.onError(new CMBTErrorGeneralNotifyChangesOnRegister(error.toString()))
                ));
    }

    @Override
    public void startManualDtc() {
        // Passes CONNECTED whatever the real connection state is, with error=true, so a run
        // already going is reported to DTC listeners as CMBTErrorDtcAlreadyInProgress.
        startDtcInternal(CMBTServiceStatus.CONNECTED, true);
    }

    public Observer<CMBTServiceStatus> getConnectObserver(final CMBTListenerWithError<CMBTServiceStatus> listener) {
        // With a null listener the returned observer only logs each event. The chain still runs,
        // but nobody is told.
        if (listener == null) {
            logger.errorExternal("Called getConnectObserver with null listener", new RuntimeException("Called getConnectObserver with null listener"));
            return new Observer<CMBTServiceStatus>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    logger.errorExternal("connect subscribed with null listener", new RuntimeException("connect completed with null listener"));
                }

                @Override
                public void onNext(@NonNull CMBTServiceStatus s) {
                    logger.errorExternal("connect onNext with null listener", new RuntimeException("connect completed with null listener"));
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    logger.errorExternal("connect onError with null listener", e);
                }

                @Override
                public void onComplete() {
                    logger.errorExternal("connect completed", new RuntimeException("connect completed with null listener"));
                }
            };
        }

        return new Observer<CMBTServiceStatus>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // onSubscribe sends CONNECTING to the listener directly, not through onNext, so
                // idle stays true here until a CONNECTING or CONNECTED status passes through
                // onNext.
                idle = true;
                listenerOnNext(CMBTServiceStatus.CONNECTING);
            }

            @Override
            public void onNext(@NonNull CMBTServiceStatus s) {
                // DISCONNECTED clears every subscribed flag, so the next CONNECTED subscribes all
                // registered property listeners again.
                if (s.equals(CMBTServiceStatus.DISCONNECTED)) {
                    idle = true;
                    onDisconnected();
                } else if (s.equals(CMBTServiceStatus.CONNECTING)) {
                    idle = false;
                } else if (s.equals(CMBTServiceStatus.CONNECTED)) {
                    idle = false;
                    onConnected();
                }
                listenerOnNext(s);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // For a CMBTError the listener gets DISCONNECTED and then the error. Not-connected
                // and not-found errors also reset idle and send a second DISCONNECTED. Any other
                // throwable is only logged, and idle is left unchanged.
                if (e instanceof CMBTError) {
                    listenerOnError((CMBTError) e);
                    e.printStackTrace();
                    if (e instanceof CMBTErrorModuleNotConnected || e instanceof CMBTErrorModuleNotFound) {
                        idle = true;
                        listenerOnNext(CMBTServiceStatus.DISCONNECTED);
                    }
                } else {
                    logger.errorInternal("connect: ", e);
                }
            }

            @Override
            public void onComplete() {
                logger.debugExternal("CONNECT CHAIN COMPLETED");
            }

            private void listenerOnNext(CMBTServiceStatus status) {
                logger.infoInternal("CMBTServiceStatus listenerOnNext : " + status);
                listener.onNext(status);
            }

            // DISCONNECTED always goes out before the error, so listeners can treat the error as
            // the end of the session.
            private void listenerOnError(CMBTError error) {
                logger.errorInternal("CMBTServiceStatus listenerOnNext : " + error);
                listener.onNext(CMBTServiceStatus.DISCONNECTED);
                listener.onError(error);
            }
        };
    }

    private void onConnected() {
        setupNotificationsIfRequired();
    }

    /**
     * For each entry in the four maps, builds that property's request stream and hands it over
     * with the entry's id. Only entries whose subscribed flag is false actually get subscribed.
     */
    private void setupNotificationsIfRequired() {
        for (PropertyListeners<CMBTSetting> listeners : settingListeners.values()) {
            setupNotificationsIfRequired(settingListeners, ((PropertyImp) listeners.property).getUniqueId(), propertyInteractor
                    .requestSetting(listeners.property, module.getSerial())
                    .compose(this.sanitiseThreads()));
        }
        for (PropertyListeners<CMBTCharacteristic> listeners : characteristicListeners.values()) {
            setupNotificationsIfRequired(characteristicListeners, ((PropertyImp) listeners.property).getUniqueId(), propertyInteractor
                    .requestCharacteristic(listeners.property, module.getSerial())
                    .compose(this.sanitiseThreads()));
        }
        for (PropertyListeners<CMBTMetadata> listeners : metadataListeners.values()) {
            setupNotificationsIfRequired(metadataListeners, ((PropertyImp) listeners.property).getUniqueId(), propertyInteractor
                    .requestMetadata(listeners.property, module.getSerial())
                    .compose(this.sanitiseThreads()));
        }
        for (PropertyListeners<CMBTDiagnostic> listeners : diagnosticListeners.values()) {
            setupNotificationsIfRequired(diagnosticListeners, ((PropertyImp) listeners.property).getUniqueId(), propertyInteractor
                    .requestDiagnostic(listeners.property, module.getSerial())
                    .compose(this.sanitiseThreads()));
        }
    }

    private void onDisconnected() {
        this.resetNotificationListeners();
    }

    /**
     * Listeners stay registered, and only the flags are cleared, so a reconnect restores their
     * notifications without the callers requesting again.
     */
    private void resetNotificationListeners() {
        for (Map.Entry<String, PropertyListeners<CMBTSetting>> entry : this.settingListeners.entrySet()) {
            entry.getValue().subscribed = false;
        }
        for (Map.Entry<String, PropertyListeners<CMBTMetadata>> entry : this.metadataListeners.entrySet()) {
            entry.getValue().subscribed = false;
        }
        for (Map.Entry<String, PropertyListeners<CMBTCharacteristic>> entry : this.characteristicListeners.entrySet()) {
            entry.getValue().subscribed = false;
        }
        for (Map.Entry<String, PropertyListeners<CMBTDiagnostic>> entry : this.diagnosticListeners.entrySet()) {
            entry.getValue().subscribed = false;
        }
    }

    public void updateProperty(CMBTProperty property, long value, final CMBTListenerWithError<Boolean> e) {
        // The subscribeOn(io) inside sanitiseThreads is nearer the source, so it decides where the
        // update is subscribed; the outer subscribeOn(main) does not. On success the listener gets
        // true, and a non-CMBTError failure is only logged.
        this.disposables.add(
                this.propertyInteractor.updateProperty(property, value)
                        .compose(this.sanitiseThreads())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                result -> e.onNext(true),
                                error -> {
                                    if (error instanceof CMBTError) {
                                        e.onError((CMBTError) error);
                                    } else {
                                        logger.errorExternal("Unhandled updateProperty error ", error);
                                    }
                                }
                        )
        );
    }

    /**
     * Passed straight to the property interactor. connect() turns caching on every time it gets
     * past the idle check.
     */
    void setCachingEnabled(boolean enabled) {
        propertyInteractor.setCachingEnabled(enabled);
    }


    private void checkInternetAvailable(final CMBTListenerWithError e) {
        this.disposables.add(
                Observable.just(true)
                        .compose(this.sanitiseThreads())
                        .map(d -> Util.haveInternet())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            if (!result) {
                                e.onError(new CMBTErrorNoInternet());
                            }
                        }, getDefaultErrorHandler("checkInternetAvailable"))
        );
    }

    private synchronized <T extends CMBTProperty> void requestProperty(T property, CMBTListenerWithError<T> e, Map<String, PropertyListeners<T>> listeners, Observable<CMBTProperty> observable) {
        // The first request for a unique id creates its entry with subscribed=false, so the stream
        // is subscribed below. Example: two screens requesting the same characteristic share one
        // subscription, and both listeners are told of each value.
        if (!listeners.containsKey(((PropertyImp) property).getUniqueId())) {

            logger.infoInternal("Listener: " + property.getName() + " SETTING UP");
            listeners.put(((PropertyImp) property).getUniqueId(), new PropertyListeners<>(property, false));
        }
        logger.infoInternal("Listener: " + ((PropertyImp) property).getUniqueId() + " ADDING LISTENER");
        // The entry surely exists here, because the put above ran if it was missing. The method is
        // synchronized with removeListener, so both edit the maps one at a time.
        Objects.requireNonNull(listeners.get(((PropertyImp) property).getUniqueId())).add(e);

        // For an id already subscribed, the observable passed in is never subscribed. The new
        // listener only joins the existing entry and waits for its next emission.
        setupNotificationsIfRequired(listeners, ((PropertyImp) property).getUniqueId(), observable);
    }

    /**
     * For every entry not yet marked subscribed, subscribes the given observable and then marks
     * the entry subscribed. Emissions are routed by the uniqueId of the emitted property to every
     * listener stored under that id. With a non-null uniqueId only the entry stored under that id
     * is considered.
     */
    @SuppressWarnings("unchecked")
    private <T extends CMBTProperty> void setupNotificationsIfRequired(Map<String, PropertyListeners<T>> listeners, String uniqueId, Observable<CMBTProperty> observable) {
        for (Map.Entry<String, PropertyListeners<T>> entry : listeners.entrySet()) {
            // A null uniqueId does not narrow the loop, so every entry in the map is handled.
            if (uniqueId != null && !entry.getKey().equals(uniqueId)) {
                continue;
            }
            if (!entry.getValue().subscribed) {
                // Emissions move to the main thread, so listener callbacks and the map lookups
                // below run there.
                disposables.add(observable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                        p -> {
                            PropertyImp property = (PropertyImp) p;
                            // Values are routed by the emitted property's own id, not by the
                            // entry's key. An id with no entry left, for example after its last
                            // listener was removed, is only logged.
                            if (listeners.containsKey(property.getUniqueId())) {
                                for (CMBTListenerWithError<T> pair : Objects.requireNonNull(listeners.get(property.getUniqueId()))) {
                                    pair.onNext((T) p);
                                }
                            } else {
                                logger.errorInternal("sdk property update with no listener : " + property.getUniqueId());
                            }
                        }, e -> {
                            logger.errorInternal("sdk requestValueForCharacteristic " + observable.getClass().getName(), e);
                            e.printStackTrace();
                        }));
            }
            // The flag is set whether a subscription was made just now or earlier. A stream that
            // later fails is only logged and is not subscribed again until a DISCONNECTED clears
            // the flags.
            entry.getValue().subscribed = true;
        }
    }

    private String getTime() {
        Date time = new Date();
        return time.getHours() + ":" + time.getMinutes() + ":" + time.getSeconds() + ":" + time.toInstant();
    }

    private <T extends CMBTProperty> void printListenerInfo(Map<String, List<Pair<String, CMBTListenerWithError<T>>>> listeners) {
        String string = "Listeners:\n";
        for (Map.Entry<String, List<Pair<String, CMBTListenerWithError<T>>>> entry : listeners.entrySet()) {
            string += entry.getKey() + "\n";
            for (Pair<String, CMBTListenerWithError<T>> pair : entry.getValue()) {
                string += "   " + pair.second.getTag() + ":" + pair.second + "\n";
            }
        }
        logger.infoInternal(string);
    }

    /**
     * Removes every occurrence of the listener, matched by equals, from the first entry that holds
     * it, then stops. A listener registered under two properties needs one call per property. An
     * entry left empty is removed from the map and its id is passed to stopListening.
     */
    private synchronized <T extends CMBTProperty> void removeListener(CMBTListenerWithError<T> listener, Map<String, PropertyListeners<T>> listeners) {
        boolean listenerFound = false;
        String uniqueId = null;
        for (Map.Entry<String, PropertyListeners<T>> entry : listeners.entrySet()) {
            List<CMBTListenerWithError<T>> listenersToRemove = findListener(entry, listener);
            if (!listenersToRemove.isEmpty()) {
                listenerFound = true;
                logger.infoInternal("Removing listener for " + listener + ", times found : " + listenersToRemove.size());
                entry.getValue().removeAll(listenersToRemove);
                // Only an entry emptied by this call is recorded. It is removed after the loop,
                // because removing it during the entrySet iteration would throw
                // ConcurrentModificationException.
                if (entry.getValue().isEmpty()) {
                    uniqueId = entry.getKey();
                }
                break;
            }
        }
        if (!listenerFound) {
            logger.infoInternal("failed to remove listener : " + listener);
        }
        if (uniqueId != null) {
            listeners.remove(uniqueId);
            propertyInteractor.stopListening(uniqueId);
        }
    }


    /**
     * Gathers every listener in the entry that equals the given one, so duplicates added by
     * repeated requests are all removed together.
     */
    private <T extends CMBTProperty> List<CMBTListenerWithError<T>> findListener(Map.Entry<String, PropertyListeners<T>> entry, CMBTListenerWithError<T> listener) {
        List<CMBTListenerWithError<T>> toDelete = new ArrayList<>();
        for (CMBTListenerWithError<T> l : entry.getValue()) {
            if (l.equals(listener)) {
                toDelete.add(l);
            }
        }
        return toDelete;
    }

    @Override
    public String getFrameworkVersion() {
        return "1.6.22";
    }
}
