/*
 * Fills the four injected fields of a PropertyInteractor: the property, config and connect
 * repositories and the logger. injectMembers reads each provider once per call, in that order, and
 * assigns the value. The static inject methods each set one field, so a single field can be set
 * without an injector.
 */
package com.valberex.bluetooth.library.internal.interactor;

import com.valberex.bluetooth.library.internal.repository.ConnectRepository;
import com.valberex.bluetooth.library.internal.repository.PropertyRepository;
import com.valberex.bluetooth.library.internal.system.CMBTLogger;
import com.valberex.bluetooth.library.internal.system.ConfigRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PropertyInteractor_MembersInjector implements MembersInjector<PropertyInteractor> {
  private final Provider<PropertyRepository> propertyRepositoryProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<ConnectRepository> connectRepositoryProvider;

  private final Provider<CMBTLogger> loggerProvider;

  /**
   * Only stores the providers. No repository or logger is obtained until injectMembers runs.
   */
  public PropertyInteractor_MembersInjector(Provider<PropertyRepository> propertyRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<ConnectRepository> connectRepositoryProvider,
      Provider<CMBTLogger> loggerProvider) {
    this.propertyRepositoryProvider = propertyRepositoryProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.connectRepositoryProvider = connectRepositoryProvider;
    this.loggerProvider = loggerProvider;
  }

  /**
   * Static equivalent of the constructor, with the arguments in the same order.
   */
  public static MembersInjector<PropertyInteractor> create(Provider<PropertyRepository> propertyRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<ConnectRepository> connectRepositoryProvider,
      Provider<CMBTLogger> loggerProvider) {
    return new PropertyInteractor_MembersInjector(propertyRepositoryProvider, configRepositoryProvider, connectRepositoryProvider, loggerProvider);
  }

  @Override
  public void injectMembers(PropertyInteractor instance) {
    // Each call asks the providers again, so whether two interactors share a repository depends on
    // what the providers return. If a provider throws, the fields after it stay unassigned.
    injectPropertyRepository(instance, propertyRepositoryProvider.get());
    injectConfigRepository(instance, configRepositoryProvider.get());
    injectConnectRepository(instance, connectRepositoryProvider.get());
    injectLogger(instance, loggerProvider.get());
  }

  /**
   * Direct field assignment works because the field is not private and this class is in the
   * interactor's package.
   */
  public static void injectPropertyRepository(PropertyInteractor instance, PropertyRepository propertyRepository) {
    instance.propertyRepository = propertyRepository;
  }

  public static void injectConfigRepository(PropertyInteractor instance, ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }

  public static void injectConnectRepository(PropertyInteractor instance, ConnectRepository connectRepository) {
    instance.connectRepository = connectRepository;
  }

  /**
   * The logger is assigned last, so it is set only after all three repositories have been obtained
   * without error.
   */
  public static void injectLogger(PropertyInteractor instance, CMBTLogger logger) {
    instance.logger = logger;
  }
}
