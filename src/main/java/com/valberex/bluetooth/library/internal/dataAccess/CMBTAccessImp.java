/*
 * Runs GATT operations on one connected peripheral one at a time and hands each result back
 * through an Rx subject. Callers enqueue read, write, write-then-read or notify items. addToQueue
 * either runs the item at once or parks it in waitingItems while the waiting flag is set, and
 * every completion path calls operationDone, which clears the flag and starts the next parked
 * item. The inner CMBleManager wraps the Nordic LegacyBleManager: while connecting it looks up the
 * security, device-information and metrics services, which getService and the checks read back,
 * and it publishes disconnection and error events. Each disconnection clears the queue and the
 * notification subscriber map.
 */
package com.valberex.bluetooth.library.internal.dataAccess;

import static com.valberex.bluetooth.library.internal.system.CMInternalConstants.UUID_AUTH;
import static com.valberex.bluetooth.library.internal.system.CMInternalConstants.UUID_CHARACTERISTIC_REGISTER;
import static com.valberex.bluetooth.library.internal.system.CMInternalConstants.UUID_CHARACTERISTIC_REGISTER_ID;
import static com.valberex.bluetooth.library.internal.system.CMInternalConstants.UUID_CHARACTERISTIC_REGISTER_NOTIFIER;
import static com.valberex.bluetooth.library.internal.system.CMInternalConstants.UUID_DEVICE_INFORMATION_SERVICE;
import static com.valberex.bluetooth.library.internal.system.CMInternalConstants.UUID_METRICS_SERVICE;
import static com.valberex.bluetooth.library.internal.system.CMInternalConstants.UUID_NRF_VERSION_CHARACTERISTIC_UUID;
import static com.valberex.bluetooth.library.internal.system.CMInternalConstants.UUID_PRIVATE_KEY;
import static com.valberex.bluetooth.library.internal.system.CMInternalConstants.UUID_PUBLIC_KEY;
import static com.valberex.bluetooth.library.internal.system.CMInternalConstants.UUID_SECURITY_HASH;
import static com.valberex.bluetooth.library.internal.system.CMInternalConstants.UUID_SECURITY_SERVICE;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.valberex.bluetooth.library.CMBTModule;
import com.valberex.bluetooth.library.CMBTService;
import com.valberex.bluetooth.library.internal.system.CMBTLogger;
import com.valberex.bluetooth.library.internal.system.Injectable;
import com.valberex.bluetooth.library.internal.system.Util;
import com.valberex.bluetooth.library.internal.system.injection.AppComponent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import no.nordicsemi.android.ble.LegacyBleManager;
import no.nordicsemi.android.ble.BleManagerCallbacks;
import no.nordicsemi.android.ble.Request;
import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.callback.DataSentCallback;
import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;

/**
 * inject must run before any other method, because adapter and cmBleManager are only assigned
 * there.
 */
public class CMBTAccessImp implements CMBTAccess, Injectable<AppComponent> {

  /**
   * Receives notification payloads whose hex text starts with one of the three prefixes checked in
   * enableNotification; all other payloads go to characteristicUpdated.
   */
  public final PublishSubject<byte[]> dataCharacteristicUpdated = PublishSubject.create();

  @Inject
  Context context;
  @Inject
  CMBTLogger logger;

  /**
   * FIFO of parked operations, touched from the synchronized methods of this instance; items leave
   * it only by pop in addToQueue or operationDone, or by the clears on reset and disconnection.
   */
  private final LinkedList<CMQueueItem> waitingItems = new LinkedList<>();
  /**
   * Maps a characteristic UUID to the subjects registered by NOTIFY items. The presence of a key
   * means notifications were already requested for that characteristic, so a later NOTIFY only
   * adds its subject.
   */
  private final HashMap<UUID, List<PublishSubject<byte[]>>> subscribers = new HashMap<>();
  private final PublishSubject<byte[]> characteristicUpdated = PublishSubject.create();
  private final Disposable timerDisposable = Disposables.disposed();
  private BluetoothAdapter adapter;
  private CMBleManager cmBleManager;
  /**
   * True from operationStart until operationDone; while it is true, addToQueue parks new items
   * instead of running them.
   */
  private boolean waiting = false;

