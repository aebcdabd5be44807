/*
 * Connects property objects to the device's register characteristics. Reads, writes and notify
 * requests are enqueued on the Bluetooth access layer, and each register that is read is pushed
 * into the registry cache. The cache re-emits every read register. The subscription made in inject
 * passes each one to the listener subjects whose registry id matches. Listeners live in a shared
 * list that the synchronized methods change, and the device is asked to notify only when no
 * listener for that id exists yet. setupSubscriptions must run before pushed characteristic
 * changes can reach the cache and so the listeners.
 */
package com.valberex.bluetooth.library.internal.repository;

import com.valberex.bluetooth.library.CMBTProperty;
import com.valberex.bluetooth.library.CMBTService;
import com.valberex.bluetooth.library.internal.dataAccess.CMBTAccess;
import com.valberex.bluetooth.library.internal.dataAccess.CMBTConfigImp;
import com.valberex.bluetooth.library.internal.dataAccess.CMBTDiagnosticsImp;
import com.valberex.bluetooth.library.internal.dataAccess.DataStoreAccess;
import com.valberex.bluetooth.library.internal.system.CMBTLogger;
import com.valberex.bluetooth.library.internal.system.CMInternalConstants;
import com.valberex.bluetooth.library.internal.system.ConfigRepository;
import com.valberex.bluetooth.library.internal.system.Injectable;
import com.valberex.bluetooth.library.internal.system.Util;
import com.valberex.bluetooth.library.internal.system.injection.AppComponent;
import com.valberex.bluetooth.library.internal.types.CMBTCharacteristicImp;
import com.valberex.bluetooth.library.internal.types.CMBTMetadataImp;
import com.valberex.bluetooth.library.internal.types.CMBTSettingImp;
import com.valberex.bluetooth.library.internal.types.NotificationEntry;
import com.valberex.bluetooth.library.internal.types.PropertyImp;
import com.valberex.bluetooth.library.internal.types.RegistryEntry;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;
import io.swagger.client.model.RegistryDataParseInfo;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PropertyRepositoryImp implements Injectable<AppComponent>, PropertyRepository {

  /**
   * Holds the long-lived subscriptions started by inject, by the notify requests and by
   * setupSubscriptions.
   */
  private final CompositeDisposable disposables = new CompositeDisposable();
  /**
   * Each listener call appends an entry holding the id it was given, a name (empty for raw
   * listeners) and its own subject, so several entries may share one id, one per caller.
   */
  private final ArrayList<NotificationEntry<String, String, PublishSubject<RegistryEntry>>> propertyNotifications = new ArrayList<>();

  @Inject
  RegistryCache registryCache;
  @Inject
  ConfigRepository configRepository;
  @Inject
  CMBTLogger logger;
  @Inject
  public CMBTAccess bTAccess;
  @Inject
  DataStoreAccess dataStoreAccess;

  @Override
  public void inject(AppComponent from) {
    // Injection has to come first, because the subscription below uses the injected registryCache
    // and logger.
    from.inject(this);
    disposables.add(registryCache.getReadRegistryUpdated().subscribe(registryEntry -> {
      logger
          .infoInternal("KLTest getReadRegistryUpdated() : " + Util.bytesToHex(registryEntry.generateRegistry()));
      // Iterates a snapshot so that subscribers reacting in onNext, for example by calling
      // stopListening or adding a listener, do not change the list under the loop.
      List<NotificationEntry<String, String, PublishSubject<RegistryEntry>>> copy = new ArrayList<>(propertyNotifications);
      for (NotificationEntry<String, String, PublishSubject<RegistryEntry>> not : copy) {
        // Only listeners whose registry id equals the read register's id receive the entry; with
        // no match it is dropped.
        if (not.registryId.equals(registryEntry.getRegId())) {
          not.observable.onNext(registryEntry);
        }
      }
    }, getDefaultErrorHandler("registryCache.getRegistryUpdated")));
  }

  /**
   * Giving each stream this error consumer means a failure is logged with its label instead of
   * going to RxJava's global error handler.
   */
  public Consumer<Throwable> getDefaultErrorHandler(String class_method) {
    return throwable -> logger.errorInternal("Error " + class_method + " : ", throwable);
  }

  @Override
  public synchronized void stopListening(String uniquePropertyId) {
    // Matches are collected first and removed after the loop, because removing inside a for-each
    // over the ArrayList would throw ConcurrentModificationException.
    List<NotificationEntry<String, String, PublishSubject<RegistryEntry>>> duplicates = new ArrayList<>();
    for (NotificationEntry<String, String, PublishSubject<RegistryEntry>> entry : propertyNotifications) {
      if (entry.uniquePropertyId.equals(uniquePropertyId)) {
        logger.debugInternal("stopListening: " + entry.registryId);
        // Completing the subject ends the mapped observable handed to that caller; the device-side
        // notify subscription stays in disposables.
        entry.observable.onComplete();
        duplicates.add(entry);
      }
    }
    propertyNotifications.removeAll(duplicates);
  }

  @Override
  public Observable<CMBTProperty> requestPropertyFromDevice(CMBTProperty property, CMBTConfigImp config) {
    // The read registry id is a hex string, converted to bytes for both the register-id and the
    // register characteristic steps; a missing id throws at call time rather than as an Observable
    // error.
    String registryId = ((PropertyImp) property).getReadInfo().getRegistryId();
    if (registryId == null) {
      throw new RuntimeException("No Read info for " + property);
    }
    return bTAccess.enqueueWriteRead(CMBTAccess.ServiceType.METRICS, CMInternalConstants.UUID_CHARACTERISTIC_REGISTER_ID, Util
        .hexStringToByteArray(registryId), CMBTAccess.ServiceType.METRICS, CMInternalConstants.UUID_CHARACTERISTIC_REGISTER, Util
        .hexStringToByteArray(registryId))
        .doOnNext(bytes -> {
          // Each response goes to the cache first, which re-emits it to listeners and refreshes
          // cached write registers, before the property itself is updated below.
          RegistryEntry rEntry = new RegistryEntry(bytes);
          registryCache.updateWithReadRegistry(rEntry, config);
        })
        .map(bytes -> {
          RegistryEntry rEntry = new RegistryEntry(bytes);
          ((PropertyImp) property).update(rEntry);
          return property;
        });
  }

  @Override
  public Observable<byte[]> updateProperty(CMBTProperty property, long value) {
    PropertyImp propImp = (PropertyImp) property;

    RegistryDataParseInfo destinationInfo = propImp.getWriteInfo();

    // Read-only properties fail through the returned Observable, not by throwing.
    if (destinationInfo == null) {
      return Observable.error(new CMBTService.CMBTErrorPropertyNotWritable());
    }

    // The first config for the module serial only gates the step. take(1) completes after it, then
    // the cached write register gets the new value and the whole register is written.
    return configRepository
        .observeConfig(null, propImp.getModuleSerial())
        .take(1)
        .map(new Function<CMBTConfigImp, RegistryEntry>() {
          @Override
          public RegistryEntry apply(CMBTConfigImp config) throws Exception {
            // updateStoredValue expects the write register to be cached already; that happens when
            // a read register feeding it has passed through updateWithReadRegistry.
            return registryCache.updateStoredValue(((PropertyImp) property).getWriteInfo(),
                value);
          }
        })
        .flatMap(new Function<RegistryEntry, ObservableSource<? extends byte[]>>() {
          @Override
          public ObservableSource<? extends byte[]> apply(RegistryEntry entry) throws Exception {
            // The full register is written, including the other fields that share it, which is why
            // the value is merged into the cached copy first.
            return bTAccess
                .enqueueSingleOperation(CMBTAccess.ServiceType.METRICS, CMInternalConstants.UUID_CHARACTERISTIC_REGISTER,
                    entry.generateRegistry(), CMBTAccess.OperationType.WRITE);
          }
        });
  }

  @Override
  public void storeCharacteristic(CMBTCharacteristicImp characteristic) {
    dataStoreAccess.storeCharacteristic(characteristic);
  }

  @Override
  public void storeMetadata(CMBTMetadataImp metadata) {
    dataStoreAccess.storeMetadata(metadata);
  }

  @Override
  public void storeSetting(CMBTSettingImp setting) {
    dataStoreAccess.storeSetting(setting);
  }

  @Override
  public void storeDiagnostic(CMBTDiagnosticsImp diagnostic) {
    dataStoreAccess.storeDiagnostic(diagnostic);
  }

  @Override
  public void disconnect() {
    bTAccess.disconnect();
  }

  @Override
  public synchronized Observable<PropertyImp> requestPropertyNotificationFromDevicesAndObserve(
      CMBTProperty property) {

    String byteId = ((PropertyImp) property).getByteId();
    String name = property.getName();

    // Checked before this call's entry is added, so only the first listener for an id asks the
    // device to notify; synchronized keeps two callers from both passing the check.
    if (!observingRegId(byteId)) {
      // The notify operation's own emissions are ignored; data arrives through characteristic
      // changes that setupSubscriptions feeds into the cache.
      Disposable disposable =
          requestPropertyNotificationsFromDevice(byteId).subscribe(new Consumer<byte[]>() {
            @Override
            public void accept(byte[] bytes) throws Exception {
              // do nothing
            }
          }, getDefaultErrorHandler("requestPropertyNotificationFromDevicesAndObserve"));
      disposables.add(disposable);
    }

    // A PublishSubject is hot, so entries emitted before the caller subscribes are lost.
    PublishSubject<RegistryEntry> observable = PublishSubject.create();

    propertyNotifications.add(new NotificationEntry<>(byteId, name, observable));

    // Each matching entry updates the same property object, which is then emitted.
    return observable.map(((PropertyImp) property)::update);
  }

  @Override
  public synchronized Observable<byte[]> requestPropertyNotificationFromDevicesAndObserveRaw(
      String registryId) {

    if (!observingRegId(registryId.toUpperCase())) {
      Disposable disposable =
          requestPropertyNotificationsFromDevice(registryId)
              .subscribe(new Consumer<byte[]>() {
                @Override
                public void accept(byte[] bytes) throws Exception {
                  // do nothing
                }
              }, getDefaultErrorHandler("requestPropertyNotificationFromDevicesAndObserve"));
      disposables.add(disposable);
    }

    PublishSubject<RegistryEntry> observable = PublishSubject.create();

    propertyNotifications.add(new NotificationEntry<>(registryId, "", observable));

    // Emits only the value bytes of each matching entry.
    return observable.map(new Function<RegistryEntry, byte[]>() {
      @Override
      public byte[] apply(RegistryEntry registryEntry) throws Exception {
        return registryEntry.getValue();
      }
    });
  }

  @Override
  public void setCachingEnabled(boolean enab) {
    dataStoreAccess.setCachingEnabled(enab);
  }

  @Override
  public void setupSubscriptions(CMBTConfigImp config) {
    // Every changed-characteristic payload is parsed and merged into the cache with this config,
    // which also drives the listener fan-out set up in inject; each call adds another
    // subscription.
    Disposable disposable = bTAccess.subscribeCharacteristicChanged().subscribe(bytes -> {
      registryCache.updateWithReadRegistry(new RegistryEntry(bytes), config);
    }, getDefaultErrorHandler("setupSubscriptions"));

    disposables.add(disposable);
  }

  private PublishSubject<byte[]> requestPropertyNotificationsFromDevice(String regID) {

    return bTAccess.enqueueSingleOperation(CMBTAccess.ServiceType.METRICS,
        CMInternalConstants.UUID_CHARACTERISTIC_REGISTER_NOTIFIER, Util
            .hexStringToByteArray(
                regID), CMBTAccess.OperationType.NOTIFY);
  }

  private synchronized boolean observingRegId(String regID) {
    for (NotificationEntry<String, String, PublishSubject<RegistryEntry>> entry : propertyNotifications) {
      if (entry.uniquePropertyId.equals(regID)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public PublishSubject<byte[]> writeRaw(String characteristicUuid, byte[] bytes) {
    return bTAccess.enqueueRawWriteOperation(characteristicUuid, bytes);
  }

  @Override
  public Observable<byte[]> readRawBytes(byte[] bytes) {
    return bTAccess.enqueueRawWriteReadOperation(bytes);
  }
}
