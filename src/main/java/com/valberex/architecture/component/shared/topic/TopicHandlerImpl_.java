/*
 * Lazily creates one process-wide TopicHandlerImpl bound to the application context and returns
 * that same object to every caller.
 */
package com.valberex.architecture.component.shared.topic;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TopicHandlerImpl_
    extends TopicHandlerImpl
{

    private Context context_;
    private static TopicHandlerImpl_ instance_;

    private TopicHandlerImpl_(Context context) {
        context_ = context;
    }

    /**
     * Singleton: publishers and subscribers on different screens share one handler.
     */
    public static TopicHandlerImpl_ getInstance_(Context context) {
        if (instance_ == null) {
            // The caller's view-change notifier is set aside while the singleton is built and
            // restored afterwards, so creating it leaves the caller's notifier unchanged.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new TopicHandlerImpl_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