  @Override
  public void inject(final AppComponent component) {
    // Fills context and logger, which the CMBleManager constructor below needs, so this call has
    // to come first.
    component.inject(this);
    adapter = BluetoothAdapter.getDefaultAdapter();
    cmBleManager = new CMBleManager(context, logger);

    // Subscribed for the lifetime of the manager. On each DISCONNECTED it drops parked items,
    // forgets the notification map so that the next NOTIFY enables notifications again on a new
    // link, and frees the slot. If the subject errors (see onError in CMBleManager), the error
    // handler only logs and this reset no longer runs.
    cmBleManager.getDisconnectionSubject().doOnNext(
        status -> {
          waitingItemsClear();
          logger.debugInternal("KLTest clearing subscribers");
          subscribers.clear();
          waiting = false;
        }
    ).subscribe(status -> { }, e -> logger.errorInternal("Disconnection subject terminated " + e));
  }

  private synchronized void waitingItemsClear() {
    waitingItems.clear();
  }

  /**
   * With force set, the item skips both the connection check and the queue and runs even while
   * another operation is in flight; with force false it behaves like the four-argument overload.
   */
  @Override
  public PublishSubject<byte[]> enqueueSingleOperation(
      final CMBTAccess.ServiceType serviceType, final UUID characteristicId,
      final byte[] type, final CMBTAccess.OperationType operationType,
      final boolean force) {

    // A fresh subject per call, which gets one value then completion, or an error. Because
    // PublishSubject does not replay, anything emitted while sendQueueItem is still running is
    // lost to a caller that subscribes after this method returns.
    PublishSubject<byte[]> output = PublishSubject.create();
    final CMQueueItem queue = new CMQueueItem(serviceType, characteristicId, type, output,
        operationType);
    sendQueueItem(queue, force);
    return output;
  }

    @Override
    public ObservableSource<Boolean> servicesSet() {
        // Backed by a BehaviorSubject, so a late subscriber still receives the last true from
        // service discovery.
        return cmBleManager.getServicesSetSubject();
    }

    @Override
    public boolean isConnected() {
        return cmBleManager.isConnected();
    }

    @Override
    public PublishSubject<Boolean> gatt133Disconnect() {
        // Emits true when the manager's onError reports code 133; every other code errors the
        // disconnection subject instead.
        return cmBleManager.gatt133Disconnect();
    }

    @Override
  public PublishSubject<byte[]> enqueueSingleOperation(
      final CMBTAccess.ServiceType serviceType, final UUID characteristicId,
      final byte[] type, final CMBTAccess.OperationType operationType) {

    PublishSubject<byte[]> output = PublishSubject.create();
    final CMQueueItem queue = new CMQueueItem(serviceType, characteristicId, type, output,
        operationType);
        sendQueueItem(queue);
    return output;
  }

  /**
   * Both items share one output subject. The write step emits nothing; its callback runs the read
   * item, and the read result is the only value the caller sees.
   */
  @Override
  public PublishSubject<byte[]> enqueueWriteRead(final CMBTAccess.ServiceType serviceTypeWrite,
      final UUID characteristicIdWrite,
      final byte serviceNumberWrite[], final CMBTAccess.ServiceType serviceTypeRead,
      final UUID characteristicIdRead, final byte serviceNumberRead[]) {

    PublishSubject<byte[]> output = PublishSubject.create();
    // The read is held in the write item's next rather than in waitingItems, so no parked item can
    // run between the write and the read.
    final CMWriteReadQueueItem itemWrite = new CMWriteReadQueueItem(serviceTypeWrite,
        characteristicIdWrite, serviceNumberWrite, output,
        new CMQueueItem(serviceTypeRead, characteristicIdRead, serviceNumberRead, output,
            CMBTAccess.OperationType.READ));

    sendQueueItem(itemWrite);
    return output;
  }

