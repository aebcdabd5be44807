package com.valberex.bluetooth.library.internal.interactor;

import android.util.Base64;

import com.valberex.bluetooth.library.internal.dataAccess.CMBTAccess;
import com.valberex.bluetooth.library.internal.dataAccess.CMBTAccessImp;
import com.valberex.bluetooth.library.internal.dataAccess.ConfigApiAccess;
import com.valberex.bluetooth.library.internal.dataAccess.DataStoreAccess;
import com.valberex.bluetooth.library.internal.repository.ModuleFrame;
import com.valberex.bluetooth.library.internal.system.CMBTLogger;
import com.valberex.bluetooth.library.internal.system.CMInternalConstants;
import com.valberex.bluetooth.library.internal.system.Injectable;
import com.valberex.bluetooth.library.internal.system.Util;
import com.valberex.bluetooth.library.internal.system.injection.AppComponent;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.Observable;

import javax.inject.Inject;

/**
 * Data to cloud: reads the module's data files and uploads them.
 * <p>
 * A file is requested by writing {@code F0 DC <file> 00 00 00 00 00 00 00} to the register. The
 * module answers on the register notifier with {@code F0 DC <file> <byte count (2)>}, then data
 * frames {@code F0 CD <n> <n bytes>}, and ends the file with {@code F0 00 <file>}. Each data frame
 * is stored as a ModuleFrame until it is uploaded, base64 encoded, to the config API.
 */
public class DataToCloudInteractor implements Injectable<AppComponent> {
    private static final String REQUEST = "F0DC";
    private static final String DATA = "F0CD";
    private static final String END = "F000";
    private static final long FILE_TIMEOUT_SECONDS = 20;

    @Inject
    CMBTAccess cmbtAccess;
    @Inject
    DataStoreAccess dataStoreAccess;
    @Inject
    ConfigApiAccess configApiAccess;
    @Inject
    CMBTLogger logger;

    @Override
    public void inject(AppComponent component) {
        component.inject(this);
    }

    /**
     * Reads files 1 to numberOfFiles one after another; emits true once all of them are stored,
     * so that one upload carries them all (the upload drops every stored frame of the module).
     */
    public Observable<Boolean> startCollectingData(String serial, int numberOfFiles) {
        return Observable.defer(() -> {
            cmbtAccess.enqueueSingleOperation(CMBTAccess.ServiceType.METRICS,
                    CMInternalConstants.UUID_CHARACTERISTIC_REGISTER_NOTIFIER, null, CMBTAccess.OperationType.NOTIFY);
            return Observable.range(1, numberOfFiles).concatMapCompletable(file -> collectFile(serial, file))
                    .andThen(Observable.just(true));
        });
    }

    private Completable collectFile(String serial, int file) {
        byte[] request = Util.hexStringToByteArray(REQUEST + String.format("%02X", file) + "00000000000000");
        return ((CMBTAccessImp) cmbtAccess).dataCharacteristicUpdated
                .doOnSubscribe(d -> cmbtAccess.enqueueSingleOperation(CMBTAccess.ServiceType.METRICS,
                        CMInternalConstants.UUID_CHARACTERISTIC_REGISTER, request, CMBTAccess.OperationType.WRITE))
                .takeUntil((byte[] bytes) -> Util.bytesToHex(bytes).startsWith(END))
                .doOnNext(bytes -> {
                    String hex = Util.bytesToHex(bytes);
                    if (hex.startsWith(DATA) && bytes.length > 2) {
                        int count = Math.min(bytes[2] & 0xFF, bytes.length - 3);
                        ModuleFrame frame = new ModuleFrame(serial);
                        frame.data = new byte[count];
                        System.arraycopy(bytes, 3, frame.data, 0, count);
                        frame.byteCount = count;
                        dataStoreAccess.storeModuleFrame(frame);
                    } else if (hex.startsWith(REQUEST)) {
                        logger.debugExternal("DTC file " + file + " : " + hex);
                    }
                })
                .timeout(FILE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .ignoreElements();
    }

    /**
     * Uploads the stored frames of the module as one base64 text and then drops them.
     */
    public Completable upload(String serial) {
        return dataStoreAccess.getModuleFrames(serial, 0)
                .flatMapCompletable(frames -> {
                    if (frames.isEmpty()) {
                        return Completable.complete();
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    for (ModuleFrame frame : frames) {
                        if (frame.data != null) {
                            out.write(frame.data);
                        }
                    }
                    String data = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
                    return configApiAccess.uploadData(serial, data).andThen(dataStoreAccess.dropModuleFrames(serial));
                });
    }
}
