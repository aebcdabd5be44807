/*
 * Sets the logger field of a ConfigApiAccess. injectMembers takes a value from the provider on
 * every call, and the static injectLogger assigns a given logger directly.
 */
package com.valberex.bluetooth.library.internal.dataAccess;

import com.valberex.bluetooth.library.internal.system.CMBTLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConfigApiAccess_MembersInjector implements MembersInjector<ConfigApiAccess> {
  private final Provider<CMBTLogger> loggerProvider;

  public ConfigApiAccess_MembersInjector(Provider<CMBTLogger> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  /**
   * Equivalent to the constructor. The provider is only stored here and is read when injectMembers
   * runs.
   */
  public static MembersInjector<ConfigApiAccess> create(Provider<CMBTLogger> loggerProvider) {
    return new ConfigApiAccess_MembersInjector(loggerProvider);
  }

  @Override
  public void injectMembers(ConfigApiAccess instance) {
    injectLogger(instance, loggerProvider.get());
  }

  public static void injectLogger(ConfigApiAccess instance, CMBTLogger logger) {
    instance.logger = logger;
  }
}
