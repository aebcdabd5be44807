/*
 * Builds the library's object graph for one AppModule and fills objects handed to inject. Each
 * binding gets a Provider field set once in initialize. All but the Context provider are wrapped
 * in DoubleCheck, so the first successful get() calls the AppModule method and later calls return
 * that same object. Most AppModule methods receive this component and call back into one of its
 * inject overloads, which read further providers. Asking for one object can therefore build a
 * chain of others. Instances come only from Builder, which requires an AppModule.
 */
package com.valberex.bluetooth.library.internal.system.injection;

import android.content.Context;

import com.valberex.bluetooth.library.internal.dataAccess.BTScannerAccess;
import com.valberex.bluetooth.library.internal.dataAccess.CMBTAccess;
import com.valberex.bluetooth.library.internal.dataAccess.CMBTAccessImp;
import com.valberex.bluetooth.library.internal.dataAccess.CMBTAccessImp_MembersInjector;
import com.valberex.bluetooth.library.internal.dataAccess.ConfigApiAccess;
import com.valberex.bluetooth.library.internal.dataAccess.ConfigApiAccess_MembersInjector;
import com.valberex.bluetooth.library.internal.dataAccess.DataStoreAccess;
import com.valberex.bluetooth.library.internal.dataAccess.DfuUpdaterAccess;
import com.valberex.bluetooth.library.internal.dataAccess.DfuUpdaterAccess_MembersInjector;
import com.valberex.bluetooth.library.internal.dataAccess.UpdateFileAccess;
import com.valberex.bluetooth.library.internal.interactor.ConnectInteractor;
import com.valberex.bluetooth.library.internal.interactor.ConnectInteractor_MembersInjector;
import com.valberex.bluetooth.library.internal.interactor.DataToCloudInteractor;
import com.valberex.bluetooth.library.internal.interactor.DataToCloudInteractor_MembersInjector;
import com.valberex.bluetooth.library.internal.interactor.PropertyInteractor;
import com.valberex.bluetooth.library.internal.interactor.PropertyInteractor_MembersInjector;
import com.valberex.bluetooth.library.internal.interactor.ScanInteractor;
import com.valberex.bluetooth.library.internal.interactor.ScanInteractor_MembersInjector;
import com.valberex.bluetooth.library.internal.interactor.UpdateInteractor;
import com.valberex.bluetooth.library.internal.interactor.UpdateInteractor_MembersInjector;
import com.valberex.bluetooth.library.internal.presentation.CMBTScannerImp;
import com.valberex.bluetooth.library.internal.presentation.CMBTScannerImp_MembersInjector;
import com.valberex.bluetooth.library.internal.presentation.CMBTServiceImp;
import com.valberex.bluetooth.library.internal.presentation.CMBTServiceImp_MembersInjector;
import com.valberex.bluetooth.library.internal.presentation.ModuleCache;
import com.valberex.bluetooth.library.internal.repository.ConfigRepositoryImp;
import com.valberex.bluetooth.library.internal.repository.ConfigRepositoryImp_MembersInjector;
import com.valberex.bluetooth.library.internal.repository.ConnectRepository;
import com.valberex.bluetooth.library.internal.repository.ConnectRepositoryImp;
import com.valberex.bluetooth.library.internal.repository.ConnectRepositoryImp_MembersInjector;
import com.valberex.bluetooth.library.internal.repository.PropertyRepository;
import com.valberex.bluetooth.library.internal.repository.PropertyRepositoryImp;
import com.valberex.bluetooth.library.internal.repository.PropertyRepositoryImp_MembersInjector;
import com.valberex.bluetooth.library.internal.repository.RegistryCache;
import com.valberex.bluetooth.library.internal.repository.UpdateRepository;
import com.valberex.bluetooth.library.internal.repository.UpdateRepository_MembersInjector;
import com.valberex.bluetooth.library.internal.system.CMBTLogger;
import com.valberex.bluetooth.library.internal.system.ConfigRepository;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

