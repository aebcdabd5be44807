/*
 * Gives out one CloseVehicleScreenModel per process, created lazily on the first getInstance_
 * call. It is built from the application context so that no activity is kept alive, and
 * afterInject runs once right after construction.
 */
package com.valberex.architecture.activity.dfu;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CloseVehicleScreenModel_
        extends CloseVehicleScreenModel {
    private static CloseVehicleScreenModel_ instance_;
    private Context context_;
    private Object rootFragment_;

    private CloseVehicleScreenModel_(Context context) {
        context_ = context;
    }

    private CloseVehicleScreenModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static CloseVehicleScreenModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is swapped out while the instance is built and then put back,
            // so creating the model does not touch whatever view notifier is active for the
            // caller.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CloseVehicleScreenModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        afterInject();
    }

}
