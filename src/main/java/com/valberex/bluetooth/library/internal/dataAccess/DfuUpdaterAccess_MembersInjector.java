/*
 * Sets the context and logger fields of a DfuUpdaterAccess from two providers. injectMembers reads
 * both providers on each call and assigns context first, then logger. The static methods set one
 * field each, without an injector.
 */
package com.valberex.bluetooth.library.internal.dataAccess;

import android.content.Context;

import com.valberex.bluetooth.library.internal.system.CMBTLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DfuUpdaterAccess_MembersInjector implements MembersInjector<DfuUpdaterAccess> {
  private final Provider<Context> contextProvider;

  private final Provider<CMBTLogger> loggerProvider;

  public DfuUpdaterAccess_MembersInjector(Provider<Context> contextProvider,
      Provider<CMBTLogger> loggerProvider) {
    this.contextProvider = contextProvider;
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<DfuUpdaterAccess> create(Provider<Context> contextProvider,
      Provider<CMBTLogger> loggerProvider) {
    return new DfuUpdaterAccess_MembersInjector(contextProvider, loggerProvider);
  }

  @Override
  public void injectMembers(DfuUpdaterAccess instance) {
    // If the context provider throws, the logger is not assigned, because the steps run in this
    // order.
    injectContext(instance, contextProvider.get());
    injectLogger(instance, loggerProvider.get());
  }

  /**
   * Direct field assignment works because the field is not private and this class is in the same
   * package.
   */
  public static void injectContext(DfuUpdaterAccess instance, Context context) {
    instance.context = context;
  }

  public static void injectLogger(DfuUpdaterAccess instance, CMBTLogger logger) {
    instance.logger = logger;
  }
}