  /**
   * Discards parked items and frees the slot, so that the first operation on the new link runs
   * immediately.
   */
  private synchronized void resetQueue() {
    waitingItems.clear();
    waiting = false;
  }

    @Override
  public Observable<Boolean> connect(CMBTModule module) {
    logger.debugInternal("CMBTAccessImp connect  : ");
    // Cleared before connecting, so items left over from an earlier link are never sent to the new
    // one.
    resetQueue();
    // Emits true and completes only from the connect request's done callback. An exception thrown
    // inside the create lambda, such as IllegalArgumentException from getRemoteDevice for a
    // malformed address, reaches the subscriber as onError.
    return Flowable.<Boolean>create(s -> {

      final BluetoothDevice device = adapter.getRemoteDevice(module.getAddress());
            // useAutoConnect(false) asks for a direct connection attempt rather than a background
            // auto-connect.
            cmBleManager.connect(device).useAutoConnect(false).done(d -> {
                s.onNext(true);
                s.onComplete();
                // Cleared a second time once connected, which frees a slot that an item run during
                // connection setup may still hold.
                resetQueue();
        }).enqueue();

    }, BackpressureStrategy.LATEST).toObservable();
  }

    @Override
    public void disconnect() {
        // On success it pushes DISCONNECTED itself, on top of the manager's own callbacks, so
        // subscribers can see DISCONNECTED more than once for a single link. A failed disconnect
        // is only logged.
        cmBleManager.disconnect().done(d -> {
            logger.debugExternal("DISCONNECTED");
            cmBleManager.getDisconnectionSubject().onNext(CMBTService.CMBTServiceStatus.DISCONNECTED);
        }).fail((d, e) -> {
            logger.errorInternal("DISCONNECT FAILED");
        }).enqueue();

        if (!timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
    }

  @Override
  public ObservableSource<Boolean> checkServicesAndCharacteristics() {
    // Emits exactly one Boolean and then completes, synchronously on subscribe. The result is true
    // only when all three services are present and all eight characteristics are found in them.
    return Observable.unsafeCreate(observer -> {
      observer.onSubscribe(Disposables.empty());
      if (cmBleManager.securityService != null && cmBleManager.infoService != null
              && cmBleManager.metricsService != null) {
        if (exists(cmBleManager.securityService, UUID_SECURITY_HASH) &&
                exists(cmBleManager.securityService, UUID_PRIVATE_KEY) &&
                exists(cmBleManager.securityService, UUID_PUBLIC_KEY) &&
                exists(cmBleManager.securityService, UUID_AUTH) &&
                exists(cmBleManager.metricsService, UUID_CHARACTERISTIC_REGISTER_NOTIFIER) &&
                exists(cmBleManager.metricsService, UUID_CHARACTERISTIC_REGISTER) &&
                exists(cmBleManager.metricsService, UUID_CHARACTERISTIC_REGISTER_ID) &&
                exists(cmBleManager.infoService, UUID_NRF_VERSION_CHARACTERISTIC_UUID) ) {
          logger.debugInternal("checkServicesAndCharacteristics ok");
          observer.onNext(true);
          observer.onComplete();
        }
        else {
          // Each exists result is logged so that a false result shows which characteristic is
          // missing.
          logger.errorExternal("checkServicesAndCharacteristics service null securityService : " +
                  "cmBleManager.securityService, UUID_SECURITY_HASH : " + exists(cmBleManager.securityService, UUID_SECURITY_HASH) +
                  "cmBleManager.securityService, UUID_PRIVATE_KEY : "  + exists(cmBleManager.securityService, UUID_PRIVATE_KEY) +
                  "cmBleManager.securityService, UUID_PUBLIC_KEY : "  + exists(cmBleManager.securityService, UUID_PUBLIC_KEY) +
                  "cmBleManager.securityService, UUID_AUTH : "  + exists(cmBleManager.securityService, UUID_AUTH) +
                  "cmBleManager.metricsService, UUID_CHARACTERISTIC_REGISTER_NOTIFIER : "  + exists(cmBleManager.metricsService, UUID_CHARACTERISTIC_REGISTER_NOTIFIER) +
                  "cmBleManager.metricsService, UUID_CHARACTERISTIC_REGISTER : "  + exists(cmBleManager.metricsService, UUID_CHARACTERISTIC_REGISTER) +
                  "cmBleManager.metricsService, UUID_CHARACTERISTIC_REGISTER_ID : "  + exists(cmBleManager.metricsService, UUID_CHARACTERISTIC_REGISTER_ID) +
                  "cmBleManager.infoService, UUID_NRF_VERSION_CHARACTERISTIC_UUID : "  + exists(cmBleManager.infoService, UUID_NRF_VERSION_CHARACTERISTIC_UUID)
          );
          observer.onNext(false);
          observer.onComplete();
        }
      }
      else {
        // Any null service gives false without any characteristic being checked.
        logger.errorExternal("checkServicesAndCharacteristics service null securityService : " +
                "cmBleManager.securityService : " + cmBleManager.securityService +
                "cmBleManager.infoService : " + cmBleManager.infoService +
                "cmBleManager.metricsService : " + cmBleManager.metricsService
        );
        observer.onNext(false);
        observer.onComplete();
      }
    });
  }

  @Override
  public Observable<byte[]> subscribeCharacteristicChanged() {
    // Carries payloads from every characteristic with notifications enabled, except those routed
    // to dataCharacteristicUpdated.
    return characteristicUpdated;
  }

  @Override
  public PublishSubject<CMBTService.CMBTServiceStatus> subscriberDisconnect() {
    return cmBleManager.getDisconnectionSubject();
  }

  @Override
  public int getBluetoothState() {
    // Returns one of the BluetoothAdapter state constants, for example BluetoothAdapter.STATE_ON.
    return adapter.getState();
  }

  @Override
  public PublishSubject<byte[]> enqueueRawWriteOperation(String characteristicUuid, byte[] value) {
    PublishSubject<byte[]> output = PublishSubject.create();
    // UUID.fromString throws IllegalArgumentException for a malformed characteristicUuid. The write
    // always targets the metrics service.
    final CMQueueItem queue = new CMQueueItem(CMBTAccess.ServiceType.METRICS,
        UUID.fromString(characteristicUuid), value, output, CMBTAccess.OperationType.WRITE);
    sendQueueItem(queue);
    return output;
  }

  @Override
  public Observable<byte[]> enqueueRawWriteReadOperation(byte[] value) {
    // Writes value to the register-id characteristic, then reads the register characteristic. The
    // read path uses only the service and uuid of its item, so passing value there has no effect
    // on the request.
    return enqueueWriteRead(CMBTAccess.ServiceType.METRICS, UUID_CHARACTERISTIC_REGISTER_ID, value,
        CMBTAccess.ServiceType.METRICS, UUID_CHARACTERISTIC_REGISTER, value);
  }

  /**
   * Any type other than INFO or SECURITY maps to the metrics service. The result is null before
   * discovery, or when the device lacks that service.
   */
  private BluetoothGattService getService(final CMBTAccess.ServiceType serviceType) {

    return serviceType == CMBTAccess.ServiceType.INFO ? cmBleManager.infoService
        : (serviceType == CMBTAccess.ServiceType.SECURITY ? cmBleManager.securityService
            : cmBleManager.metricsService);
  }

  /**
   * Runs as the body of a queued NOTIFY item. The first request for a characteristic enables
   * notifications and installs the data callback; later requests only register their subject.
   * Every path releases the queue through operationDone, and on failure the key is removed and the
   * exception is rethrown.
   */
  public void enableNotification(final UUID characteristicId, final ServiceType serviceType,
      final PublishSubject<byte[]> subject) {

    BluetoothGattService service = getService(serviceType);
    logger.debugInternal("KLTest CMBTAccess: enableNotification for : " + characteristicId);

    if (!subscribers.containsKey(characteristicId)) {
      logger.debugInternal("KLTest CMBTAccess: enableNotification does not contains key. calling notify ");

      // The key is added before the notification requests are made and taken out again in the
      // catch below if they fail.
      subscribers.put(characteristicId, new ArrayList<PublishSubject<byte[]>>());
      final BluetoothGattCharacteristic characteristic = service
          .getCharacteristic(characteristicId);

      try {
      if (characteristic == null) {
        throw new RuntimeException(
            "KLTest Could not get characteristic for notification" + characteristicId);
      }

      // The prefix test compares the hex text of the whole payload, and that text is computed anew
      // for each comparison.
      cmBleManager.enableNotifications1(characteristic, (device, data) -> {
        if (data.getValue() != null) {
          logger.debugInternal("KLTest CMBTAccess: NOTIFICATION: " + characteristic.getUuid()
              + " >> " + Util.bytesToHex(data.getValue()));
          // Notifications with these prefixes are routed to the data stream
          if (Util.bytesToHex(data.getValue()).startsWith("F0CD") ||
                  Util.bytesToHex(data.getValue()).startsWith("F0DC") ||
                  Util.bytesToHex(data.getValue()).startsWith("F000")){
            dataCharacteristicUpdated.onNext(data.getValue());
          }
          else {
            characteristicUpdated.onNext(data.getValue());
          }
        }
      });
      } catch (RuntimeException e) {
        // Removing the key lets a later NOTIFY for this characteristic try again. operationDone
        // frees the slot before the exception goes back up to addToQueue or to operationDone's
        // catch.
        subscribers.remove(characteristicId);
        operationDone();
        throw e;
      }
    } else {
      logger.debugInternal("KLTest CMBTAccess: enableNotification already contains key ");
    }
    subscribers.get(characteristicId).add(subject);
    // The slot is freed once the requests are handed to the manager, not when the device confirms
    // them.
    operationDone();
  }

  /**
   * Null-safe, so the checks above can pass services that were not found.
   */
  private boolean exists(BluetoothGattService service, UUID uuid) {
    if (service == null)
      return false;
    return service.getCharacteristic(uuid) != null;
  }

  private void sendQueueItem(final CMQueueItem queue, boolean force) {
    addToQueue(queue, force);
  }

  private void sendQueueItem(final CMQueueItem queue) {
    addToQueue(queue, false);
  }

  /**
   * Three cases. A forced item runs at once. A connected item is appended, then popped and run if
   * the slot is free. When not connected, the item is only logged and its subject never emits.
   */
  private synchronized void addToQueue(final CMQueueItem item, boolean force) {
    if(force) {
      performOperationNow(item);
    }
    else if (cmBleManager.isConnected()) {
      waitingItems.add(item);
      if (!waiting) {
        logger.infoInternal("No Need to Wait : " + item);
        // pop takes the oldest parked item, which is this one when nothing else was waiting.
        final CMQueueItem next = waitingItems.pop();
        performOperationNow(next);
      } else {
        logger.infoInternal("Need to Wait : " + item);
      }
    } else {
      logger.infoExternal("NOT CONNECTED dropped item : " + item);
    }
  }

  /**
   * Marks the slot busy. Each branch must end in operationDone, either at once on error or in the
   * request callback. WRITE_READ passes the slot on to its chained read, which ends it.
   */
  private void performOperationNow(final CMQueueItem item) {

    operationStart();

    if (item == null) {
      logger.errorInternal("performOperationNow item is null");
      new IllegalArgumentException().printStackTrace();
    }

    // A null service here means discovery has not run, or the device lacks the service; the
    // caller's subject gets an error and the queue moves on.
    BluetoothGattService service = getService(item.serviceType);
    if (service == null) {
      logger.errorExternal("service is null " + item.serviceType + " manager " + cmBleManager);
      item.observable.onError(new Throwable("Service not connected"));
      operationDone();
      return;
    }

    // NOTIFY, WRITE and WRITE_READ have their own branches; every other operation type takes the
    // read path in default.
    switch (item.type) {
      case NOTIFY:
        logger.debugInternal("KLTest CMBTTest: NOTIFY : " + Util.bytesToHex(item.value));
        enableNotification(item.uuid, item.serviceType, item.observable);
        break;

      case WRITE:
        final BluetoothGattCharacteristic searchList = service
            .getCharacteristic(item.uuid);

        if (searchList == null) {
          operationDone();
          item.observable
              .onError(new RuntimeException(
                  "Characteristic = " + item.uuid.toString() + " not in service " + service
                      .getUuid()
                      .toString()));
          return;
        }

        try {

                    // The DataSentCallback passes back the bytes that were written, so the subject
                    // emits those bytes, not a reply from the device.
                    cmBleManager.writeCharacteristic1(searchList, item.value, (device, data) -> {
            logger.debugInternal("CMBTAccess: WRITE: " + item);
            item.observable.onNext(data.getValue());
            item.observable.onComplete();
            operationDone();
          });

        } catch (Exception e) {
          // A failure while building the request is logged, and the slot is freed so later items
          // still run.
          logger.errorExternal("CMBTAccess: WRITE: " + item + " >>> " + e);
          operationDone();
        }
        break;

      case WRITE_READ:
        final BluetoothGattCharacteristic searchListwriteCh = service
            .getCharacteristic(item.uuid);

        if (searchListwriteCh == null) {
          operationDone();
          item.observable
              .onError(new RuntimeException(
                  "Characteristic = " + item.uuid.toString() + " not in service " + service
                      .getUuid()
                      .toString()));
          return;
        }

        logger.debugInternal("DATA READING..");

        try {

                    cmBleManager.writeCharacteristic1(searchListwriteCh, item.value, (device, data) -> {
            logger.debugInternal(
                "CMBTAccess: WRITE(W/R): " + item + " [" + Util.bytesToHex(data.getValue()) + "]");
            // The cast requires that WRITE_READ items were built as CMWriteReadQueueItem, as
            // enqueueWriteRead does.
            CMWriteReadQueueItem write = (CMWriteReadQueueItem) item;
            // The read runs directly instead of being queued, and waiting stays true across the
            // hand-off, so the pair is never split by another operation.
            performOperationNow(write.next);
          });

        } catch (Exception e) {
          logger.errorExternal("CMBTAccess: WRITE(W/R): " + item + " >>> " + e);
          operationDone();
        }

        break;
      default:
        try {

                    // A missing characteristic makes readCharacteristic1 throw. The catch logs it
                    // and releases the queue, and errors the caller's subject.
                    cmBleManager.readCharacteristic1(service.getCharacteristic(item.uuid), (device, data) -> {
            logger.debugInternal(
                "CMBTAccess: READ: " + item + " [" + Util.bytesToHex(data.getValue()) + "]");
            item.observable.onNext(data.getValue());
            item.observable.onComplete();
            operationDone();
          });
        } catch (Exception e) {
          logger.errorExternal("CMBTAccess: READ: Could not read " + item + " >>> " + e);
          item.observable.onError(e);
          operationDone();
        }
        break;
    }
  }

  private void operationStart() {
    waiting = true;
  }

  /**
   * Starts the next item on the same call stack. Items that fail at once, such as three parked
   * items whose service is null, each call operationDone again, so all three are errored inside
   * this single call.
   */
  private synchronized void operationDone() {
    waiting = false;
    if (!waitingItems.isEmpty()) {
      try {
        final CMQueueItem next = waitingItems.pop();
        performOperationNow(next);
      } catch (Exception e){
        // The catch keeps an exception from the next item out of whichever request callback called
        // operationDone.
        logger.errorExternal("operationDone() pop waitingItems.isEmpty() = " +
                waitingItems.isEmpty() + " waitingItems = " + waitingItems, e);
        e.printStackTrace();
      }
    }
  }

  @Override
  public Observable<Boolean> refreshServices() {
    // Emits true or false per refresh outcome and never completes. It emits false at once when not
    // connected. An exception while building the request is only logged.
    return Observable.create(new ObservableOnSubscribe<Boolean>() {
      @Override
      public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
        if(cmBleManager.isConnected()) {
          logger.debugInternal("Calling refresh services");
          try {
            cmBleManager.refreshDeviceCache1().done(new SuccessCallback() {
              @Override
              public void onRequestCompleted(BluetoothDevice device) {
                logger.debugInternal("Calling refresh services complete");
                emitter.onNext(true);
              }
            }).fail(new FailCallback() {
              @Override
              public void onRequestFailed(BluetoothDevice device, int status) {
                logger.debugInternal("Calling refresh services failed " + status);
                emitter.onNext(false);
              }
            }).enqueue();
          } catch (Exception e) {
            logger.errorInternal("refresh failed " + e);
          }
        }
        else {
          emitter.onNext(false);
        }
      }
    });

  }

