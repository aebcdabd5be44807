/*
 * Supplies one shared settings value model, created on the first request and bound to the
 * application context, so the instance holds no activity.
 */
package com.valberex.architecture.component.bluetooth.dataparser.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleSettingsValueModel_
    extends VehicleSettingsValueModel
{

    private Context context_;
    private Object rootFragment_;
    private static VehicleSettingsValueModel_ instance_;

    private VehicleSettingsValueModel_(Context context) {
        context_ = context;
    }

    private VehicleSettingsValueModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * The first call builds the instance and every later call returns it, whatever context is
     * passed. The notifier is nulled while building and restored afterwards, so nothing is
     * registered on a caller's notifier.
     */
    public static VehicleSettingsValueModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new VehicleSettingsValueModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
