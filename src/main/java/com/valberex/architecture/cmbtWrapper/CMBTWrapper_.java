/*
 * Creates one shared CMBTWrapper per process, tied to the application context. getInstance_ builds
 * it on the first call, fills its collaborator fields from the getInstance_ methods of other
 * shared components, then runs afterInject. Later calls return the same instance and ignore the
 * context they pass.
 */
package com.valberex.architecture.cmbtWrapper;

import android.content.Context;

import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleMetadataValueModel_;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleSettingsValueModel_;
import com.valberex.architecture.component.bluetooth.dataparser.model.WritableBluetoothCharacteristicModel_;
import com.valberex.architecture.component.menu.fragment.AfterUpdateWaitModel_;
import com.valberex.architecture.component.user.repository.model.UserModel_;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;
import com.valberex.architecture.component.vehicle.fragment.ReconnectNotificationHelper_;
import com.valberex.architecture.component.vehicle.model.VehicleUpdateInfoModel_;
import com.valberex.architecture.standinModels.BluetoothAuthenticationStateModel_;
import com.valberex.architecture.standinModels.BluetoothConnectionFailedStateModel_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CMBTWrapper_
    extends CMBTWrapper
{

    private Context context_;
    /**
     * Set once by the first getInstance_ call and never cleared.
     */
    private static CMBTWrapper_ instance_;
    private Object rootFragment_;

    private CMBTWrapper_(Context context) {
        super(context);
        context_ = context;
    }

    private CMBTWrapper_(Context context, Object rootFragment) {
        super(context);
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static CMBTWrapper_ getInstance_(Context context) {
        if (instance_ == null) {
            // The static notifier is set to null during construction so that nothing registered
            // while building is attached to a notifier the caller has in place. The previous
            // notifier is restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is used instead of the caller's context, so the shared
            // instance does not keep an activity's context.
            instance_ = new CMBTWrapper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Every collaborator is assigned before afterInject runs, so afterInject can use any of
        // them. Each comes from its own getInstance_ with the same context.
        userVehicleModel = UserVehicleModel_.getInstance_(this.context_);
        bluetoothAuthenticationStateModel = BluetoothAuthenticationStateModel_.getInstance_(this.context_);
        bluetoothConnectionFailedModel = BluetoothConnectionFailedStateModel_.getInstance_(this.context_);
        vehicleUpdateInfoModel = VehicleUpdateInfoModel_.getInstance_(this.context_);
        writableBluetoothCharacteristicModel = WritableBluetoothCharacteristicModel_.getInstance_(this.context_);
        userModel = UserModel_.getInstance_(this.context_);
        vehicleSettingsValueModel = VehicleSettingsValueModel_.getInstance_(this.context_);
        vehicleMetadataValueModel = VehicleMetadataValueModel_.getInstance_(this.context_);
        afterUpdateWaitModel = AfterUpdateWaitModel_.getInstance_(this.context_);
        // cmbtRepository and cmbtAccess are the shared instances that any other caller of these
        // getInstance_ methods also receives.
        cmbtRepository = CMBTRepository_.getInstance_(this.context_);
        cmbtAccess = CMBTAccess_.getInstance_(this.context_);
        reconnectNotificationHelper = ReconnectNotificationHelper_.getInstance_(this.context_);
        afterInject();
    }

}
