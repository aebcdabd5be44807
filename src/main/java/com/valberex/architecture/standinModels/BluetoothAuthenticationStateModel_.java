/*
 * Gives the app one shared authentication state model. The first getInstance_ call builds it
 * around the application context and runs its init_, which does nothing here. Every later call
 * returns that same object, whatever context it is given.
 */
package com.valberex.architecture.standinModels;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BluetoothAuthenticationStateModel_
    extends BluetoothAuthenticationStateModel
{

    private Context context_;
    private Object rootFragment_;
    private static BluetoothAuthenticationStateModel_ instance_;

    private BluetoothAuthenticationStateModel_(Context context) {
        context_ = context;
    }

    private BluetoothAuthenticationStateModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static BluetoothAuthenticationStateModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the current view-change notifier while the bean is built, so nothing
            // registered during construction joins the notifier of a view that is part way through
            // its own setup; the earlier notifier is restored right after.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Keeps the application context rather than the caller's, so the process-wide
            // singleton never holds on to an activity.
            instance_ = new BluetoothAuthenticationStateModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
