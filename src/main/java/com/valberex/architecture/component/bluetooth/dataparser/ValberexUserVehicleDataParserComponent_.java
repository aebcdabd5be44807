/*
 * Supplies one shared instance of the empty parser component, made on first request and holding
 * the application context rather than the caller's.
 */
package com.valberex.architecture.component.bluetooth.dataparser;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ValberexUserVehicleDataParserComponent_
    extends ValberexUserVehicleDataParserComponent
{

    private Context context_;
    private Object rootFragment_;
    private static ValberexUserVehicleDataParserComponent_ instance_;

    private ValberexUserVehicleDataParserComponent_(Context context) {
        context_ = context;
    }

    private ValberexUserVehicleDataParserComponent_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Creates the instance on the first call only, and later contexts are ignored. The current
     * view-change notifier is set to null while it is built and then restored, so nothing built
     * here attaches to a calling fragment's notifier.
     */
    public static ValberexUserVehicleDataParserComponent_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ValberexUserVehicleDataParserComponent_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
