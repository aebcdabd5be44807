/*
 * Keeps one helper for the process, created lazily from the application context and wired to the
 * model listener binder and to the Bluetooth authentication and connection-failed state models.
 * getInstance_ builds with the one-argument constructor only, so rootFragment_ is still null when
 * init_ hands it to the binder.
 */
package com.valberex.architecture.component.vehicle.fragment;

import android.content.Context;

import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.standinModels.BluetoothAuthenticationStateModel_;
import com.valberex.architecture.standinModels.BluetoothConnectionFailedStateModel_;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * One shared helper: CMBTWrapper shows its after-update dialog through the instance that the
 * dashboard binds to its activity.
 */
public final class ReconnectNotificationHelper_
    extends ReconnectNotificationHelper
{

    private Context context_;
    private Object rootFragment_;
    private static ReconnectNotificationHelper_ instance_;

    private ReconnectNotificationHelper_(Context context) {
        context_ = context;
    }

    private ReconnectNotificationHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static ReconnectNotificationHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is cleared during construction and restored afterwards, so
            // init_ cannot attach this process-wide helper to whichever fragment is in the middle
            // of onCreate.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context keeps the long-lived helper from holding on to an activity.
            instance_ = new ReconnectNotificationHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(this.context_, this.rootFragment_);
        bluetoothAuthenticationStateModel = BluetoothAuthenticationStateModel_.getInstance_(this.context_);
        bluetoothConnectionFailedModel = BluetoothConnectionFailedStateModel_.getInstance_(this.context_);
    }

}
