/*
 * Builds the one ValberexUserMenuComponent for the process from the application context. It fills
 * the topic handler, the model binder, both menu models and the context, then calls afterInject.
 */
package com.valberex.architecture.component.menu;

import android.content.Context;
import com.valberex.architecture.component.menu.model.GpsStateModel_;
import com.valberex.architecture.component.menu.model.UserMenuModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ValberexUserMenuComponent_ extends ValberexUserMenuComponent {

    private Context context_;
    private Object rootFragment_;

    private static ValberexUserMenuComponent_ instance_;

    private ValberexUserMenuComponent_(Context context) {
        context_ = context;
    }

    private ValberexUserMenuComponent_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static ValberexUserMenuComponent_ getInstance_(Context context) {
        // Only the first call creates the instance; every later call returns it whatever context
        // is passed.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ValberexUserMenuComponent_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        topicHandler = TopicHandlerImpl_.getInstance_(context_);
        // getInstance_ uses the one-argument constructor, so rootFragment_ is null here and the
        // binder is built with no root.
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(context_, rootFragment_);
        userMenuModel = UserMenuModel_.getInstance_(context_);
        gpsStateModel = GpsStateModel_.getInstance_(context_);
        // Set last, before afterInject, so every field is ready when afterInject runs.
        context = context_;
        afterInject();
    }

}
