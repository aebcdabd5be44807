/*
 * Fills the context and logger fields of an existing CMBTAccessImp from two providers.
 * injectMembers asks each provider for a value on every call and assigns it, context first. The
 * static inject methods set one field directly, without an injector instance.
 */
package com.valberex.bluetooth.library.internal.dataAccess;

import android.content.Context;

import com.valberex.bluetooth.library.internal.system.CMBTLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CMBTAccessImp_MembersInjector implements MembersInjector<CMBTAccessImp> {
  private final Provider<Context> contextProvider;

  private final Provider<CMBTLogger> loggerProvider;

  public CMBTAccessImp_MembersInjector(Provider<Context> contextProvider,
      Provider<CMBTLogger> loggerProvider) {
    this.contextProvider = contextProvider;
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<CMBTAccessImp> create(Provider<Context> contextProvider,
      Provider<CMBTLogger> loggerProvider) {
    return new CMBTAccessImp_MembersInjector(contextProvider, loggerProvider);
  }

  @Override
  public void injectMembers(CMBTAccessImp instance) {
    // Whether repeated injections share one context or logger depends on what the providers
    // return, not on this class.
    injectContext(instance, contextProvider.get());
    injectLogger(instance, loggerProvider.get());
  }

  public static void injectContext(CMBTAccessImp instance, Context context) {
    instance.context = context;
  }

  public static void injectLogger(CMBTAccessImp instance, CMBTLogger logger) {
    instance.logger = logger;
  }
}
