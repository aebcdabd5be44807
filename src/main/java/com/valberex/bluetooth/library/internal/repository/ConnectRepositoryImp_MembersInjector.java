/*
 * Fills the CMBTAccess and logger fields of a ConnectRepositoryImp. injectMembers takes one value
 * from each provider and writes it through the static setters, which the component calls directly
 * with its own cached values.
 */
package com.valberex.bluetooth.library.internal.repository;

import com.valberex.bluetooth.library.internal.dataAccess.CMBTAccess;
import com.valberex.bluetooth.library.internal.system.CMBTLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConnectRepositoryImp_MembersInjector implements MembersInjector<ConnectRepositoryImp> {
  private final Provider<CMBTAccess> cmbtAccessProvider;

  private final Provider<CMBTLogger> loggerProvider;

  public ConnectRepositoryImp_MembersInjector(Provider<CMBTAccess> cmbtAccessProvider,
      Provider<CMBTLogger> loggerProvider) {
    this.cmbtAccessProvider = cmbtAccessProvider;
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<ConnectRepositoryImp> create(Provider<CMBTAccess> cmbtAccessProvider,
      Provider<CMBTLogger> loggerProvider) {
    return new ConnectRepositoryImp_MembersInjector(cmbtAccessProvider, loggerProvider);
  }

  @Override
  public void injectMembers(ConnectRepositoryImp instance) {
    // The CMBTAccess field is set first, so a provider that throws leaves the logger field
    // untouched.
    injectCmbtAccess(instance, cmbtAccessProvider.get());
    injectLogger(instance, loggerProvider.get());
  }

  public static void injectCmbtAccess(ConnectRepositoryImp instance, CMBTAccess cmbtAccess) {
    instance.cmbtAccess = cmbtAccess;
  }

  public static void injectLogger(ConnectRepositoryImp instance, CMBTLogger logger) {
    instance.logger = logger;
  }
}
