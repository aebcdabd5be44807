/*
 * Application subclass that installs a global RxJava error handler on creation. In afterInject it
 * configures Mapbox, Volley logging and Firebase Analytics, and hands resource values to the
 * settings, support, menu and navigation components. None of the component fields is assigned in
 * this class, so afterInject must run only after they have been set; otherwise it throws a
 * NullPointerException.
 */
package com.valberex.architecture;

import androidx.multidex.MultiDexApplication;

import com.android.volley.VolleyLog;
import com.valberex.architecture.cmbtWrapper.CMBTWrapper;
import com.valberex.architecture.component.bluetooth.dataparser.ValberexUserVehicleDataParserComponent;
import com.valberex.architecture.component.externaldisplay.ExternalDisplayComponent;
import com.valberex.architecture.component.menu.ValberexUserMenuComponent;
import com.valberex.architecture.component.navigation.ValberexNavigationComponent;
import com.valberex.architecture.component.settings.ValberexUserSettingsComponent;
import com.valberex.architecture.component.settings.model.UnitSet;
import com.valberex.architecture.component.shared.DebugStateModel;
import com.valberex.architecture.component.support.ValberexUserSupportComponent;
import com.valberex.architecture.component.triprecording.TripSavingHelper;
import com.valberex.architecture.component.user.ValberexUserComponent;
import com.valberex.architecture.component.user.repository.ValberexUserRepositoryComponent;
import com.valberex.architecture.component.vehicle.ValberexUserVehicleComponent;
import com.valberex.architecture.view.BaseView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mapbox.mapboxsdk.Mapbox;

import io.reactivex.plugins.RxJavaPlugins;

public class ValberexApplication extends MultiDexApplication {
    DebugStateModel debugStateModel;
    ValberexUserVehicleDataParserComponent valberexUserVehicleDataParserComponent;
    ValberexUserVehicleComponent valberexUserVehicleComponent;
    ValberexUserComponent valberexUserComponent;
    UnitPrinterHandler unitPrinterHandler;
    ValberexUserSettingsComponent valberexUserSettingsComponent;
    ValberexUserSupportComponent valberexUserSupportComponent;
    ValberexUserRepositoryComponent valberexUserRepositoryComponent;
    ValberexUserMenuComponent valberexUserMenuComponent;
    ValberexNavigationComponent valberexNavigationComponent;
    ExternalDisplayComponent externalDisplayComponent;
    TripSavingHelper roomHelper;
    CMBTWrapper cmbtWrapper;

    @Override
    public void onCreate() {
        // The error handler is installed right after super.onCreate, so Rx errors from any later
        // start-up work reach it.
        super.onCreate();
        setDefaultErrorHandler();
    }

    void afterInject() {
        // Mapbox receives its access token from string resources here, before any map use.
        Mapbox.getInstance(this, getResources().getString(R.string.mapboxToken));
        // BuildConfig.DEBUG is false in this build, so Volley verbose logging is off and the debug
        // state model below is set to false.
        VolleyLog.DEBUG = BuildConfig.DEBUG;
        Utils.setFirebase(FirebaseAnalytics.getInstance(this));

        //DEBUG
        debugStateModel.setData(BuildConfig.DEBUG);
        BaseView.setFontFamily(getString(R.string.font_family));

        // The first entry of supported_languages becomes the default, so the array must have at
        // least one entry or this line throws ArrayIndexOutOfBoundsException.
        valberexUserSettingsComponent.setDefaultLanguage(getResources().getStringArray(R.array.supported_languages)[0]);
        // A freshly constructed UnitSet supplies the default units.
        valberexUserSettingsComponent.setDefaultUnits(new UnitSet());
        valberexUserSettingsComponent.setSupportedLanguages(getResources().getStringArray(R.array.supported_languages));
        valberexUserSettingsComponent.setSupportedSpeedUnits(getResources().getStringArray(R.array.supported_speed_units));
        valberexUserSettingsComponent.setSupportedTempUnits(getResources().getStringArray(R.array.supported_temp_units));

        valberexUserSupportComponent.setContactSupportEmail(getResources().getString(R.string.contact_support_email));
        valberexUserSupportComponent.setContactSupportUrl(getResources().getString(R.string.contact_support_url));

        valberexUserMenuComponent.setFacebookUrl(getString(R.string.facebook_url));
        valberexUserMenuComponent.setInstagramUrl(getString(R.string.instagram_url));
        valberexUserMenuComponent.setWebUrl(getString(R.string.web_url));
        valberexUserMenuComponent.setTwitterUrl(getString(R.string.twitter_url));
        // GPS availability for the menu is read from a boolean resource, so it follows the
        // resource configuration rather than being probed on the device.
        valberexUserMenuComponent.setHasGps(getResources().getBoolean(R.bool.has_gps));


        valberexNavigationComponent.setRoutingMode(getResources().getString(R.string.routing_mode));

    }


    // This is a central place to set the default action for uncaught errors in Observables
    public void setDefaultErrorHandler() {
        // Logs uncaught exceptions in the rx call chain instead of letting them crash the app.
        RxJavaPlugins.setErrorHandler(e -> {
            // Only the string form of e goes to the log, and the stack trace is printed to
            // standard error; setting this handler replaces any earlier one.
            Utils.loge("Uncaught rx error " + e);
            e.printStackTrace();
        });

    }

}
