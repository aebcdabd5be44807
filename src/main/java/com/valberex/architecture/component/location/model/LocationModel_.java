/*
 * Supplies one process-wide LocationModel, created lazily on the application context, whose
 * LocationClient comes from the shared LocationClient_ instance so both singletons use the same
 * client.
 */
package com.valberex.architecture.component.location.model;

import android.content.Context;

import com.valberex.architecture.component.location.LocationClient_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocationModel_
    extends LocationModel
{

    private static LocationModel_ instance_;
    private Context context_;
    private Object rootFragment_;

    private LocationModel_(Context context) {
        context_ = context;
    }

    private LocationModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static LocationModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LocationModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // The client must be assigned before afterInject, since the model requests updates through
        // it once active.
        locationClient = LocationClient_.getInstance_(context_);
        afterInject();
    }

}
