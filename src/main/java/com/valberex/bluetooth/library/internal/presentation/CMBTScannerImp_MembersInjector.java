/*
 * Fills the scan interactor and logger fields of a CMBTScannerImp. injectMembers takes one value
 * from each provider per call and writes it through the static setters, which a component may also
 * call directly with values it already holds.
 */
package com.valberex.bluetooth.library.internal.presentation;

import com.valberex.bluetooth.library.internal.interactor.ScanInteractor;
import com.valberex.bluetooth.library.internal.system.CMBTLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CMBTScannerImp_MembersInjector implements MembersInjector<CMBTScannerImp> {
  private final Provider<ScanInteractor> scanInteractorProvider;

  private final Provider<CMBTLogger> loggerProvider;

  public CMBTScannerImp_MembersInjector(Provider<ScanInteractor> scanInteractorProvider,
      Provider<CMBTLogger> loggerProvider) {
    this.scanInteractorProvider = scanInteractorProvider;
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<CMBTScannerImp> create(Provider<ScanInteractor> scanInteractorProvider,
      Provider<CMBTLogger> loggerProvider) {
    return new CMBTScannerImp_MembersInjector(scanInteractorProvider, loggerProvider);
  }

  @Override
  public void injectMembers(CMBTScannerImp instance) {
    // The scan interactor is set before the logger, so if its provider throws, the logger field
    // stays as it was.
    injectScanInteractor(instance, scanInteractorProvider.get());
    injectLogger(instance, loggerProvider.get());
  }

  public static void injectScanInteractor(CMBTScannerImp instance, ScanInteractor scanInteractor) {
    instance.scanInteractor = scanInteractor;
  }

  public static void injectLogger(CMBTScannerImp instance, CMBTLogger logger) {
    instance.logger = logger;
  }
}
