/*
 * Builds the one LocationServicesStateModel for the process. Its context is the application
 * context, so the providers-changed receiver registered in afterInject is tied to the application
 * rather than to a screen.
 */
package com.valberex.architecture.component.location.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocationServicesStateModel_
    extends LocationServicesStateModel
{

    private Context context_;
    private Object rootFragment_;
    private static LocationServicesStateModel_ instance_;

    private LocationServicesStateModel_(Context context) {
        context_ = context;
    }

    private LocationServicesStateModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static LocationServicesStateModel_ getInstance_(Context context) {
        // Only the first call creates the instance; later calls return it unchanged.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LocationServicesStateModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // afterInject reads the provider state and registers its receiver through context, so
        // context must be set first.
        context = context_;
        afterInject();
    }

}
