/*
 * Creates the one settings component on first use and injects its collaborators from their own
 * singletons. afterInject runs only after every field is set.
 */
package com.valberex.architecture.component.settings;

import android.content.Context;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;
import com.valberex.architecture.component.user.repository.model.UserLanguageModel_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ValberexUserSettingsComponent_ extends ValberexUserSettingsComponent {

    private Context context_;
    private Object rootFragment_;

    private static ValberexUserSettingsComponent_ instance_;

    private ValberexUserSettingsComponent_(Context context) {
        context_ = context;
    }

    private ValberexUserSettingsComponent_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static ValberexUserSettingsComponent_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Only the one-argument constructor is called here, so rootFragment_ is null when it
            // is handed to the binder below.
            instance_ = new ValberexUserSettingsComponent_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Order matters: the topic handler, binder and models are assigned before afterInject, because
     * afterInject calls bindModels and may use any of them.
     */
    private void init_() {
        topicHandler = TopicHandlerImpl_.getInstance_(context_);
        // The binder gets the null rootFragment_, since the component is not tied to any fragment.
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(context_, rootFragment_);
        userLanguageModel = UserLanguageModel_.getInstance_(context_);
        userUnitsModel = UserUnitsModel_.getInstance_(context_);
        context = context_;
        afterInject();
    }

}
