/*
 * Holds the one scan-state model that scanning code and screens share. The first getInstance_ call
 * builds it with the application context; later calls, from any context, get the same object back.
 */
package com.valberex.architecture.standinModels;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BluetoothScanStateModel_
    extends BluetoothScanStateModel
{

    private Context context_;
    private Object rootFragment_;
    private static BluetoothScanStateModel_ instance_;

    private BluetoothScanStateModel_(Context context) {
        context_ = context;
    }

    private BluetoothScanStateModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static BluetoothScanStateModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is set to null while building and put back afterwards, so
            // construction cannot add listeners to a view being set up at the same time.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new BluetoothScanStateModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
