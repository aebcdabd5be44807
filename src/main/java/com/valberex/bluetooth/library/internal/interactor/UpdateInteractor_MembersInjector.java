/*
 * Fills four injected fields of an UpdateInteractor: logger, update repository, connect repository
 * and config repository. The constructor only stores the providers, and nothing is fetched until
 * injectMembers runs. That method then calls get() once on each provider and hands the result to
 * the matching static setter. A component that already holds the values can call the setters
 * directly and skip the providers.
 */
package com.valberex.bluetooth.library.internal.interactor;

import com.valberex.bluetooth.library.internal.repository.ConnectRepository;
import com.valberex.bluetooth.library.internal.repository.UpdateRepository;
import com.valberex.bluetooth.library.internal.system.CMBTLogger;
import com.valberex.bluetooth.library.internal.system.ConfigRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UpdateInteractor_MembersInjector implements MembersInjector<UpdateInteractor> {
  private final Provider<CMBTLogger> loggerProvider;

  private final Provider<UpdateRepository> updateRepositoryProvider;

  private final Provider<ConnectRepository> connectRepositoryProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  public UpdateInteractor_MembersInjector(Provider<CMBTLogger> loggerProvider,
      Provider<UpdateRepository> updateRepositoryProvider,
      Provider<ConnectRepository> connectRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider) {
    this.loggerProvider = loggerProvider;
    this.updateRepositoryProvider = updateRepositoryProvider;
    this.connectRepositoryProvider = connectRepositoryProvider;
    this.configRepositoryProvider = configRepositoryProvider;
  }

  /**
   * Gives the same result as the constructor, in the factory form a component can call.
   */
  public static MembersInjector<UpdateInteractor> create(Provider<CMBTLogger> loggerProvider,
      Provider<UpdateRepository> updateRepositoryProvider,
      Provider<ConnectRepository> connectRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider) {
    return new UpdateInteractor_MembersInjector(loggerProvider, updateRepositoryProvider, connectRepositoryProvider, configRepositoryProvider);
  }

  @Override
  public void injectMembers(UpdateInteractor instance) {
    // Fields are set in the order logger, update, connect, config. A provider that throws ends the
    // run and leaves the later fields as they were.
    injectLogger(instance, loggerProvider.get());
    injectUpdateRepository(instance, updateRepositoryProvider.get());
    injectConnectRepository(instance, connectRepositoryProvider.get());
    injectConfigRepository(instance, configRepositoryProvider.get());
  }

  /**
   * Each static setter writes straight into a package-visible field of UpdateInteractor with no
   * check, so a null argument is stored as given.
   */
  public static void injectLogger(UpdateInteractor instance, CMBTLogger logger) {
    instance.logger = logger;
  }

  public static void injectUpdateRepository(UpdateInteractor instance, UpdateRepository updateRepository) {
    instance.updateRepository = updateRepository;
  }

  public static void injectConnectRepository(UpdateInteractor instance, ConnectRepository connectRepository) {
    instance.connectRepository = connectRepository;
  }

  public static void injectConfigRepository(UpdateInteractor instance, ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }
}
