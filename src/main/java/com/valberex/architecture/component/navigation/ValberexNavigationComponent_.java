/*
 * getInstance_ builds the component once with the application context, then init_ fills the
 * inherited topic handler, model listener binder and context before afterInject runs; later calls
 * return the stored instance unchanged.
 */
package com.valberex.architecture.component.navigation;

import android.content.Context;

import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Process-wide singleton that injects shared dependencies into the navigation component.
 */
public final class ValberexNavigationComponent_ extends ValberexNavigationComponent {
    private Context context_;
    private Object rootFragment_;

    private ValberexNavigationComponent_(Context context) {
        context_ = context;
    }

    private ValberexNavigationComponent_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static ValberexNavigationComponent_ getInstance_(Context context) {
        // Later calls skip this block and return the stored instance, whatever context they pass.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ValberexNavigationComponent_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static ValberexNavigationComponent_ instance_;

    private void init_() {
        topicHandler = TopicHandlerImpl_.getInstance_(context_);
        // getInstance_ uses the one-argument constructor, so rootFragment_ is still null here and
        // the binder is requested without a root fragment.
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(context_, rootFragment_);
        context = context_;
        // Runs last, once all three inherited fields have been set.
        afterInject();
    }

}
