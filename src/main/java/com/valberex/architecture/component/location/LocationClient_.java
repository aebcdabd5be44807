/*
 * Provides one lazily created LocationClient per process, built on the application context rather
 * than the caller's, with the inherited context field set before afterInject runs.
 */
package com.valberex.architecture.component.location;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocationClient_
    extends LocationClient
{

    private static LocationClient_ instance_;
    private Context context_;
    private Object rootFragment_;

    private LocationClient_(Context context) {
        context_ = context;
    }

    private LocationClient_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static LocationClient_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is detached while the instance is built and put
            // back afterwards, so construction is not attached to whichever notifier was active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LocationClient_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
        afterInject();
    }

}
