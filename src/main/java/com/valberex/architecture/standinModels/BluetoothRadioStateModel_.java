/*
 * Supplies one radio-state model per process. Building it assigns the context and then runs
 * afterInject, which reads whether the adapter is on now and registers a broadcast receiver that
 * tracks later changes.
 */
package com.valberex.architecture.standinModels;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BluetoothRadioStateModel_
    extends BluetoothRadioStateModel
{

    private Context context_;
    private Object rootFragment_;
    private static BluetoothRadioStateModel_ instance_;

    private BluetoothRadioStateModel_(Context context) {
        context_ = context;
    }

    private BluetoothRadioStateModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static BluetoothRadioStateModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The receiver registered in afterInject is tied to this application context, so it
            // stays registered for the life of the process.
            instance_ = new BluetoothRadioStateModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Must come before afterInject, which uses context to reach the Bluetooth service and to
        // register its receiver.
        context = context_;
        afterInject();
    }

}
