/*
 * Builds the external display component once per process. init_ fills its topic handler, model
 * listener binder, context, navigation state, navigation info and next-turn models, and wrapper
 * from their own singletons, then calls afterInject.
 */
package com.valberex.architecture.component.externaldisplay;

import android.content.Context;

import com.valberex.architecture.cmbtWrapper.CMBTWrapper_;
import com.valberex.architecture.component.navigation.model.NavigationInfoModel_;
import com.valberex.architecture.component.navigation.model.NavigationStateModel_;
import com.valberex.architecture.component.navigation.model.NextTurnInfoModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Process-wide singleton that injects the external display component's models and wrapper.
 */
public final class ExternalDisplayComponent_ extends ExternalDisplayComponent {
    private Context context_;
    private Object rootFragment_;

    private ExternalDisplayComponent_(Context context) {
        context_ = context;
    }

    private ExternalDisplayComponent_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static ExternalDisplayComponent_ getInstance_(Context context) {
        if (instance_ == null) {
            // The global notifier is set to null while the instance is built, so listener
            // registration during construction attaches to no view; the earlier notifier is
            // restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Only the application context is stored, so this long-lived instance keeps no
            // Activity alive.
            instance_ = new ExternalDisplayComponent_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static ExternalDisplayComponent_ instance_;

    private void init_() {
        topicHandler = TopicHandlerImpl_.getInstance_(context_);
        // On the getInstance_ path rootFragment_ stays null, so the binder is requested without a
        // fragment.
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(context_, rootFragment_);
        context = context_;
        navigationStateModel = NavigationStateModel_.getInstance_(context_);
        navigationInfoModel = NavigationInfoModel_.getInstance_(context_);
        nextTurnInfoModel = NextTurnInfoModel_.getInstance_(context_);
        cmbtWrapper = CMBTWrapper_.getInstance_(context_);
        // afterInject runs last, after every field above has been set.
        afterInject();
    }

}
