/*
 * Fills five injected fields of a PropertyRepositoryImp: the registry cache, config repository,
 * logger, CMBTAccess and data store access. The constructor and create only keep the providers.
 * injectMembers later calls get() once on each and writes the result through the matching static
 * setter. The component skips injectMembers and calls the static setters itself with its cached
 * singletons.
 */
package com.valberex.bluetooth.library.internal.repository;

import com.valberex.bluetooth.library.internal.dataAccess.CMBTAccess;
import com.valberex.bluetooth.library.internal.dataAccess.DataStoreAccess;
import com.valberex.bluetooth.library.internal.system.CMBTLogger;
import com.valberex.bluetooth.library.internal.system.ConfigRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PropertyRepositoryImp_MembersInjector implements MembersInjector<PropertyRepositoryImp> {
  /**
   * There is one provider per injected field, held for the life of this injector and asked again
   * on each injectMembers call.
   */
  private final Provider<RegistryCache> registryCacheProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<CMBTLogger> loggerProvider;

  private final Provider<CMBTAccess> bTAccessProvider;

  private final Provider<DataStoreAccess> dataStoreAccessProvider;

  public PropertyRepositoryImp_MembersInjector(Provider<RegistryCache> registryCacheProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<CMBTLogger> loggerProvider,
      Provider<CMBTAccess> bTAccessProvider,
      Provider<DataStoreAccess> dataStoreAccessProvider) {
    this.registryCacheProvider = registryCacheProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.loggerProvider = loggerProvider;
    this.bTAccessProvider = bTAccessProvider;
    this.dataStoreAccessProvider = dataStoreAccessProvider;
  }

  public static MembersInjector<PropertyRepositoryImp> create(Provider<RegistryCache> registryCacheProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<CMBTLogger> loggerProvider,
      Provider<CMBTAccess> bTAccessProvider,
      Provider<DataStoreAccess> dataStoreAccessProvider) {
    return new PropertyRepositoryImp_MembersInjector(registryCacheProvider, configRepositoryProvider, loggerProvider, bTAccessProvider, dataStoreAccessProvider);
  }

  @Override
  public void injectMembers(PropertyRepositoryImp instance) {
    // The order follows the field list: registry cache, config repository, logger, CMBTAccess,
    // data store. A provider that throws stops the run, so the later fields keep their old values.
    injectRegistryCache(instance, registryCacheProvider.get());
    injectConfigRepository(instance, configRepositoryProvider.get());
    injectLogger(instance, loggerProvider.get());
    injectBTAccess(instance, bTAccessProvider.get());
    injectDataStoreAccess(instance, dataStoreAccessProvider.get());
  }

  /**
   * The static setters write package-visible fields with no check, so a null argument is stored as
   * given.
   */
  public static void injectRegistryCache(PropertyRepositoryImp instance, RegistryCache registryCache) {
    instance.registryCache = registryCache;
  }

  public static void injectConfigRepository(PropertyRepositoryImp instance, ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }

  public static void injectLogger(PropertyRepositoryImp instance, CMBTLogger logger) {
    instance.logger = logger;
  }

  /**
   * Writes the bTAccess field. In the component this is the same CMBTAccess object the connect and
   * update repositories get.
   */
  public static void injectBTAccess(PropertyRepositoryImp instance, CMBTAccess bTAccess) {
    instance.bTAccess = bTAccess;
  }

  public static void injectDataStoreAccess(PropertyRepositoryImp instance, DataStoreAccess dataStoreAccess) {
    instance.dataStoreAccess = dataStoreAccess;
  }
}
