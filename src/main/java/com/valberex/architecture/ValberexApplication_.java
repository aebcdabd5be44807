/*
 * Sets the static instance to this application before creating anything else, so that beans
 * created during injection can already reach it through getInstance. init_ then fetches each
 * app-wide bean from its generated factory, with this application as context. Only after all
 * fields are filled does afterInject run, and the parent onCreate comes last.
 */
package com.valberex.architecture;

import com.valberex.architecture.cmbtWrapper.CMBTWrapper_;
import com.valberex.architecture.component.bluetooth.dataparser.ValberexUserVehicleDataParserComponent_;
import com.valberex.architecture.component.externaldisplay.ExternalDisplayComponent_;
import com.valberex.architecture.component.menu.ValberexUserMenuComponent_;
import com.valberex.architecture.component.navigation.ValberexNavigationComponent_;
import com.valberex.architecture.component.settings.ValberexUserSettingsComponent_;
import com.valberex.architecture.component.shared.DebugStateModel_;
import com.valberex.architecture.component.support.ValberexUserSupportComponent_;
import com.valberex.architecture.component.triprecording.TripSavingHelper_;
import com.valberex.architecture.component.user.ValberexUserComponent_;
import com.valberex.architecture.component.user.repository.ValberexUserRepositoryComponent_;
import com.valberex.architecture.component.vehicle.ValberexUserVehicleComponent_;

/**
 * Generated application: creates the app-wide beans, then runs afterInject, before the
 * application's own onCreate.
 */
public final class ValberexApplication_
    extends ValberexApplication
{
    private static ValberexApplication INSTANCE_;

    public static ValberexApplication getInstance() {
        // Null until onCreate or setForTesting has run.
        return INSTANCE_;
    }

    public static void setForTesting(ValberexApplication application) {
        // Replaces the instance returned by getInstance, so code under test can use another
        // application object.
        INSTANCE_ = application;
    }

    @Override
    public void onCreate() {
        // Set before init_ so that any bean built below that calls getInstance sees this
        // application rather than null.
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
        // The beans are created in the order listed, and each one first requested here is created
        // now, before afterInject.
        debugStateModel = DebugStateModel_.getInstance_(this);
        valberexUserVehicleDataParserComponent = ValberexUserVehicleDataParserComponent_.getInstance_(this);
        valberexUserVehicleComponent = ValberexUserVehicleComponent_.getInstance_(this);
        valberexUserComponent = ValberexUserComponent_.getInstance_(this);
        unitPrinterHandler = UnitPrinterHandler_.getInstance_(this);
        valberexUserSettingsComponent = ValberexUserSettingsComponent_.getInstance_(this);
        valberexUserSupportComponent = ValberexUserSupportComponent_.getInstance_(this);
        valberexUserRepositoryComponent = ValberexUserRepositoryComponent_.getInstance_(this);
        valberexUserMenuComponent = ValberexUserMenuComponent_.getInstance_(this);
        valberexNavigationComponent = ValberexNavigationComponent_.getInstance_(this);
        externalDisplayComponent = ExternalDisplayComponent_.getInstance_(this);
        roomHelper = TripSavingHelper_.getInstance_(this);
        cmbtWrapper = CMBTWrapper_.getInstance_(this);
        // Runs once every field above is set, and before the parent onCreate.
        afterInject();
    }
}
