/*
 * Lazily creates a single CMBTAccess for the process, kept in a static field and bound to the
 * application context.
 */
package com.valberex.architecture.cmbtWrapper;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CMBTAccess_
    extends CMBTAccess
{

    private Context context_;
    private Object rootFragment_;
    /**
     * Stays null until the first getInstance_ call, then holds the same instance for every later
     * call.
     */
    private static CMBTAccess_ instance_;

    private CMBTAccess_(Context context) {
        context_ = context;
    }

    private CMBTAccess_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static CMBTAccess_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clearing the current notifier keeps the singleton's setup from registering with
            // whatever activity or fragment is being built at that moment.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Using the application context means the singleton does not hold on to the activity
            // that first asked for it.
            instance_ = new CMBTAccess_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Nothing is injected into this class, so the method is empty.
     */
    private void init_() {
    }

}
