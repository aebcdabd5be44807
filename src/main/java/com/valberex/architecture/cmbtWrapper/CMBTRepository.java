/*
 * Caches four lists read from the Bluetooth service, each in a BehaviorSubject that starts empty.
 * Each getter returns its subject with empty and already-seen lists filtered out. Any emission
 * that finds its flag false starts a fetch. A fetch waits for a service from cmbtAccess, uses only
 * the first one, and turns the callback call into an Observable. It then pushes the result into
 * the subject, which re-emits it to every subscriber. The flags are cleared on a failed fetch and
 * by disconnected, so the next subscription fetches again.
 */
package com.valberex.architecture.cmbtWrapper;

import com.valberex.architecture.Utils;
import com.valberex.bluetooth.library.CMBTCharacteristic;
import com.valberex.bluetooth.library.CMBTDiagnostic;
import com.valberex.bluetooth.library.CMBTMetadata;
import com.valberex.bluetooth.library.CMBTSetting;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;

public class CMBTRepository {

    /**
     * Must be assigned before any getter is subscribed, because the first emission already calls
     * cmbtAccess.getService().
     */
    CMBTAccess cmbtAccess;

    /**
     * The empty defaults never reach subscribers because of the getters' filters; they only
     * trigger the first fetch.
     */
    BehaviorSubject<List<CMBTCharacteristic>> characteristics = BehaviorSubject.createDefault(new ArrayList<>());
    BehaviorSubject<List<CMBTSetting>> settings = BehaviorSubject.createDefault(new ArrayList<>());
    BehaviorSubject<List<CMBTMetadata>> metaData = BehaviorSubject.createDefault(new ArrayList<>());
    BehaviorSubject<List<CMBTDiagnostic>> diagnostics = BehaviorSubject.createDefault(new ArrayList<>());


    /**
     * Each flag being true stops further fetches for its list; disconnected and fetch failures set
     * it back to false.
     */
    boolean charSet = false;
    boolean settingSet = false;
    boolean metaSet = false;
    boolean diagSet = false;


    public Observable<List<CMBTCharacteristic>> getCharacteristics() {

        // doOnNext runs for each subscriber on every emission, including the value replayed at
        // subscription time, so each new subscriber can start a fetch when the flag is false.
        return characteristics.doOnNext(cmbtCharacteristics -> {
            if (!charSet) updateCharacteristics();
        })
                .filter(cmbtCharacteristics -> !cmbtCharacteristics.isEmpty()).distinct();
    }

    public Observable<List<CMBTSetting>> getSettings() {

        return settings.doOnNext(settings -> {
            if (!settingSet) updateSettings();
        })
                .filter(cmbtCharacteristics -> !cmbtCharacteristics.isEmpty()).distinct();
    }

    public Observable<List<CMBTMetadata>> getMetaData() {

        return metaData.doOnNext(metaData -> {
            if (!metaSet) updateMetaData();
        })
                .filter(cmbtCharacteristics -> !cmbtCharacteristics.isEmpty()).distinct();
    }

    public Observable<List<CMBTDiagnostic>> getDiagnostics() {
        return diagnostics.doOnNext(diagnostics -> {
            if (!diagSet) updateDiagnostics();
        })
                .filter(cmbtCharacteristics -> !cmbtCharacteristics.isEmpty()).distinct();
    }

    private void updateMetaData() {
        Utils.logd("Getting MetaData from Server");
        // take(1) makes a fetch use a single service emission. If no module is set yet, the fetch
        // stays pending until one is.
        cmbtAccess.getService()
                .take(1)
                .flatMap(cmbtService -> WrappedCallUtility.callAndWrapListenerWithError(cmbtService::getMetaData))
                .subscribe(value -> {
                    metaSet = true;
                    metaData.onNext(value);
                }, throwable -> {
                    metaSet = false;
                    Utils.logd("Getting MetaData failed: " + throwable);
                });

    }

    private void updateDiagnostics() {

        Utils.logd("Getting Diagnostics from Server " + String.valueOf(diagnostics.getValue()));
        // Set before the request is sent, so subscribers arriving while it is in flight do not
        // start a second fetch.
        diagSet = true;
        cmbtAccess.getService()
                .take(1)
                .flatMap(cmbtService -> WrappedCallUtility.callAndWrapListenerWithError(cmbtService::getDiagnostics))
                .subscribe(value -> {
                    diagSet = true;
                    diagnostics.onNext(value);
                }, throwable -> {
                    diagSet = false;
                    Utils.logd("Getting Diagnostics failed: " + throwable);
                });

    }

    private void updateCharacteristics() {
        Utils.logd("Getting Chars from Server");
        charSet = true;
        cmbtAccess.getService()
                .take(1)
                .flatMap(cmbtService -> WrappedCallUtility.callAndWrapListenerWithError(cmbtService::getCharacteristics))
                .subscribe(value -> {
                    charSet = true;
                    characteristics.onNext(value);
                }, throwable -> {
                    charSet = false;
                    Utils.logd("Getting Chars failed: " + throwable);
                });
    }

    private void updateSettings() {
        Utils.logd("Getting Settings from Server");
        settingSet = true;
        cmbtAccess.getService()
                .take(1)
                .flatMap(cmbtService -> WrappedCallUtility.callAndWrapListenerWithError(cmbtService::getSettings))
                .subscribe(value -> settings.onNext(value), throwable -> {
                    settingSet = false;
                    Utils.logd("Getting Settings failed: " + throwable);
                });
    }


    /**
     * Only the flags are reset and the cached lists are kept. A new subscriber first gets the old
     * list, if it is non-empty, while the replayed value starts a fresh fetch.
     */
    public void disconnected() {
        Utils.logd("DFUTest CMBTRepository disconnected");
        charSet = false;
        settingSet = false;
        metaSet = false;
        diagSet = false;

    }
}
