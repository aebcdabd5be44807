/*
 * Supplies one shared list of writable characteristic names, created on the first request and
 * bound to the application context, so the instance holds no activity.
 */
package com.valberex.architecture.component.bluetooth.dataparser.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WritableBluetoothCharacteristicModel_
    extends WritableBluetoothCharacteristicModel
{

    private Context context_;
    private Object rootFragment_;
    private static WritableBluetoothCharacteristicModel_ instance_;

    private WritableBluetoothCharacteristicModel_(Context context) {
        context_ = context;
    }

    private WritableBluetoothCharacteristicModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Only the first call constructs anything, and later contexts are ignored. The current
     * view-change notifier is swapped for null during construction and restored afterwards, so
     * nothing is registered with a calling fragment's notifier.
     */
    public static WritableBluetoothCharacteristicModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new WritableBluetoothCharacteristicModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
