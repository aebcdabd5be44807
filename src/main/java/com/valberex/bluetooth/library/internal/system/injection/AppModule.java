/*
 * Builds each shared object of the library for one component. Most provides methods construct an
 * object with a no-argument constructor and pass it through injected, so its @Inject fields are
 * filled before it is returned. The logger, data store access, update file access, registry cache
 * and module cache are built without injection. The scanner access takes the module cache and the
 * system Bluetooth manager. Every binding except Context is @Singleton.
 */
package com.valberex.bluetooth.library.internal.system.injection;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.valberex.bluetooth.library.internal.dataAccess.BTScannerAccess;
import com.valberex.bluetooth.library.internal.dataAccess.BTScannerAccessImp;
import com.valberex.bluetooth.library.internal.dataAccess.CMBTAccess;
import com.valberex.bluetooth.library.internal.dataAccess.CMBTAccessImp;
import com.valberex.bluetooth.library.internal.dataAccess.ConfigApiAccess;
import com.valberex.bluetooth.library.internal.dataAccess.DataStoreAccess;
import com.valberex.bluetooth.library.internal.dataAccess.DfuUpdaterAccess;
import com.valberex.bluetooth.library.internal.dataAccess.UpdateFileAccess;
import com.valberex.bluetooth.library.internal.interactor.ConnectInteractor;
import com.valberex.bluetooth.library.internal.interactor.DataToCloudInteractor;
import com.valberex.bluetooth.library.internal.interactor.PropertyInteractor;
import com.valberex.bluetooth.library.internal.interactor.ScanInteractor;
import com.valberex.bluetooth.library.internal.interactor.UpdateInteractor;
import com.valberex.bluetooth.library.internal.presentation.ModuleCache;
import com.valberex.bluetooth.library.internal.repository.ConfigRepositoryImp;
import com.valberex.bluetooth.library.internal.repository.ConnectRepository;
import com.valberex.bluetooth.library.internal.repository.ConnectRepositoryImp;
import com.valberex.bluetooth.library.internal.repository.PropertyRepository;
import com.valberex.bluetooth.library.internal.repository.PropertyRepositoryImp;
import com.valberex.bluetooth.library.internal.repository.RegistryCache;
import com.valberex.bluetooth.library.internal.repository.UpdateRepository;
import com.valberex.bluetooth.library.internal.system.CMBTLogger;
import com.valberex.bluetooth.library.internal.system.CMBTLoggerImp;
import com.valberex.bluetooth.library.internal.system.ConfigRepository;
import com.valberex.bluetooth.library.internal.system.Injectable;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * None of the library's classes has an @Inject constructor: each is created here and then handed
 * the component so that its @Inject fields are set.
 */
@Module
public class AppModule {
    /**
     * This Context serves as the Context binding and is the source of the data store and the
     * Bluetooth manager.
     */
    private final Context context;

    public AppModule(Context context) {
        this.context = context;
    }

    /**
     * Calls inject before returning, so the object leaves already filled. It returns the same
     * object with its concrete type.
     */
    private static <T extends Injectable<AppComponent>> T injected(T object, AppComponent component) {
        object.inject(component);
        return object;
    }

    /**
     * Unscoped, but each call returns the same stored field anyway.
     */
    @Provides
    Context provideContext() {
        return context;
    }

    @Provides
    @Singleton
    CMBTLogger provideLogger() {
        return new CMBTLoggerImp();
    }

    /**
     * The component is passed in only so the new CMBTAccessImp can be filled, which
     * DaggerAppComponent does with the context and logger.
     */
    @Provides
    @Singleton
    CMBTAccess provideCMBTAccess(AppComponent component) {
        return injected(new CMBTAccessImp(), component);
    }

    @Provides
    @Singleton
    ConfigApiAccess provideConfigApiAccess(AppComponent component) {
        return injected(new ConfigApiAccess(), component);
    }

    /**
     * Built straight from the stored Context with no injection. The module cache, config
     * repository, property repository and data-to-cloud interactor all share this one instance.
     */
    @Provides
    @Singleton
    DataStoreAccess provideDataStoreAccess() {
        return new DataStoreAccess(context);
    }

    @Provides
    @Singleton
    DfuUpdaterAccess provideDfuUpdaterAccess(AppComponent component) {
        return injected(new DfuUpdaterAccess(), component);
    }

    @Provides
    @Singleton
    UpdateFileAccess provideUpdateFileAccess() {
        return new UpdateFileAccess();
    }

    @Provides
    @Singleton
    RegistryCache provideRegistryCache() {
        return new RegistryCache();
    }

    /**
     * Bound as the ConfigRepository interface, so injected classes see only the interface, not
     * ConfigRepositoryImp.
     */
    @Provides
    @Singleton
    ConfigRepository provideConfigRepository(AppComponent component) {
        return injected(new ConfigRepositoryImp(), component);
    }

    @Provides
    @Singleton
    ConnectRepository provideConnectRepository(AppComponent component) {
        return injected(new ConnectRepositoryImp(), component);
    }

    @Provides
    @Singleton
    PropertyRepository providePropertyRepository(AppComponent component) {
        return injected(new PropertyRepositoryImp(), component);
    }

    @Provides
    @Singleton
    UpdateRepository provideUpdateRepository(AppComponent component) {
        return injected(new UpdateRepository(), component);
    }

    @Provides
    @Singleton
    ConnectInteractor provideConnectInteractor(AppComponent component) {
        return injected(new ConnectInteractor(), component);
    }

    @Provides
    @Singleton
    PropertyInteractor providePropertyInteractor(AppComponent component) {
        return injected(new PropertyInteractor(), component);
    }

    @Provides
    @Singleton
    UpdateInteractor provideUpdateInteractor(AppComponent component) {
        return injected(new UpdateInteractor(), component);
    }

    @Provides
    @Singleton
    DataToCloudInteractor provideDataToCloudInteractor(AppComponent component) {
        return injected(new DataToCloudInteractor(), component);
    }

    /**
     * ScanInteractor.inject calls back into the component, which fills it with the scanner access.
     * That in turn pulls in the module cache and the data store access.
     */
    @Provides
    @Singleton
    ScanInteractor provideScanInteractor(AppComponent component) {
        return injected(new ScanInteractor(), component);
    }

    /**
     * Takes its dependency as a parameter, so Dagger supplies the singleton DataStoreAccess rather
     * than a new one.
     */
    @Provides
    @Singleton
    ModuleCache provideModuleCache(DataStoreAccess dataStoreAccess) {
        return new ModuleCache(dataStoreAccess);
    }

    /**
     * The system BLUETOOTH_SERVICE is cast to BluetoothManager and handed to the scanner access
     * together with the shared module cache.
     */
    @Provides
    @Singleton
    BTScannerAccess provideBTScannerAccess(ModuleCache moduleCache) {
        return new BTScannerAccessImp((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE), moduleCache);
    }
}