/**
 * The component, written out in the form Dagger generates for AppComponent and AppModule.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Not cached: each get() calls provideContext, which returns the same stored Context anyway.
   */
  private Provider<Context> provideContextProvider;

  /**
   * Cached on first get(). Every inject method below except the scan interactor's reads it, so the
   * component shares one logger.
   */
  private Provider<CMBTLogger> provideLoggerProvider;

  /**
   * One CMBTAccess per component, shared by the connect, property and update repositories and the
   * data-to-cloud interactor.
   */
  private Provider<CMBTAccess> provideCMBTAccessProvider;

  private Provider<ConfigApiAccess> provideConfigApiAccessProvider;

  private Provider<DataStoreAccess> provideDataStoreAccessProvider;

  private Provider<DfuUpdaterAccess> provideDfuUpdaterAccessProvider;

  private Provider<UpdateFileAccess> provideUpdateFileAccessProvider;

  private Provider<RegistryCache> provideRegistryCacheProvider;

  private Provider<ConfigRepository> provideConfigRepositoryProvider;

  private Provider<ConnectRepository> provideConnectRepositoryProvider;

  private Provider<PropertyRepository> providePropertyRepositoryProvider;

  private Provider<UpdateRepository> provideUpdateRepositoryProvider;

  private Provider<ConnectInteractor> provideConnectInteractorProvider;

  private Provider<PropertyInteractor> providePropertyInteractorProvider;

  private Provider<UpdateInteractor> provideUpdateInteractorProvider;

  private Provider<DataToCloudInteractor> provideDataToCloudInteractorProvider;

  private Provider<ScanInteractor> provideScanInteractorProvider;

  private Provider<ModuleCache> provideModuleCacheProvider;

  /**
   * Built from the cached module cache, so the scan interactor and the service hold the same
   * scanner access.
   */
  private Provider<BTScannerAccess> provideBTScannerAccessProvider;

  /**
   * Private, so construction goes through Builder, which checks the module first.
   */
  private DaggerAppComponent(AppModule appModuleParam) {
    initialize(appModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Only lambdas are stored here, and no AppModule method runs until a provider's get() is first
   * called. Lambdas that pass this, or that read fields such as provideDataStoreAccessProvider,
   * see those fields as they are when get() runs. The order of these assignments therefore does
   * not matter once initialize has returned.
   */
  private void initialize(final AppModule appModuleParam) {
    this.provideContextProvider = () -> appModuleParam.provideContext();
    // DoubleCheck caches the first result. For example, the first get() builds a CMBTLoggerImp,
    // and every later get(), from any inject method, returns that same logger.
    this.provideLoggerProvider = DoubleCheck.provider(() -> appModuleParam.provideLogger());
    // Passing this lets AppModule hand this component to the new object's inject method before
    // DoubleCheck stores the object.
    this.provideCMBTAccessProvider = DoubleCheck.provider(() -> appModuleParam.provideCMBTAccess(this));
    this.provideConfigApiAccessProvider = DoubleCheck.provider(() -> appModuleParam.provideConfigApiAccess(this));
    this.provideDataStoreAccessProvider = DoubleCheck.provider(() -> appModuleParam.provideDataStoreAccess());
    this.provideDfuUpdaterAccessProvider = DoubleCheck.provider(() -> appModuleParam.provideDfuUpdaterAccess(this));
    this.provideUpdateFileAccessProvider = DoubleCheck.provider(() -> appModuleParam.provideUpdateFileAccess());
    this.provideRegistryCacheProvider = DoubleCheck.provider(() -> appModuleParam.provideRegistryCache());
    // The config repository is then filled from the config API access and data store providers, so
    // the first get() here may build those too.
    this.provideConfigRepositoryProvider = DoubleCheck.provider(() -> appModuleParam.provideConfigRepository(this));
    this.provideConnectRepositoryProvider = DoubleCheck.provider(() -> appModuleParam.provideConnectRepository(this));
    this.providePropertyRepositoryProvider = DoubleCheck.provider(() -> appModuleParam.providePropertyRepository(this));
    this.provideUpdateRepositoryProvider = DoubleCheck.provider(() -> appModuleParam.provideUpdateRepository(this));
    this.provideConnectInteractorProvider = DoubleCheck.provider(() -> appModuleParam.provideConnectInteractor(this));
    this.providePropertyInteractorProvider = DoubleCheck.provider(() -> appModuleParam.providePropertyInteractor(this));
    this.provideUpdateInteractorProvider = DoubleCheck.provider(() -> appModuleParam.provideUpdateInteractor(this));
    this.provideDataToCloudInteractorProvider = DoubleCheck.provider(() -> appModuleParam.provideDataToCloudInteractor(this));
    this.provideScanInteractorProvider = DoubleCheck.provider(() -> appModuleParam.provideScanInteractor(this));
    // Reads provideDataStoreAccessProvider at get() time, so the module cache gets the cached
    // DataStoreAccess that the repositories share, not a new one.
    this.provideModuleCacheProvider = DoubleCheck.provider(() -> appModuleParam.provideModuleCache(provideDataStoreAccessProvider.get()));
    // Chains one step further: the first get() builds the module cache, and with it the data store
    // access, before the scanner access.
    this.provideBTScannerAccessProvider = DoubleCheck.provider(() -> appModuleParam.provideBTScannerAccess(provideModuleCacheProvider.get()));
  }

  @Override
  public void inject(CMBTAccessImp cMBTAccessImp) {
    // Each public inject forwards to a private helper that returns the instance. The return value
    // is not used here.
    injectCMBTAccessImp(cMBTAccessImp);
  }

  private CMBTAccessImp injectCMBTAccessImp(CMBTAccessImp instance) {
    CMBTAccessImp_MembersInjector.injectContext(instance, provideContextProvider.get());
    CMBTAccessImp_MembersInjector.injectLogger(instance, provideLoggerProvider.get());
    return instance;
  }

  @Override
  public void inject(ConfigApiAccess configApiAccess) {
    injectConfigApiAccess(configApiAccess);
  }

  private ConfigApiAccess injectConfigApiAccess(ConfigApiAccess instance) {
    ConfigApiAccess_MembersInjector.injectLogger(instance, provideLoggerProvider.get());
    return instance;
  }

  @Override
  public void inject(DfuUpdaterAccess dfuUpdaterAccess) {
    injectDfuUpdaterAccess(dfuUpdaterAccess);
  }

  private DfuUpdaterAccess injectDfuUpdaterAccess(DfuUpdaterAccess instance) {
    DfuUpdaterAccess_MembersInjector.injectContext(instance, provideContextProvider.get());
    DfuUpdaterAccess_MembersInjector.injectLogger(instance, provideLoggerProvider.get());
    return instance;
  }

  @Override
  public void inject(ConnectInteractor connectInteractor) {
    injectConnectInteractor(connectInteractor);
  }

  /**
   * Reads the connect, config and property repository providers, so the first fill of a connect
   * interactor also builds any of those three not built yet.
   */
  private ConnectInteractor injectConnectInteractor(ConnectInteractor instance) {
    ConnectInteractor_MembersInjector.injectConnectRepository(instance, provideConnectRepositoryProvider.get());
    ConnectInteractor_MembersInjector.injectConfigRepository(instance, provideConfigRepositoryProvider.get());
    ConnectInteractor_MembersInjector.injectPropertyRepository(instance, providePropertyRepositoryProvider.get());
    ConnectInteractor_MembersInjector.injectLogger(instance, provideLoggerProvider.get());
    return instance;
  }

  @Override
  public void inject(PropertyInteractor propertyInteractor) {
    injectPropertyInteractor(propertyInteractor);
  }

  private PropertyInteractor injectPropertyInteractor(PropertyInteractor instance) {
    PropertyInteractor_MembersInjector.injectPropertyRepository(instance, providePropertyRepositoryProvider.get());
    PropertyInteractor_MembersInjector.injectConfigRepository(instance, provideConfigRepositoryProvider.get());
    PropertyInteractor_MembersInjector.injectConnectRepository(instance, provideConnectRepositoryProvider.get());
    PropertyInteractor_MembersInjector.injectLogger(instance, provideLoggerProvider.get());
    return instance;
  }

  @Override
  public void inject(UpdateInteractor updateInteractor) {
    injectUpdateInteractor(updateInteractor);
  }

  private UpdateInteractor injectUpdateInteractor(UpdateInteractor instance) {
    UpdateInteractor_MembersInjector.injectLogger(instance, provideLoggerProvider.get());
    UpdateInteractor_MembersInjector.injectUpdateRepository(instance, provideUpdateRepositoryProvider.get());
    UpdateInteractor_MembersInjector.injectConnectRepository(instance, provideConnectRepositoryProvider.get());
    UpdateInteractor_MembersInjector.injectConfigRepository(instance, provideConfigRepositoryProvider.get());
    return instance;
  }

  @Override
  public void inject(ScanInteractor scanInteractor) {
    injectScanInteractor(scanInteractor);
  }

  /**
   * The scan interactor receives only the scanner access and is the one inject that takes no
   * logger.
   */
  private ScanInteractor injectScanInteractor(ScanInteractor instance) {
    ScanInteractor_MembersInjector.injectBtScannerAccess(instance, provideBTScannerAccessProvider.get());
    return instance;
  }

  @Override
  public void inject(DataToCloudInteractor dataToCloudInteractor) {
    injectDataToCloudInteractor(dataToCloudInteractor);
  }

  private DataToCloudInteractor injectDataToCloudInteractor(DataToCloudInteractor instance) {
    // Shares the CMBTAccess, data store and config API access singletons with the repositories.
    DataToCloudInteractor_MembersInjector.injectCmbtAccess(instance, provideCMBTAccessProvider.get());
    DataToCloudInteractor_MembersInjector.injectDataStoreAccess(instance, provideDataStoreAccessProvider.get());
    DataToCloudInteractor_MembersInjector.injectConfigApiAccess(instance, provideConfigApiAccessProvider.get());
    DataToCloudInteractor_MembersInjector.injectLogger(instance, provideLoggerProvider.get());
    return instance;
  }

  @Override
  public void inject(CMBTScannerImp cMBTScannerImp) {
    injectCMBTScannerImp(cMBTScannerImp);
  }

  /**
   * Gets the cached scan interactor, so two scanners filled from one component share the same
   * interactor.
   */
  private CMBTScannerImp injectCMBTScannerImp(CMBTScannerImp instance) {
    CMBTScannerImp_MembersInjector.injectScanInteractor(instance, provideScanInteractorProvider.get());
    CMBTScannerImp_MembersInjector.injectLogger(instance, provideLoggerProvider.get());
    return instance;
  }

  @Override
  public void inject(CMBTServiceImp cMBTServiceImp) {
    injectCMBTServiceImp(cMBTServiceImp);
  }

  /**
   * The service reads ten providers. On a fresh component the first fill builds the interactors,
   * repositories, module cache and scanner access it needs, and later fills reuse them. It gets
   * the same scanner access and module cache as the scan interactor.
   */
  private CMBTServiceImp injectCMBTServiceImp(CMBTServiceImp instance) {
    CMBTServiceImp_MembersInjector.injectLogger(instance, provideLoggerProvider.get());
    CMBTServiceImp_MembersInjector.injectConnectInteractor(instance, provideConnectInteractorProvider.get());
    CMBTServiceImp_MembersInjector.injectUpdateInteractor(instance, provideUpdateInteractorProvider.get());
    CMBTServiceImp_MembersInjector.injectPropertyInteractor(instance, providePropertyInteractorProvider.get());
    CMBTServiceImp_MembersInjector.injectDataToCloudInteractor(instance, provideDataToCloudInteractorProvider.get());
    CMBTServiceImp_MembersInjector.injectConfigRepository(instance, provideConfigRepositoryProvider.get());
    CMBTServiceImp_MembersInjector.injectConnectRepository(instance, provideConnectRepositoryProvider.get());
    CMBTServiceImp_MembersInjector.injectModuleCache(instance, provideModuleCacheProvider.get());
    CMBTServiceImp_MembersInjector.injectBtScanner(instance, provideBTScannerAccessProvider.get());
    CMBTServiceImp_MembersInjector.injectContext(instance, provideContextProvider.get());
    return instance;
  }

  @Override
  public void inject(ConfigRepositoryImp configRepositoryImp) {
    injectConfigRepositoryImp(configRepositoryImp);
  }

  /**
   * The config API access and data store access given here are the same objects the update
   * repository and property repository receive.
   */
  private ConfigRepositoryImp injectConfigRepositoryImp(ConfigRepositoryImp instance) {
    ConfigRepositoryImp_MembersInjector.injectConfigApiAccess(instance, provideConfigApiAccessProvider.get());
    ConfigRepositoryImp_MembersInjector.injectDataStoreAccess(instance, provideDataStoreAccessProvider.get());
    ConfigRepositoryImp_MembersInjector.injectLogger(instance, provideLoggerProvider.get());
    return instance;
  }

  @Override
  public void inject(ConnectRepositoryImp connectRepositoryImp) {
    injectConnectRepositoryImp(connectRepositoryImp);
  }

  /**
   * Fills the repository with the shared CMBTAccess and logger.
   */
  private ConnectRepositoryImp injectConnectRepositoryImp(ConnectRepositoryImp instance) {
    ConnectRepositoryImp_MembersInjector.injectCmbtAccess(instance, provideCMBTAccessProvider.get());
    ConnectRepositoryImp_MembersInjector.injectLogger(instance, provideLoggerProvider.get());
    return instance;
  }

  @Override
  public void inject(PropertyRepositoryImp propertyRepositoryImp) {
    injectPropertyRepositoryImp(propertyRepositoryImp);
  }

  /**
   * Only this repository gets the registry cache. It also gets the config repository, so the first
   * fill may build that repository as well.
   */
  private PropertyRepositoryImp injectPropertyRepositoryImp(PropertyRepositoryImp instance) {
    PropertyRepositoryImp_MembersInjector.injectRegistryCache(instance, provideRegistryCacheProvider.get());
    PropertyRepositoryImp_MembersInjector.injectConfigRepository(instance, provideConfigRepositoryProvider.get());
    PropertyRepositoryImp_MembersInjector.injectLogger(instance, provideLoggerProvider.get());
    PropertyRepositoryImp_MembersInjector.injectBTAccess(instance, provideCMBTAccessProvider.get());
    PropertyRepositoryImp_MembersInjector.injectDataStoreAccess(instance, provideDataStoreAccessProvider.get());
    return instance;
  }

  @Override
  public void inject(UpdateRepository updateRepository) {
    injectUpdateRepository(updateRepository);
  }

  /**
   * The context is the one stored Context, uncached but always that object. The downloader and
   * updater fields take the update file access and DfuUpdaterAccess singletons.
   */
  private UpdateRepository injectUpdateRepository(UpdateRepository instance) {
    UpdateRepository_MembersInjector.injectContext(instance, provideContextProvider.get());
    UpdateRepository_MembersInjector.injectCmbtAccess(instance, provideCMBTAccessProvider.get());
    UpdateRepository_MembersInjector.injectDownloader(instance, provideUpdateFileAccessProvider.get());
    UpdateRepository_MembersInjector.injectUpdater(instance, provideDfuUpdaterAccessProvider.get());
    UpdateRepository_MembersInjector.injectLogger(instance, provideLoggerProvider.get());
    UpdateRepository_MembersInjector.injectConfigApiAccess(instance, provideConfigApiAccessProvider.get());
    return instance;
  }

  /**
   * Collects the AppModule. There is no default module because AppModule needs a Context.
   */
  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    /**
     * Returns this for chaining. A later call replaces the module set before.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = appModule;
      return this;
    }

    /**
     * Checks the module and then creates a new component on each call, so two builds from one
     * builder give two sets of singletons sharing one AppModule.
     */
    public AppComponent build() {
      if (appModule == null) {
        // A missing module fails here, with the module class name in the message, rather than
        // later on the first get().
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(appModule);
    }
  }
}