    /**
     * Nordic LegacyBleManager subclass that records the discovered services and turns connection
     * callbacks into Rx events for the outer class.
     */
    private static class CMBleManager extends LegacyBleManager<BleManagerCallbacks> {
        /**
         * Package-private so the outer class can read them directly; assigned in
         * isRequiredServiceSupported and null until then.
         */
        BluetoothGattService securityService;
        BluetoothGattService infoService;
        BluetoothGattService metricsService;
        private final PublishSubject<CMBTService.CMBTServiceStatus> disconnectSubject = PublishSubject.create();
        private final PublishSubject<Boolean> gatt133Subject = PublishSubject.create();
        /**
         * Holds the latest value for late subscribers; only true is ever pushed into it.
         */
        private final BehaviorSubject<Boolean> serviceSet = BehaviorSubject.create();
        // Built on first use: the Nordic BleManager constructor already asks for it.
        private BleManagerGattCallback gattCallback;
        private CMBTLogger logger;

        CMBleManager(Context context, CMBTLogger logger) {
            super(context);
            this.logger = logger;
            // Several of these callbacks push DISCONNECTED, so one dropped link can give several
            // emissions, and each one runs the reset in inject.
            setGattCallbacks(new BleManagerCallbacks() {
                @Override
                public void onDeviceConnecting(BluetoothDevice device) {
                    logger.infoExternal("onDeviceConnecting");
                }
                @Override
                public void onDeviceConnected(BluetoothDevice device) {
                    logger.infoExternal("onDeviceConnected");
                }
                @Override
                public void onDeviceDisconnecting(BluetoothDevice device) {
                    logger.infoExternal("onDeviceDisconnecting");
                    disconnectSubject.onNext(CMBTService.CMBTServiceStatus.DISCONNECTED);
                }
                @Override
                public void onDeviceDisconnected(BluetoothDevice device) {
                    logger.infoExternal("onDeviceDisconnected");
                    disconnectSubject.onNext(CMBTService.CMBTServiceStatus.DISCONNECTED);
                }
                @Override
                public void onLinkLossOccurred(BluetoothDevice device) {
                    logger.infoExternal("onLinkLossOccur");
                    disconnectSubject.onNext(CMBTService.CMBTServiceStatus.DISCONNECTED);
                }
                @Override
                public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {
                    logger.infoExternal("onServicesDiscovered");
                }
                @Override
                public void onDeviceReady(BluetoothDevice device) {
                    logger.infoExternal("onDeviceReady");
                }
                @Override
                public void onBondingRequired(BluetoothDevice device) {
                    logger.infoExternal("onBondingRequired");
                }
                @Override
                public void onBonded(BluetoothDevice device) {
                    logger.infoExternal("onBonded");
                }
                @Override
                public void onBondingFailed(BluetoothDevice device) {
                    logger.infoExternal("Device bonding failed");
                }
                @Override
                public void onError(BluetoothDevice device, String message, int errorCode) {
                    logger.errorInternal("CMBleManager onError: " + message + " CODE : " + errorCode);
                    disconnectSubject.onNext(CMBTService.CMBTServiceStatus.DISCONNECTED);
                    // Code 133 goes to gatt133Subject and leaves disconnectSubject open. Any other
                    // code ends disconnectSubject with an error; after that it emits nothing more,
                    // and later subscribers receive only that error.
                    if (errorCode == 133) {
                        gatt133Subject.onNext(true);
                    } else {
                        disconnectSubject.onError(new Throwable(message + " code: " + errorCode));
                    }
                }

                @Override
                public void onDeviceNotSupported(BluetoothDevice device) {
                    logger.debugExternal("onDeviceNotSupported: ");
                }
            });
        }

