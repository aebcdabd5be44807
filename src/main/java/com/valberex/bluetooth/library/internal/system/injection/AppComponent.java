/*
 * Lists the classes the component fills by hand: data access, interactor, repository and front-end
 * types that have @Inject fields but are built outside Dagger. Each inject method sets those
 * fields from the component's bindings. Because the component is @Singleton, each scoped binding
 * is made once per component and shared by every class it injects.
 */
package com.valberex.bluetooth.library.internal.system.injection;

import com.valberex.bluetooth.library.internal.dataAccess.CMBTAccessImp;
import com.valberex.bluetooth.library.internal.dataAccess.ConfigApiAccess;
import com.valberex.bluetooth.library.internal.dataAccess.DfuUpdaterAccess;
import com.valberex.bluetooth.library.internal.interactor.ConnectInteractor;
import com.valberex.bluetooth.library.internal.interactor.DataToCloudInteractor;
import com.valberex.bluetooth.library.internal.interactor.PropertyInteractor;
import com.valberex.bluetooth.library.internal.interactor.ScanInteractor;
import com.valberex.bluetooth.library.internal.interactor.UpdateInteractor;
import com.valberex.bluetooth.library.internal.presentation.CMBTScannerImp;
import com.valberex.bluetooth.library.internal.presentation.CMBTServiceImp;
import com.valberex.bluetooth.library.internal.repository.ConfigRepositoryImp;
import com.valberex.bluetooth.library.internal.repository.ConnectRepositoryImp;
import com.valberex.bluetooth.library.internal.repository.PropertyRepositoryImp;
import com.valberex.bluetooth.library.internal.repository.UpdateRepository;

import javax.inject.Singleton;

import dagger.Component;

/**
 * One component per service or scanner: it holds one Bluetooth link, one config store and one
 * of each repository and interactor, shared by all the classes it injects.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
    /**
     * Overloads are picked by the argument's static type. Each class therefore calls
     * component.inject(this) from its own code, as ScanInteractor does, so that its own overload
     * is chosen.
     */
    void inject(CMBTAccessImp cmbtAccessImp);

    void inject(ConfigApiAccess configApiAccess);

    void inject(DfuUpdaterAccess dfuUpdaterAccess);

    void inject(ConnectInteractor connectInteractor);

    void inject(PropertyInteractor propertyInteractor);

    void inject(UpdateInteractor updateInteractor);

    void inject(ScanInteractor scanInteractor);

    void inject(DataToCloudInteractor dataToCloudInteractor);

    /**
     * The two front-end types have no provides method in AppModule, so they are filled only
     * through these overloads.
     */
    void inject(CMBTScannerImp cmbtScannerImp);

    void inject(CMBTServiceImp cmbtServiceImp);

    void inject(ConfigRepositoryImp configRepositoryImp);

    void inject(ConnectRepositoryImp connectRepositoryImp);

    void inject(PropertyRepositoryImp propertyRepositoryImp);

    void inject(UpdateRepository updateRepository);
}
