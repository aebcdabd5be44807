/*
 * Drives the connection to a module and the setup that follows it. connectAndAuthenticate takes
 * the first status and device pair from the connect repository. Unless that status is WAITING, it
 * loads the module config, has the property repository set up its subscriptions, and reads every
 * readable property that has write info. It then pushes true into the repository's connected
 * subject. A missing config from the server is reported to the listener on the main thread instead
 * of failing the stream, and the other public methods pass straight through to the connect and
 * config repositories.
 */
package com.valberex.bluetooth.library.internal.interactor;

import com.valberex.bluetooth.library.CMBTError;
import com.valberex.bluetooth.library.CMBTListenerWithError;
import com.valberex.bluetooth.library.CMBTModule;
import com.valberex.bluetooth.library.CMBTProperty;
import com.valberex.bluetooth.library.CMBTService;
import com.valberex.bluetooth.library.internal.dataAccess.CMBTConfigImp;
import com.valberex.bluetooth.library.internal.repository.ConnectRepository;
import com.valberex.bluetooth.library.internal.repository.ConnectRepositoryImp;
import com.valberex.bluetooth.library.internal.repository.PropertyRepository;
import com.valberex.bluetooth.library.internal.system.CMBTLogger;
import com.valberex.bluetooth.library.internal.system.ConfigRepository;
import com.valberex.bluetooth.library.internal.system.Injectable;
import com.valberex.bluetooth.library.internal.system.injection.AppComponent;
import com.valberex.bluetooth.library.internal.types.CMBTCharacteristicImp;
import com.valberex.bluetooth.library.internal.types.CMBTSettingImp;
import com.valberex.bluetooth.library.internal.types.DeviceInfo;
import com.valberex.bluetooth.library.internal.types.PropertyImp;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ConnectInteractor implements Injectable<AppComponent> {

    /**
     * These fields are set by the container during inject, and every method below dereferences
     * them, so inject must run before any other call.
     */
    @Inject
    ConnectRepository connectRepository;
    @Inject
    ConfigRepository configRepository;
    @Inject
    PropertyRepository propertyRepository;
    @Inject
    CMBTLogger logger;

    @Override
    public void inject(AppComponent appComponent) {
        appComponent.inject(this);
    }


    /**
     * Emits a single status. WAITING comes back at once when the repository reports it; any other
     * status comes back once config loading and the cache-populating reads have finished. Nothing
     * runs until the result is subscribed.
     */
    public Observable<ConnectRepositoryImp.DeviceInfoStatus> connectAndAuthenticate(final CMBTModule cmModule, final CMBTListenerWithError<CMBTService.CMBTServiceStatus> listener) {
        logger.infoInternal("connectAndAuthenticate");

        // take(1) keeps only the first pair, so later status changes from the repository do not
        // start the setup again.
        return connectRepository.connectAndAuthenticate(cmModule)
                .take(1)
                .flatMap(pair -> {
                    if (pair.first == ConnectRepositoryImp.DeviceInfoStatus.WAITING) {
                        logger.debugInternal("Info Status connectAndAuthenticate 0 : " + pair.first);
                        return Observable.just(pair.first);
                    }
                    logger.debugInternal("Info Status connectAndAuthenticate 1 : " + pair.first);
                    // The Boolean from setup is thrown away and map puts the status back, so both
                    // branches emit the same type.
                    return getConfigAndSetupSubscriptions(cmModule, pair.second, listener)
                            .take(1)
                            .map(useless -> pair.first);
                });
    }

    /**
     * Runs the post-connect setup for one device and emits true once, either when setup is done or
     * when the server returned no config.
     */
    private Observable<Boolean> getConfigAndSetupSubscriptions(final CMBTModule cmModule, DeviceInfo device, final CMBTListenerWithError<CMBTService.CMBTServiceStatus> listener) {

        return Observable.just(device)
                .doOnNext(deviceInfo -> logger.debugExternal("After connectAndAuth device = " + deviceInfo + " : "))
                .flatMap(deviceInfo -> configRepository.observeConfig(device, cmModule.getSerial()))
                .take(1)
                .doOnNext(config -> logger.debugExternal("CONFIG : " + config))
                .doOnNext(cmbtConfigImp -> propertyRepository.setupSubscriptions(cmbtConfigImp))
                .subscribeOn(Schedulers.io())
                .flatMap(cmbtConfigImp -> {
                    logger.debugExternal("readAllCharacteristicWithWriteInfoToPopulateCache");
                    return readAllCharacteristicWithWriteInfoToPopulateCache(cmbtConfigImp)
                            .doOnNext(useless -> connectRepository.connected().onNext(true));
                })
                .onErrorResumeNext(throwable -> {
                    logger.debugExternal("CMBT calling troubleshoot connect : " + throwable);
                    // Only the missing-config error is absorbed. The listener is called on the
                    // Android main thread, and the stream emits true so that
                    // connectAndAuthenticate still returns its status. Any other error goes on
                    // downstream.
                    if (throwable instanceof CMBTService.CMBTErrorServerDidNotReturnConfig) {
                        Observable.just((CMBTError) throwable).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CMBTError>() {
                            @Override
                            public void accept(CMBTError cmbtError) throws Exception {
                                listener.onError((CMBTError) throwable);
                            }
                        });
                        return Observable.just(true);
                    }
                    return Observable.error(throwable);
                })
                .doOnError(throwable -> {
                    if (throwable instanceof CompositeException) {
                        CompositeException compositeException = (CompositeException) throwable;
                        List<Throwable> exceptions = compositeException.getExceptions();
                        for (Throwable e : exceptions) {
                            logger.errorInternal("connectAndAuthenticate : " + e, e);
                        }
                    }
                });
    }

    /**
     * This method and the three after it forward to a repository with no added logic.
     */
    public void disconnect() {
        connectRepository.disconnect();
    }

    public PublishSubject<CMBTService.CMBTServiceStatus> subscriberDisconnect() {
        return connectRepository.subscriberDisconnect();
    }

    public int getBluetoothState() {
        return connectRepository.getBluetoothState();
    }

    public void setApiKey(String apiKey) {
        configRepository.setApiKey(apiKey);
    }

    /**
     * After being authenticated we must read all characteristics to check which ones require pop cache
     * (ie which ones can be written and therefore read to provide a cached value).
     */
    private Observable<Boolean> readAllCharacteristicWithWriteInfoToPopulateCache(CMBTConfigImp config) {
        // Characteristics and settings are pooled into one list, and a null list from the config
        // counts as empty.
        List<Observable<CMBTProperty>> obsPopCacheReadList = new ArrayList<>();

        List<PropertyImp> allProperties = new ArrayList<>();

        ArrayList<CMBTCharacteristicImp> characteristics = config.getCharacteristics();
        if (characteristics != null) {
            allProperties.addAll(characteristics);
        }

        ArrayList<CMBTSettingImp> settings = config.getSettings();
        if (settings != null) {
            allProperties.addAll(settings);
        }

        if (!allProperties.isEmpty()) {

            for (PropertyImp property : allProperties) {

                // A property is read only when it has write info and is readable. For example, a
                // writable but unreadable setting is skipped and logged.
                if (property.getWriteInfo() != null && property.readable()) {

                    logger.infoInternal("PopCache ADDING : " + property.getName());

                    // Deferred: each read is queued only when subscribed, so its result cannot
                    // arrive before anyone listens.
                    obsPopCacheReadList.add(Observable.defer(() -> propertyRepository.requestPropertyFromDevice(property, config)));

                } else {
                    logger.infoInternal("PopCache SKIPPING : " + property.getName());
                }
            }
        }

        // flatMap runs the reads concurrently, and toList waits for all of them before the results
        // are replaced by a single true. With no reads queued, toList emits an empty list, so true
        // comes at once. An error in any read ends the whole stream with that error.
        return Observable
                .fromIterable(obsPopCacheReadList)
                .flatMap(propertyObservable -> propertyObservable.observeOn(Schedulers.computation()))
                .toList()
                .map(cmbtProperties -> true)
                .toObservable()
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        logger.debugExternal("readAllCharacteristicWithWriteInfoToPopulateCache 130");
                    }
                });
    }


    /**
     * Hands back the repository's subject unchanged.
     */
    public PublishSubject<Boolean> gatt133Disconnect() {
        return connectRepository.gatt133Disconnect();
    }
}