        /**
         * Returns the same instance on every call, so the service lookups always run in one
         * callback object.
         */
        @Override
        protected BleManagerGattCallback getGattCallback() {
          if (gattCallback == null) {
            gattCallback = new BleManagerGattCallback() {
                @Override
                protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
                    logger.debugExternal("isRequiredServiceSupported");
                    // All three lookups run and are stored even when some are null; returning true
                    // lets the connection go on, and checkServicesAndCharacteristics reports the
                    // gap later.
                    securityService = gatt.getService(UUID_SECURITY_SERVICE);
                    logger.debugExternal("isRequiredServiceSupported UUID_SECURITY_SERVICE set "
                            + securityService);
                    infoService = gatt.getService(UUID_DEVICE_INFORMATION_SERVICE);
                    logger.debugExternal(
                            "isRequiredServiceSupported UUID_DEVICE_INFORMATION_SERVICE set "
                                    + infoService);
                    metricsService = gatt.getService(UUID_METRICS_SERVICE);
                    logger.debugExternal("isRequiredServiceSupported UUID_METRICS_SERVICE set "
                            + metricsService);

                    if (securityService != null && infoService != null && metricsService != null) {
                        // Only a full set emits true; a partial set emits nothing, and a true
                        // already held by the BehaviorSubject is not withdrawn.
                        serviceSet.onNext(true);
                    }
                    return true;
                }
                @Override
                protected void onServicesInvalidated() {
                }
                @Override
                protected void onDeviceDisconnected() {
                    logger.debugExternal("gattCallback onDeviceDisconnected: ");
                    // Another DISCONNECTED source besides the BleManagerCallbacks above.
                    disconnectSubject.onNext(CMBTService.CMBTServiceStatus.DISCONNECTED);
                }
            };
          }
            return gattCallback;
        }

