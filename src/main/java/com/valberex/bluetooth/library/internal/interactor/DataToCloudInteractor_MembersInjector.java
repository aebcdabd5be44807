/*
 * Fills the four injected fields of a DataToCloudInteractor: the Bluetooth access, the data store,
 * the config API and the logger. injectMembers reads each provider once per call, in that order,
 * and assigns the result. The static inject methods set one field each, so a single field can be
 * set without an injector.
 */
package com.valberex.bluetooth.library.internal.interactor;

import com.valberex.bluetooth.library.internal.dataAccess.CMBTAccess;
import com.valberex.bluetooth.library.internal.dataAccess.ConfigApiAccess;
import com.valberex.bluetooth.library.internal.dataAccess.DataStoreAccess;
import com.valberex.bluetooth.library.internal.system.CMBTLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DataToCloudInteractor_MembersInjector implements MembersInjector<DataToCloudInteractor> {
  private final Provider<CMBTAccess> cmbtAccessProvider;

  private final Provider<DataStoreAccess> dataStoreAccessProvider;

  private final Provider<ConfigApiAccess> configApiAccessProvider;

  private final Provider<CMBTLogger> loggerProvider;

  /**
   * Only stores the providers. Nothing is requested from them until injectMembers runs.
   */
  public DataToCloudInteractor_MembersInjector(Provider<CMBTAccess> cmbtAccessProvider,
      Provider<DataStoreAccess> dataStoreAccessProvider,
      Provider<ConfigApiAccess> configApiAccessProvider,
      Provider<CMBTLogger> loggerProvider) {
    this.cmbtAccessProvider = cmbtAccessProvider;
    this.dataStoreAccessProvider = dataStoreAccessProvider;
    this.configApiAccessProvider = configApiAccessProvider;
    this.loggerProvider = loggerProvider;
  }

  /**
   * Static equivalent of the constructor, with the arguments in the same order.
   */
  public static MembersInjector<DataToCloudInteractor> create(Provider<CMBTAccess> cmbtAccessProvider,
      Provider<DataStoreAccess> dataStoreAccessProvider,
      Provider<ConfigApiAccess> configApiAccessProvider,
      Provider<CMBTLogger> loggerProvider) {
    return new DataToCloudInteractor_MembersInjector(cmbtAccessProvider, dataStoreAccessProvider, configApiAccessProvider, loggerProvider);
  }

  @Override
  public void injectMembers(DataToCloudInteractor instance) {
    // The fields are set one after another, so if a provider throws, the earlier fields are
    // already assigned and the later ones are not.
    injectCmbtAccess(instance, cmbtAccessProvider.get());
    injectDataStoreAccess(instance, dataStoreAccessProvider.get());
    injectConfigApiAccess(instance, configApiAccessProvider.get());
    injectLogger(instance, loggerProvider.get());
  }

  /**
   * Direct field assignment works because the field is not private and this class is in the
   * interactor's package.
   */
  public static void injectCmbtAccess(DataToCloudInteractor instance, CMBTAccess cmbtAccess) {
    instance.cmbtAccess = cmbtAccess;
  }

  public static void injectDataStoreAccess(DataToCloudInteractor instance, DataStoreAccess dataStoreAccess) {
    instance.dataStoreAccess = dataStoreAccess;
  }

  public static void injectConfigApiAccess(DataToCloudInteractor instance, ConfigApiAccess configApiAccess) {
    instance.configApiAccess = configApiAccess;
  }

  public static void injectLogger(DataToCloudInteractor instance, CMBTLogger logger) {
    instance.logger = logger;
  }
}
