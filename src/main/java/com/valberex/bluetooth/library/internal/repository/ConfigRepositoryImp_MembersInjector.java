/*
 * Fills three injected fields of a ConfigRepositoryImp: the config API access, the data store
 * access and the logger. The providers are kept from construction. Each injectMembers call takes
 * one get() from each provider and writes the fields through the static setters.
 */
package com.valberex.bluetooth.library.internal.repository;

import com.valberex.bluetooth.library.internal.dataAccess.ConfigApiAccess;
import com.valberex.bluetooth.library.internal.dataAccess.DataStoreAccess;
import com.valberex.bluetooth.library.internal.system.CMBTLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConfigRepositoryImp_MembersInjector implements MembersInjector<ConfigRepositoryImp> {
  private final Provider<ConfigApiAccess> configApiAccessProvider;

  private final Provider<DataStoreAccess> dataStoreAccessProvider;

  private final Provider<CMBTLogger> loggerProvider;

  public ConfigRepositoryImp_MembersInjector(Provider<ConfigApiAccess> configApiAccessProvider,
      Provider<DataStoreAccess> dataStoreAccessProvider,
      Provider<CMBTLogger> loggerProvider) {
    this.configApiAccessProvider = configApiAccessProvider;
    this.dataStoreAccessProvider = dataStoreAccessProvider;
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<ConfigRepositoryImp> create(Provider<ConfigApiAccess> configApiAccessProvider,
      Provider<DataStoreAccess> dataStoreAccessProvider,
      Provider<CMBTLogger> loggerProvider) {
    return new ConfigRepositoryImp_MembersInjector(configApiAccessProvider, dataStoreAccessProvider, loggerProvider);
  }

  @Override
  public void injectMembers(ConfigRepositoryImp instance) {
    // The order is API access, data store, logger. Whether a repeated call hands back the same
    // objects depends on the providers. The component does not use this method and instead calls
    // the static setters with its own cached values.
    injectConfigApiAccess(instance, configApiAccessProvider.get());
    injectDataStoreAccess(instance, dataStoreAccessProvider.get());
    injectLogger(instance, loggerProvider.get());
  }

  /**
   * A plain field write into ConfigRepositoryImp with no check, so a null argument is stored as
   * is.
   */
  public static void injectConfigApiAccess(ConfigRepositoryImp instance, ConfigApiAccess configApiAccess) {
    instance.configApiAccess = configApiAccess;
  }

  public static void injectDataStoreAccess(ConfigRepositoryImp instance, DataStoreAccess dataStoreAccess) {
    instance.dataStoreAccess = dataStoreAccess;
  }

  public static void injectLogger(ConfigRepositoryImp instance, CMBTLogger logger) {
    instance.logger = logger;
  }
}
