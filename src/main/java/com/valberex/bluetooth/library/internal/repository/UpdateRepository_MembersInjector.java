/*
 * Fills six injected fields of an UpdateRepository: Android context, CMBTAccess, update file
 * access, DfuUpdaterAccess, logger and config API access. The providers are kept from
 * construction. Each injectMembers call takes one get() from each and passes it to the matching
 * static setter, which writes the field directly. The component calls those setters itself with
 * its own providers' values.
 */
package com.valberex.bluetooth.library.internal.repository;

import android.content.Context;

import com.valberex.bluetooth.library.internal.dataAccess.CMBTAccess;
import com.valberex.bluetooth.library.internal.dataAccess.ConfigApiAccess;
import com.valberex.bluetooth.library.internal.dataAccess.DfuUpdaterAccess;
import com.valberex.bluetooth.library.internal.dataAccess.UpdateFileAccess;
import com.valberex.bluetooth.library.internal.system.CMBTLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UpdateRepository_MembersInjector implements MembersInjector<UpdateRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<CMBTAccess> cmbtAccessProvider;

  /**
   * This UpdateFileAccess provider, and the field it fills, go by the name downloader rather than
   * by their type.
   */
  private final Provider<UpdateFileAccess> downloaderProvider;

  /**
   * Likewise, the DfuUpdaterAccess goes into the field named updater.
   */
  private final Provider<DfuUpdaterAccess> updaterProvider;

  private final Provider<CMBTLogger> loggerProvider;

  private final Provider<ConfigApiAccess> configApiAccessProvider;

  public UpdateRepository_MembersInjector(Provider<Context> contextProvider,
      Provider<CMBTAccess> cmbtAccessProvider,
      Provider<UpdateFileAccess> downloaderProvider,
      Provider<DfuUpdaterAccess> updaterProvider,
      Provider<CMBTLogger> loggerProvider,
      Provider<ConfigApiAccess> configApiAccessProvider) {
    this.contextProvider = contextProvider;
    this.cmbtAccessProvider = cmbtAccessProvider;
    this.downloaderProvider = downloaderProvider;
    this.updaterProvider = updaterProvider;
    this.loggerProvider = loggerProvider;
    this.configApiAccessProvider = configApiAccessProvider;
  }

  public static MembersInjector<UpdateRepository> create(Provider<Context> contextProvider,
      Provider<CMBTAccess> cmbtAccessProvider,
      Provider<UpdateFileAccess> downloaderProvider,
      Provider<DfuUpdaterAccess> updaterProvider,
      Provider<CMBTLogger> loggerProvider,
      Provider<ConfigApiAccess> configApiAccessProvider) {
    return new UpdateRepository_MembersInjector(contextProvider, cmbtAccessProvider, downloaderProvider, updaterProvider, loggerProvider, configApiAccessProvider);
  }

  @Override
  public void injectMembers(UpdateRepository instance) {
    // Context comes first and config API access last. A provider that throws ends the run with the
    // later fields unchanged.
    injectContext(instance, contextProvider.get());
    injectCmbtAccess(instance, cmbtAccessProvider.get());
    injectDownloader(instance, downloaderProvider.get());
    injectUpdater(instance, updaterProvider.get());
    injectLogger(instance, loggerProvider.get());
    injectConfigApiAccess(instance, configApiAccessProvider.get());
  }

  /**
   * The context is stored as given. In the component it is the very Context object the AppModule
   * was built with.
   */
  public static void injectContext(UpdateRepository instance, Context context) {
    instance.context = context;
  }

  public static void injectCmbtAccess(UpdateRepository instance, CMBTAccess cmbtAccess) {
    instance.cmbtAccess = cmbtAccess;
  }

  /**
   * Like the other setters, this is a bare field write with no null check.
   */
  public static void injectDownloader(UpdateRepository instance, UpdateFileAccess downloader) {
    instance.downloader = downloader;
  }

  public static void injectUpdater(UpdateRepository instance, DfuUpdaterAccess updater) {
    instance.updater = updater;
  }

  public static void injectLogger(UpdateRepository instance, CMBTLogger logger) {
    instance.logger = logger;
  }

  public static void injectConfigApiAccess(UpdateRepository instance, ConfigApiAccess configApiAccess) {
    instance.configApiAccess = configApiAccess;
  }
}
