/*
 * Provides one shared RouteCalculationAddressModel, created on first request. All writers and
 * readers of the destination's shown name, such as the navigation notification, therefore see the
 * same value. The instance keeps the application context only.
 */
package com.valberex.architecture.component.navigation.model;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RouteCalculationAddressModel_
        extends RouteCalculationAddressModel {

    private static RouteCalculationAddressModel_ instance_;

    private Context context_;
    private Object rootFragment_;

    private RouteCalculationAddressModel_(Context context) {
        context_ = context;
    }

    private RouteCalculationAddressModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static RouteCalculationAddressModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared while the instance is built and restored
            // afterwards, so the setup stays out of any view under construction.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RouteCalculationAddressModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
