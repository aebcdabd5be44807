/*
 * Runs the connect handshake for a module through CMBTAccess. It connects, makes sure the GATT
 * services are present (refreshing them if not), authenticates by hashing a key read from the
 * device, then reads version registers on a 30 second poll until both extension versions are
 * known. Each DeviceInfo built along the way is pushed into the deviceInfo subject, and
 * connectAndAuthenticate pairs that latest value with a HAVE_INFO or WAITING status.
 * Characteristic reads and writes all go through enqueueSingleOperation. The remaining methods
 * pass disconnect events, Bluetooth state and connection state through from CMBTAccess or the
 * local subjects.
 */
package com.valberex.bluetooth.library.internal.repository;

import android.util.Pair;

import com.valberex.bluetooth.library.CMBTModule;
import com.valberex.bluetooth.library.CMBTService;
import com.valberex.bluetooth.library.internal.dataAccess.CMBTAccess;
import com.valberex.bluetooth.library.internal.system.CMBTLogger;
import com.valberex.bluetooth.library.internal.system.CMInternalConstants;
import com.valberex.bluetooth.library.internal.system.Injectable;
import com.valberex.bluetooth.library.internal.system.Util;
import com.valberex.bluetooth.library.internal.system.injection.AppComponent;
import com.valberex.bluetooth.library.internal.types.DeviceInfo;
import com.valberex.bluetooth.library.internal.types.RegistryEntry;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class ConnectRepositoryImp implements Injectable<AppComponent>, ConnectRepository {
    @Inject
    CMBTAccess cmbtAccess;
    @Inject
    CMBTLogger logger;

    /**
     * Starts as false; disconnect is the only place in this class that pushes a value.
     */
    private final BehaviorSubject<Boolean> connected = BehaviorSubject.createDefault(false);
    private final CompositeDisposable disposables = new CompositeDisposable();

    public enum DeviceInfoStatus {
        HAVE_INFO,
        WAITING
    }

    /**
     * Latest DeviceInfo from the version poll; connectAndAuthenticate reads its current value when
     * building each pair.
     */
    private BehaviorSubject<DeviceInfo> deviceInfo = BehaviorSubject.create();

    @Override
    public void inject(AppComponent component) {
        component.inject(this);
    }


    @Override
    public BehaviorSubject<DeviceInfo> getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public BehaviorSubject<Boolean> connected() {
        return connected;
    }


    @Override
    public Observable<Pair<DeviceInfoStatus,DeviceInfo>> connectAndAuthenticate(CMBTModule module) {
        logger.debugExternal("ConnectHelper connectAndAuthenticate : ");
        // For each connect emission: the services check gives true or false, false triggers
        // refreshServices, then servicesSet is checked again. A false authentication result
        // becomes CMBTErrorAuthError. After that, startWith(0) makes the first version read
        // immediate, with another every 30 seconds. takeUntil passes WAITING items through and
        // stops after the first HAVE_INFO, so a device reporting ext1Version -1 on the first read
        // and real values on the second yields WAITING, then HAVE_INFO, then completes.
        return cmbtAccess.connect(module)
                .doOnNext(status -> logger.infoInternal("Called Connect : "))
                .doOnComplete(() -> logger.infoInternal("Completed Connect : "))
                .doOnNext(logStep("CHECK_SERVICES_EXIST : " ))
                .flatMap(stepCheckServices())
                .doOnNext(logStep("REFRESH SERVICES IF REQ : " ))
                .flatMap(servicesSet -> servicesSet?
                        Observable.just(true):refreshServices())
                .doOnNext(logStep("BEFORE SERVICES SET : " ))
                .flatMap(checkServicesSet())
                .doOnNext(logStep("AFTER SERVICES SET : " ))
                .flatMap(stepAuthenticate())
                .flatMap(authenticated -> authenticated ?
                        Observable.just(true) : Observable.<Boolean>error(new CMBTService.CMBTErrorAuthError()))
                .doOnNext(logStep("AUTHENTICATED : " ))
                .flatMap(authenticated -> Observable.interval(30, TimeUnit.SECONDS).startWith(0L)
                        .flatMap(count -> {
                            // A tick while disconnected errors, which ends the poll and the whole
                            // connect stream.
                            if (cmbtAccess.isConnected()) {
                                return Observable.just(count);
                            } else {
                                return Observable.error(new Exception("Waiting For Update when disconnected"));
                            }
                        })
                        .doOnNext(count -> logger.debugInternal("WaitTest tick " + String.valueOf(count)))
                        .map(count -> true)
                        .flatMap(stepGetVersionInfo(module.getSerial()))
                        .doOnNext(any -> logger.debugInternal("WaitTest device info "))
                        .doOnNext(any -> deviceInfo.onNext(any))
                        .map(any-> any.ext1Version != -1 && any.ext2Version != -1? DeviceInfoStatus.HAVE_INFO : DeviceInfoStatus.WAITING)
                        .doOnNext(any -> logger.debugInternal("WaitTest device status " + String.valueOf(any)))
                        .takeUntil(any -> any == DeviceInfoStatus.HAVE_INFO)
                        .doOnNext(any -> logger.debugInternal("WaitTest device status after take " + String.valueOf(any)))
                        .map(any-> new Pair<>(any, deviceInfo.getValue()))
                        .doOnNext(any -> logger.debugInternal("WaitTest after map " + String.valueOf(any)))
                );
    }

    /**
     * Ignores the incoming value and asks the access layer whether services are set.
     */
    private Function<Boolean, ObservableSource<Boolean>> checkServicesSet() {
        return servicesSet ->
                cmbtAccess.servicesSet();
    }

    /**
     * Logs a fixed label and ignores the emitted value, so one helper serves any step type.
     */
    private <T> Consumer<T> logStep(String logex) {
        return tc -> logger.infoExternal(logex);
    }
    @Override
    public ObservableSource<Boolean> refreshServices() {
        return cmbtAccess.refreshServices()
                .doOnNext( v -> logger.debugInternal("ANDROID BT CACHE INVALID, REFRESHING 100"))
                .delay(10, TimeUnit.SECONDS)
                .doOnNext( v -> logger.debugInternal("ANDROID BT CACHE INVALID, REFRESHING 200"))
                .flatMap(any -> checkServicesAndCharacteristics())
                .doOnNext( v -> logger.debugInternal("refreshing Android BT cache : "+v))
                .onErrorResumeNext(new Observable<Boolean>() {
                    // The fallback source errors as soon as it is subscribed, so the original
                    // exception is discarded.
                    @Override
                    protected void subscribeActual(Observer<? super Boolean> observer) {
                        logger.errorExternal("Error refreshing Android BT cache" );
                        observer.onError(new CMBTService.CMBTErrorReadingFirmwareError());
                    }
                });
    }

    private Function<Object, ObservableSource<Boolean>> stepCheckServices() {
        // The connect status is ignored; only the services check result flows on.
        return connect -> {
            return checkServicesAndCharacteristics();
        };
    }

    private Function<Boolean, ObservableSource<DeviceInfo>> stepGetVersionInfo(String serial) {
        // combineLatest waits for both reads: the version characteristic on the INFO service, and
        // a register read that first writes FCFC to the register-id characteristic. The pair holds
        // register bytes first and version bytes second.
        return authenticated -> Observable.combineLatest(
                getSTMVersion().doOnNext(bytes -> logger.infoInternal("getSTMVersion " + Util.bytesToHex(bytes))),
                queryRegVersionInfo()
                        .flatMap(ignored -> getResponseRegVersionInfo())
                        .doOnNext(bytes -> logger.infoInternal("queryRegVersionInfo " + Util.bytesToHex(bytes))),
                (stmVersion, regVersion) -> new Pair<>(regVersion, stmVersion)
        ).map(pair -> {
            // FW type, vehicle type, STM version, bootloader version and BLE flag all come from
            // the register value.
            RegistryEntry registryValue = new RegistryEntry(pair.first);
            byte[] data = registryValue.getValue();
            // Version bytes are decoded as text in the default charset and parsed as a decimal
            // integer. Empty text gives 0; text such as "1.2" fails to parse, is logged, and
            // leaves 0.
            String nrfVersion = new String(pair.second);
            int ver =0;
            try{
                ver = nrfVersion.isEmpty()? 0 : Integer.parseInt(nrfVersion);
            } catch (Exception e){
                logger.errorExternal("NRF could not be parsed : " + e);
            }
            DeviceInfo deviceInfo = new DeviceInfo(
                    serial,
                    Util.FWType(data),
                    Util.VehicleType(data),
                    Util.STMVersion(data),
                    ver,
                    Util.NrfBlVersion(data),
                    Util.isBleModule(data));
            return deviceInfo;
        })
                .flatMap(
                        any -> queryExt1Ext2RegVersionInfo()
                                .flatMap(bytes -> getResponseExt1Ext2RegVersionInfo())
                                .doOnNext(bytes -> logger.infoInternal("queryRegVersionInfo ext1 : " + Util.bytesToHex(bytes)))
                                .map(bytes1 -> {
                                    // Mutates the DeviceInfo built above rather than copying it.
                                    // take(1) ends each poll tick after the first complete result.
                                    any.ext1Version = Util.parseDeviceExt1Information(bytes1);
                                    any.ext2Version = Util.parseDeviceExt2Information(bytes1);
                                    return any;
                                })
                ).take(1);




    }

    private Function<Boolean, ObservableSource<Boolean>> stepAuthenticate() {
        // The incoming value is ignored; authentication always runs.
        return versionInfoReceived -> {
            return authenticate();

        };
    }



    @Override
    public void disconnect() {
        // The access layer is told to disconnect before false is published on connected.
        cmbtAccess.disconnect();
        connected.onNext(false);
        // The guard means a second disconnect skips the dispose; once disposed, the composite
        // stays disposed.
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    @Override
    public PublishSubject<CMBTService.CMBTServiceStatus> subscriberDisconnect() {
        return cmbtAccess.subscriberDisconnect();
    }

    @Override
    public int getBluetoothState() {
        return cmbtAccess.getBluetoothState();
    }

    @Override
    public PublishSubject<Boolean> gatt133Disconnect() {
        return cmbtAccess.gatt133Disconnect();
    }

    private ObservableSource<Boolean> checkServicesAndCharacteristics() {
        return cmbtAccess.checkServicesAndCharacteristics();
    }

    private Observable<Boolean> authenticate() {

        logger.infoInternal("Calling Authenticate");
        // If the auth characteristic already reads 1 in byte 0, the result is true at once.
        // Otherwise the public key is read, its hash written, and auth read again, within a one
        // minute timeout. A 0 in byte 0 throws, and any other value returns whether it equals 1,
        // so 2 gives false without error. Every error, including the timeout or an empty array,
        // becomes false, which connectAndAuthenticate turns into CMBTErrorAuthError.
        return checkAuthorised()
                .flatMap(authenticated -> {
                    if (authorised(authenticated)) {
                        logger.infoExternal("ALREADY_AUTHENTICATED");
                        return Observable.just(authorised(authenticated));
                    } else {
                        logger.infoExternal("GETTING_KEY");
                        return getPublicKey()
                                .doOnNext(bytes -> logger.infoExternal("SENDING_HASH"))
                                .flatMap(bytes -> sendHash(bytes))
                                .doOnNext(auth -> logger.infoExternal("CONFIRM_AUTHORISED"))
                                .flatMap(serviceData -> checkAuthorised())
                                .take(1)
                                .timeout(1, TimeUnit.MINUTES, Observable.error(new RuntimeException("Authenticate timeout")))
                                .map(auth -> {
                                    logger.infoExternal("authenticate: " + auth[0]);
                                    if (auth[0] == 0) {
                                        throw new RuntimeException("Auth failed");
                                    } else {
                                        return authorised(auth);
                                    }
                                });
                    }
                }).onErrorReturn(throwable -> {
                    logger.errorExternal("Auth Error returning false: " + throwable);
                    throwable.printStackTrace();
                    return false;
                });
    }

    private boolean authorised(byte[] value) {
        // Only the first byte is checked; an empty array throws ArrayIndexOutOfBoundsException.
        return value[0] == 0x1;
    }

    private PublishSubject<byte[]> checkAuthorised() {
        logger.infoInternal("Calling checkAuthorised");
        // A read on the SECURITY service with no payload.
        return cmbtAccess.enqueueSingleOperation(CMBTAccess.ServiceType.SECURITY, CMInternalConstants.UUID_AUTH, null, CMBTAccess.OperationType.READ);
    }


    private PublishSubject<byte[]> getSTMVersion() {
        logger.debugExternal("getSTMVersion()");
        // Despite the method name, this reads the NRF version characteristic on the INFO service.
        return cmbtAccess.enqueueSingleOperation(CMBTAccess.ServiceType.INFO, CMInternalConstants.UUID_NRF_VERSION_CHARACTERISTIC_UUID, null, CMBTAccess.OperationType.READ);
    }

    private PublishSubject<byte[]> getPublicKey() {

        return cmbtAccess.enqueueSingleOperation(CMBTAccess.ServiceType.SECURITY, CMInternalConstants.UUID_PUBLIC_KEY, null, CMBTAccess.OperationType.READ);
    }

    private PublishSubject<byte[]> queryRegVersionInfo() {
        // Writing a register ID selects what the next read of the register characteristic returns.
        return cmbtAccess.enqueueSingleOperation(CMBTAccess.ServiceType.METRICS, CMInternalConstants.UUID_CHARACTERISTIC_REGISTER_ID, Util.hexStringToByteArray("FCFC"), CMBTAccess.OperationType.WRITE);
    }

    private PublishSubject<byte[]> getResponseRegVersionInfo() {
        return cmbtAccess.enqueueSingleOperation(CMBTAccess.ServiceType.METRICS, CMInternalConstants.UUID_CHARACTERISTIC_REGISTER, null, CMBTAccess.OperationType.READ);
    }

    private PublishSubject<byte[]> sendHash(byte[] value) {
        byte[] hash = Util.calculateSecurityHash(value);
        // The device receives the hash of the key, never the key itself.
        return cmbtAccess.enqueueSingleOperation(CMBTAccess.ServiceType.SECURITY, CMInternalConstants.UUID_SECURITY_HASH, hash, CMBTAccess.OperationType.WRITE);
    }

    private PublishSubject<byte[]> queryExt1Ext2RegVersionInfo() {
        return cmbtAccess.enqueueSingleOperation(CMBTAccess.ServiceType.METRICS, CMInternalConstants.UUID_CHARACTERISTIC_REGISTER_ID, Util.hexStringToByteArray("FAFA"), CMBTAccess.OperationType.WRITE);
    }

    /**
     * Same register-id write as the others, with FAFB as the selector.
     */
    private PublishSubject<byte[]> queryExtNRegVersionInfo() {
        return cmbtAccess.enqueueSingleOperation(CMBTAccess.ServiceType.METRICS, CMInternalConstants.UUID_CHARACTERISTIC_REGISTER_ID, Util.hexStringToByteArray("FAFB"), CMBTAccess.OperationType.WRITE);
    }

    private PublishSubject<byte[]> getResponseExt1Ext2RegVersionInfo() {
        // Reads the same register characteristic as the main version query; what it returns
        // depends on the register-id write issued just before it.
        return getResponseRegVersionInfo();
    }

}
