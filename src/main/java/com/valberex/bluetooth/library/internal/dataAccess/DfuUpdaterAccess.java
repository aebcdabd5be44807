/*
 * Runs Nordic DFU firmware updates and turns the library's callbacks into Rx streams. inject must
 * run first: it fills context and logger and registers this object as the progress and log
 * listener. update makes a fresh progress subject, configures and starts DfuService for the
 * device's address and zip file, and returns that subject. The subject then receives percentages,
 * completion or an error from the callbacks. A second update replaces the subject, so earlier
 * subscribers stop getting events, while gatt133Subject is shared for the object's lifetime.
 */
package com.valberex.bluetooth.library.internal.dataAccess;

import android.content.Context;
import android.os.Build;

import com.valberex.bluetooth.library.CMBTModule;
import com.valberex.bluetooth.library.CMBTService;
import com.valberex.bluetooth.library.DfuService;
import com.valberex.bluetooth.library.internal.system.CMBTLogger;
import com.valberex.bluetooth.library.internal.system.Injectable;
import com.valberex.bluetooth.library.internal.system.injection.AppComponent;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.io.File;

import javax.inject.Inject;

import no.nordicsemi.android.dfu.DfuLogListener;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class DfuUpdaterAccess implements DfuProgressListener, DfuLogListener, Injectable<AppComponent> {

    /**
     * Number of packets sent between receipt notifications from the device.
     */
    private static final int PACKET_RECEIPT_NOTIFICATION = 4;
    @Inject
    Context context;
    @Inject
    CMBTLogger logger;
    private String channelId;
    /**
     * Null until the first update, so callbacks arriving before then are only logged.
     */
    private PublishSubject<Integer> progress;

    /**
     * Never completed here; subscribers receive only events emitted after they subscribe.
     */
    private final PublishSubject<Boolean> gatt133Subject = PublishSubject.create();

    /**
     * Library log lines are copied to the external log along with their level.
     */
    @Override
    public void onLogEvent(String deviceAddress, int level, String message) {
        logger.infoExternal("DFU onLogEvent " + level + ">" + message);
    }

    @Override
    public void onDeviceConnecting(String deviceAddress) {
        logger.infoExternal("DFU: onDeviceConnecting: ");
    }

    @Override
    public void onDeviceConnected(String deviceAddress) {
        logger.infoExternal("DFU: onDeviceConnected: " + deviceAddress);
    }

    @Override
    public void onDfuProcessStarting(String deviceAddress) {
        logger.infoExternal("DFU: onDfuProcessStarting: " + deviceAddress);
    }

    @Override
    public void onDfuProcessStarted(String deviceAddress) {
        logger.infoExternal("DFU: onDfuProcessStarted: " + deviceAddress);
    }

    @Override
    public void onEnablingDfuMode(String deviceAddress) {
        logger.infoExternal("DFU: onEnablingDfuMode: " + deviceAddress);
    }

    @Override
    public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
        logger.infoExternal("DFU onProgressChanged > " + percent + "%");
        // Percentages are forwarded for whatever device address the callback reports; no address
        // filter is applied.
        if (progress != null) {
            progress.onNext(percent);
        }
    }

    @Override
    public void onFirmwareValidating(String deviceAddress) {
        logger.debugExternal("DFU: onFirmwareValidating: " + deviceAddress);
    }

    @Override
    public void onDeviceDisconnecting(String deviceAddress) {
        logger.debugExternal("DFU: onDeviceDisconnecting: " + deviceAddress);
    }

    @Override
    public void onDeviceDisconnected(String deviceAddress) {
        logger.debugExternal("DFU: Update onDeviceDisconnected: " + deviceAddress);
    }

    @Override
    public void onDfuCompleted(String deviceAddress) {
        logger.debugExternal("DFU: Step Completed 200" + deviceAddress);
        if (progress != null) {
            // Once completed, the PublishSubject ignores any further percentage values.
            progress.onComplete();
        }
    }

    @Override
    public void onDfuAborted(String deviceAddress) {
        logger.debugExternal("DFU: onDfuAborted: " + deviceAddress);
        if (progress != null) {
            // An abort ends progress with a RuntimeException.
            progress.onError(new RuntimeException("DFU aborted"));
        }
    }

    @Override
    public void onError(String deviceAddress, int error, int errorType, String message) {
        logger.errorInternal("DFU > onError: " + error + " type:" + errorType + " msg:" + message);
        // Error 1 with type 2 maps to CMBTErrorGatt1, and error 133 with type 1 to
        // CMBTErrorGatt133. Any other pair reaches progress as a generic Throwable carrying the
        // message, or "no message" when it is null.
        if (error == 1 && errorType == 2) {
            // Both GATT cases, including error 1, signal gatt133Subject before failing progress.
            gatt133Subject.onNext(true);
            if (progress != null)
                progress.onError(new CMBTService.CMBTErrorGatt1());
        } else if (error == 133 && errorType == 1) {
            gatt133Subject.onNext(true);
            if (progress != null)
                progress.onError(new CMBTService.CMBTErrorGatt133());
        } else {
            // The message is wrapped twice, in a RuntimeException inside a plain Throwable.
            if (progress != null)
                progress.onError(new Throwable(new RuntimeException(message == null ? "no message" : message)));
        }


    }


    @Override
    public void inject(AppComponent component) {
        component.inject(this);
        // Registration needs the injected context, so setup must follow injection.
        setup();
    }

    private void setup() {
        DfuServiceListenerHelper.registerProgressListener(context, this);
        DfuServiceListenerHelper.registerLogListener(context, this);
    }

    public Observable<Integer> updateFirmware(CMBTModule device, File file) {
        return update(device, file);
    }


    /**
     * Start an update of the passed in firmware file onto the passed in device
     */
    public Observable<Integer> update(CMBTModule device, File file) {

        // Created before the null check, so even a rejected call replaces the previous caller's
        // subject.
        progress = PublishSubject.create();
        // A null device or address is rejected before any DFU setup, and the exception is thrown
        // synchronously rather than through the returned Observable.
        if (device == null || device.getAddress() == null) {
            RuntimeException e = new RuntimeException("Trying to update with null device " + (device == null ? null : device.getAddress()));
            e.printStackTrace();
            throw e;
        } else {
            // Android O and later require a notification channel, which the library creates here.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                DfuServiceInitiator.createDfuNotificationChannel(context);
            }

            logger.debugExternal("Updating \n file = " + file.getAbsolutePath() +
                    "\n size = " + file.length() +
                    "\ncalled by = " + this.getClass().getName() +
                    "\n service = " + DfuService.class.getName() +
                    "\n context = " + context +
                    "\n packet receipt notification = " + PACKET_RECEIPT_NOTIFICATION +
                    "\n build typedebug" +
                    "\n module : " + device
            );


            // Receipt notifications every 4 packets, no notification and no foreground service, up
            // to 3 retries, and the bond is kept after the update.
            DfuServiceInitiator dfuStarter = new DfuServiceInitiator(device.getAddress())
                    .setPacketsReceiptNotificationsEnabled(true)
                    .setDisableNotification(true)
                    .setForeground(false)
                    .setPacketsReceiptNotificationsValue(PACKET_RECEIPT_NOTIFICATION)
                    .setNumberOfRetries(3)
                    .setKeepBond(true);

            // Turns on the library's experimental buttonless service option for Secure DFU.
            dfuStarter.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);

            dfuStarter.setZip(file.getPath());

            // start returns without waiting; progress then arrives through the registered
            // listeners.
            dfuStarter.start(context, DfuService.class);


            // The subject is hot, so percentages emitted before subscription are lost.
            return progress;

        }

    }

    public Observable<Boolean> gatt133Disconnect() {
        return gatt133Subject;
    }
}
