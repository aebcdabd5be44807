/*
 * Gives the whole app one update-state model, so the screen that starts an update and any code
 * checking for one see the same value. It is built on the first getInstance_ call with the
 * application context, and init_ has nothing to set up.
 */
package com.valberex.architecture.standinModels;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UpdateInProgressModel_
    extends UpdateInProgressModel
{

    private Context context_;
    private Object rootFragment_;
    private static UpdateInProgressModel_ instance_;

    private UpdateInProgressModel_(Context context) {
        context_ = context;
    }

    private UpdateInProgressModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static UpdateInProgressModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // Construction runs with no notifier installed, and the previous one is restored
            // afterwards, so no listener leaks into a view being set up elsewhere.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UpdateInProgressModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
