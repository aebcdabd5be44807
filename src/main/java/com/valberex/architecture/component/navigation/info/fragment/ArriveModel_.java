/*
 * Holds one app-wide ArriveModel. The first getInstance_ builds it on the application context with
 * no view-change notifier current, so it binds to no fragment; after that every call returns the
 * same object whatever context it is given.
 */
package com.valberex.architecture.component.navigation.info.fragment;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ArriveModel_
        extends ArriveModel {

    /**
     * Assigned on first access and shared by every later caller.
     */
    private static ArriveModel_ instance_;

    private Context context_;
    private Object rootFragment_;

    private ArriveModel_(Context context) {
        context_ = context;
    }

    private ArriveModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static ArriveModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // No notifier is current while the model is built, so it joins no fragment's view
            // callbacks.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Built on the application context so the shared model keeps no Activity alive.
            instance_ = new ArriveModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
