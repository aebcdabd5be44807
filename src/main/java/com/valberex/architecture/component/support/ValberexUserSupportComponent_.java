/*
 * Lazily creates a single shared instance bound to the application context and fills its
 * dependencies from the other shared singletons before calling afterInject.
 */
package com.valberex.architecture.component.support;

import android.content.Context;

import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ValberexUserSupportComponent_ extends ValberexUserSupportComponent {
    private Context context_;
    private Object rootFragment_;

    private ValberexUserSupportComponent_(Context context) {
        context_ = context;
    }

    private ValberexUserSupportComponent_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static ValberexUserSupportComponent_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the current view notifier during injection so this long-lived bean does not
            // register with whatever fragment is being created at that moment; the previous
            // notifier is restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ValberexUserSupportComponent_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static ValberexUserSupportComponent_ instance_;

    private void init_() {
        topicHandler = TopicHandlerImpl_.getInstance_(context_);
        // rootFragment_ is still null on this path, because getInstance_ uses the context-only
        // constructor.
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(context_, rootFragment_);
        context = context_;
        afterInject();
    }

}
