/*
 * Builds the single scan-result model. init_ fills in its two dependencies from their own
 * process-wide instances, both created with the same application context, and only then runs
 * afterInject, so that method can already use the wrapper and the scan-state model.
 */
package com.valberex.architecture.standinModels;

import android.content.Context;

import com.valberex.architecture.cmbtWrapper.CMBTWrapper_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceScanResultModel_
    extends DeviceScanResultModel
{

    private Context context_;
    private Object rootFragment_;
    private static DeviceScanResultModel_ instance_;

    private DeviceScanResultModel_(Context context) {
        context_ = context;
    }

    private DeviceScanResultModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static DeviceScanResultModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DeviceScanResultModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Both beans are fetched through their own getInstance_, so this model shares them with
        // every other user instead of making copies.
        cmbtWrapper = CMBTWrapper_.getInstance_(this.context_);
        bluetoothScanStateModel = BluetoothScanStateModel_.getInstance_(this.context_);
        // Runs last, once both fields are set; calling it earlier would leave them null.
        afterInject();
    }

}
