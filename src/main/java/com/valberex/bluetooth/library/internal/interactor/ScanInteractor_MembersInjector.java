/*
 * Sets the single injected field of a ScanInteractor. injectMembers asks the provider for a value
 * on each call, while the static injectBtScannerAccess lets a component write the field from a
 * value it already holds.
 */
package com.valberex.bluetooth.library.internal.interactor;

import com.valberex.bluetooth.library.internal.dataAccess.BTScannerAccess;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ScanInteractor_MembersInjector implements MembersInjector<ScanInteractor> {
  private final Provider<BTScannerAccess> btScannerAccessProvider;

  public ScanInteractor_MembersInjector(Provider<BTScannerAccess> btScannerAccessProvider) {
    this.btScannerAccessProvider = btScannerAccessProvider;
  }

  public static MembersInjector<ScanInteractor> create(Provider<BTScannerAccess> btScannerAccessProvider) {
    return new ScanInteractor_MembersInjector(btScannerAccessProvider);
  }

  @Override
  public void injectMembers(ScanInteractor instance) {
    // Whether repeated calls get the same scanner access depends on the provider passed to the
    // constructor.
    injectBtScannerAccess(instance, btScannerAccessProvider.get());
  }

  public static void injectBtScannerAccess(ScanInteractor instance, BTScannerAccess btScannerAccess) {
    instance.btScannerAccess = btScannerAccess;
  }
}
