/*
 * Lazily creates the single connection-failed model, so the code that sets the flag and the
 * screens that read it share one object. Creation runs once, on the first getInstance_ call; the
 * context passed to later calls is ignored.
 */
package com.valberex.architecture.standinModels;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BluetoothConnectionFailedStateModel_
    extends BluetoothConnectionFailedStateModel
{

    private Context context_;
    private Object rootFragment_;
    private static BluetoothConnectionFailedStateModel_ instance_;

    private BluetoothConnectionFailedStateModel_(Context context) {
        context_ = context;
    }

    private BluetoothConnectionFailedStateModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static BluetoothConnectionFailedStateModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // No notifier is current during construction, so a listener registered by the bean
            // goes nowhere; the caller's notifier comes back once init_ has run.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Only the application context is stored, because this instance lives as long as the
            // process.
            instance_ = new BluetoothConnectionFailedStateModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
