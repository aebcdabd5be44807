/*
 * Fills the injected fields of a CMBTServiceImp, as a dagger MembersInjector, from one Provider
 * per dependency. The constructor or create takes the ten providers, and injectMembers asks each
 * one for a value and writes it through the matching static inject method.
 */
package com.valberex.bluetooth.library.internal.presentation;

import android.content.Context;

import com.valberex.bluetooth.library.internal.dataAccess.BTScannerAccess;
import com.valberex.bluetooth.library.internal.interactor.ConnectInteractor;
import com.valberex.bluetooth.library.internal.interactor.DataToCloudInteractor;
import com.valberex.bluetooth.library.internal.interactor.PropertyInteractor;
import com.valberex.bluetooth.library.internal.interactor.UpdateInteractor;
import com.valberex.bluetooth.library.internal.repository.ConnectRepository;
import com.valberex.bluetooth.library.internal.system.CMBTLogger;
import com.valberex.bluetooth.library.internal.system.ConfigRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Keeps no state besides the providers, so one injector can fill any number of CMBTServiceImp
 * instances.
 */
public final class CMBTServiceImp_MembersInjector implements MembersInjector<CMBTServiceImp> {
  /**
   * Each provider is stored as given and queried only when injectMembers runs, so values are
   * fetched at injection time, not at construction.
   */
  private final Provider<CMBTLogger> loggerProvider;

  private final Provider<ConnectInteractor> connectInteractorProvider;

  private final Provider<UpdateInteractor> updateInteractorProvider;

  private final Provider<PropertyInteractor> propertyInteractorProvider;

  private final Provider<DataToCloudInteractor> dataToCloudInteractorProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<ConnectRepository> connectRepositoryProvider;

  private final Provider<ModuleCache> moduleCacheProvider;

  private final Provider<BTScannerAccess> btScannerProvider;

  private final Provider<Context> contextProvider;

  public CMBTServiceImp_MembersInjector(Provider<CMBTLogger> loggerProvider,
      Provider<ConnectInteractor> connectInteractorProvider,
      Provider<UpdateInteractor> updateInteractorProvider,
      Provider<PropertyInteractor> propertyInteractorProvider,
      Provider<DataToCloudInteractor> dataToCloudInteractorProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<ConnectRepository> connectRepositoryProvider,
      Provider<ModuleCache> moduleCacheProvider, Provider<BTScannerAccess> btScannerProvider,
      Provider<Context> contextProvider) {
    this.loggerProvider = loggerProvider;
    this.connectInteractorProvider = connectInteractorProvider;
    this.updateInteractorProvider = updateInteractorProvider;
    this.propertyInteractorProvider = propertyInteractorProvider;
    this.dataToCloudInteractorProvider = dataToCloudInteractorProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.connectRepositoryProvider = connectRepositoryProvider;
    this.moduleCacheProvider = moduleCacheProvider;
    this.btScannerProvider = btScannerProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Works the same as the constructor, taking the providers in the same order as the fields.
   */
  public static MembersInjector<CMBTServiceImp> create(Provider<CMBTLogger> loggerProvider,
      Provider<ConnectInteractor> connectInteractorProvider,
      Provider<UpdateInteractor> updateInteractorProvider,
      Provider<PropertyInteractor> propertyInteractorProvider,
      Provider<DataToCloudInteractor> dataToCloudInteractorProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<ConnectRepository> connectRepositoryProvider,
      Provider<ModuleCache> moduleCacheProvider, Provider<BTScannerAccess> btScannerProvider,
      Provider<Context> contextProvider) {
    return new CMBTServiceImp_MembersInjector(loggerProvider, connectInteractorProvider,
        updateInteractorProvider, propertyInteractorProvider, dataToCloudInteractorProvider,
        configRepositoryProvider, connectRepositoryProvider, moduleCacheProvider, btScannerProvider,
        contextProvider);
  }

  @Override
  public void injectMembers(CMBTServiceImp instance) {
    // Calls get() on every provider once per call, so whether two instances end up sharing one
    // object is decided by each provider's binding. Fields are written in declaration order, and
    // none of these writes reads another field.
    injectLogger(instance, loggerProvider.get());
    injectConnectInteractor(instance, connectInteractorProvider.get());
    injectUpdateInteractor(instance, updateInteractorProvider.get());
    injectPropertyInteractor(instance, propertyInteractorProvider.get());
    injectDataToCloudInteractor(instance, dataToCloudInteractorProvider.get());
    injectConfigRepository(instance, configRepositoryProvider.get());
    injectConnectRepository(instance, connectRepositoryProvider.get());
    // ModuleCache is used without an import, so it is a type in this same presentation package.
    injectModuleCache(instance, moduleCacheProvider.get());
    injectBtScanner(instance, btScannerProvider.get());
    injectContext(instance, contextProvider.get());
  }

  /**
   * These static setters write CMBTServiceImp's fields directly, so those fields must be visible
   * from this package. They also let a single dependency be set without building an injector.
   */
  public static void injectLogger(CMBTServiceImp instance, CMBTLogger logger) {
    instance.logger = logger;
  }

  public static void injectConnectInteractor(CMBTServiceImp instance, ConnectInteractor connectInteractor) {
    instance.connectInteractor = connectInteractor;
  }

  public static void injectUpdateInteractor(CMBTServiceImp instance, UpdateInteractor updateInteractor) {
    instance.updateInteractor = updateInteractor;
  }

  public static void injectPropertyInteractor(CMBTServiceImp instance,
      PropertyInteractor propertyInteractor) {
    instance.propertyInteractor = propertyInteractor;
  }

  public static void injectDataToCloudInteractor(CMBTServiceImp instance,
      DataToCloudInteractor dataToCloudInteractor) {
    instance.dataToCloudInteractor = dataToCloudInteractor;
  }

  public static void injectConfigRepository(CMBTServiceImp instance,
      ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }

  public static void injectConnectRepository(CMBTServiceImp instance,
      ConnectRepository connectRepository) {
    instance.connectRepository = connectRepository;
  }

  public static void injectModuleCache(CMBTServiceImp instance, ModuleCache moduleCache) {
    instance.moduleCache = moduleCache;
  }

  public static void injectBtScanner(CMBTServiceImp instance, BTScannerAccess btScanner) {
    instance.btScanner = btScanner;
  }

  public static void injectContext(CMBTServiceImp instance, Context context) {
    instance.context = context;
  }
}
