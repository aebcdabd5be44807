/*
 * Implements Dagger's MembersInjector for ConnectInteractor. It holds one Provider per injected
 * field, and injectMembers asks each provider for an instance and assigns it to the matching
 * field. The static inject methods each write a single field directly, which works because the
 * fields are package-private and this class is in the same package.
 */
package com.valberex.bluetooth.library.internal.interactor;

import com.valberex.bluetooth.library.internal.repository.ConnectRepository;
import com.valberex.bluetooth.library.internal.repository.PropertyRepository;
import com.valberex.bluetooth.library.internal.system.CMBTLogger;
import com.valberex.bluetooth.library.internal.system.ConfigRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConnectInteractor_MembersInjector implements MembersInjector<ConnectInteractor> {
  /**
   * Providers are held rather than instances, so each injectMembers call gets whatever the
   * provider supplies at that moment.
   */
  private final Provider<ConnectRepository> connectRepositoryProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<PropertyRepository> propertyRepositoryProvider;

  private final Provider<CMBTLogger> loggerProvider;

  public ConnectInteractor_MembersInjector(
      Provider<ConnectRepository> connectRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<PropertyRepository> propertyRepositoryProvider,
      Provider<CMBTLogger> loggerProvider) {
    this.connectRepositoryProvider = connectRepositoryProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.propertyRepositoryProvider = propertyRepositoryProvider;
    this.loggerProvider = loggerProvider;
  }

  /**
   * Static factory with the same effect as the constructor, taking the providers in the order
   * connect, config, property, logger.
   */
  public static MembersInjector<ConnectInteractor> create(
      Provider<ConnectRepository> connectRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<PropertyRepository> propertyRepositoryProvider,
      Provider<CMBTLogger> loggerProvider) {
    return new ConnectInteractor_MembersInjector(
        connectRepositoryProvider, configRepositoryProvider,
        propertyRepositoryProvider, loggerProvider);
  }

  @Override
  public void injectMembers(ConnectInteractor instance) {
    // Each provider's get runs once per injection, just before its field is assigned.
    injectConnectRepository(instance, connectRepositoryProvider.get());
    injectConfigRepository(instance, configRepositoryProvider.get());
    injectPropertyRepository(instance, propertyRepositoryProvider.get());
    injectLogger(instance, loggerProvider.get());
  }

  /**
   * Each of these setters overwrites the field without a null check, so a null argument leaves
   * that field null.
   */
  public static void injectConnectRepository(
      ConnectInteractor instance, ConnectRepository connectRepository) {
    instance.connectRepository = connectRepository;
  }

  public static void injectConfigRepository(
      ConnectInteractor instance, ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }

  public static void injectPropertyRepository(
      ConnectInteractor instance, PropertyRepository propertyRepository) {
    instance.propertyRepository = propertyRepository;
  }

  public static void injectLogger(ConnectInteractor instance, CMBTLogger logger) {
    instance.logger = logger;
  }
}