        PublishSubject<CMBTService.CMBTServiceStatus> getDisconnectionSubject() {
            return disconnectSubject;
        }

        Observable<Boolean> getServicesSetSubject() {
            return serviceSet;
        }

        /**
         * The null check throws synchronously, which is what the default branch of
         * performOperationNow catches when a characteristic is missing.
         */
        void readCharacteristic1(BluetoothGattCharacteristic characteristic, DataReceivedCallback dataReceivedCallback) {
            if (characteristic == null) {
                throw new RuntimeException("characteristic null");
            }
            readCharacteristic(characteristic).with(dataReceivedCallback).enqueue();
        }

        void writeCharacteristic1(BluetoothGattCharacteristic characteristic, byte[] value, DataSentCallback dataSentCallback) {
            writeCharacteristic(characteristic, value).with(dataSentCallback).enqueue();
        }

        /**
         * The enable request is queued first and the data callback registered after it. A missing
         * configuration descriptor throws after that request is already queued, and
         * enableNotification catches the exception.
         */
        void enableNotifications1(BluetoothGattCharacteristic characteristic, DataReceivedCallback dataReceivedCallback) {
            enableNotifications(characteristic).enqueue();
            setNotificationCallback(characteristic).with(dataReceivedCallback);

            // Client Characteristic Configuration descriptor
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            if (descriptor == null) {
                throw new RuntimeException("descriptor null" + characteristic);
            }
            writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }

        public Request refreshDeviceCache1() {
            // refreshDeviceCache is protected in the Nordic manager; this wrapper lets the outer
            // class call it.
            return refreshDeviceCache();
        }

        public PublishSubject<Boolean> gatt133Disconnect() {
            return gatt133Subject;
        }
    }
}
