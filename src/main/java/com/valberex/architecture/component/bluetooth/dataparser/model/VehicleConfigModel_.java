/*
 * Creates and wires the single VehicleConfigModel instance. getInstance_ builds it once from the
 * application context, and init_ fills each dependency field from that dependency's own
 * getInstance_. It then assigns context and only afterwards calls afterInject, which needs context
 * to open SharedPreferences.
 */
package com.valberex.architecture.component.bluetooth.dataparser.model;

import android.content.Context;

import com.valberex.architecture.component.bluetooth.security.model.ModuleTypeNumberModel_;
import com.valberex.architecture.component.bluetooth.security.model.NRFFirmwareVersionNumberModel_;
import com.valberex.architecture.component.bluetooth.security.model.STMFirmwareVersionNumberModel_;
import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.model.NetworkStateModel_;
import com.valberex.architecture.component.network.model.UserApiContextModel_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleConfigModel_
        extends VehicleConfigModel {

    private static VehicleConfigModel_ instance_;

    private Context context_;

    private VehicleConfigModel_(Context context) {
        context_ = context;
    }

    /**
     * The current OnViewChangedNotifier is swapped for null during construction and restored
     * afterwards. Later calls return the same instance whatever context they pass.
     */
    public static VehicleConfigModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            // Uses the application context, so the singleton keeps no reference to the context
            // passed in.
            instance_ = new VehicleConfigModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        userVehicleModel = UserVehicleModel_.getInstance_(context_);
        stmFirmwareVersionNumberModel = STMFirmwareVersionNumberModel_.getInstance_(context_);
        moduleTypeNumberModel = ModuleTypeNumberModel_.getInstance_(context_);
        headerHelper = HeaderHelper_.getInstance_(context_);
        networkStateModel = NetworkStateModel_.getInstance_(context_);
        volleyHandler = VolleyHandler_.getInstance_(context_);
        nrfFirmwareVersionNumberModel = NRFFirmwareVersionNumberModel_.getInstance_(context_);
        userApiContextModel = UserApiContextModel_.getInstance_(context_);
        context = context_;
        afterInject();
    }
}
