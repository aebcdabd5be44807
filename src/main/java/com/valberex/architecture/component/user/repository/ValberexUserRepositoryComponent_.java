/*
 * Single process-wide instance of ValberexUserRepositoryComponent. The first getInstance_ creates
 * it on the application context, assigns every model, network helper and shared handler, then
 * calls afterInject. Later calls return the same object and ignore their context.
 */
package com.valberex.architecture.component.user.repository;

import android.content.Context;

import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;
import com.valberex.architecture.component.user.repository.model.SessionModel_;
import com.valberex.architecture.component.user.repository.model.UserModel_;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ValberexUserRepositoryComponent_ extends ValberexUserRepositoryComponent {
    private Context context_;
    private Object rootFragment_;
    /**
     * Shared across the process once created, and never reset.
     */
    private static ValberexUserRepositoryComponent_ instance_;

    private ValberexUserRepositoryComponent_(Context context) {
        context_ = context;
    }

    public static ValberexUserRepositoryComponent_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the current notifier so nothing created here registers with a fragment's
            // notifier; it is restored right after.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Uses the application context, so no activity is held for the life of the process.
            instance_ = new ValberexUserRepositoryComponent_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        topicHandler = TopicHandlerImpl_.getInstance_(context_);
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(context_, rootFragment_);
        context = context_;
        sessionModel = SessionModel_.getInstance_(context_);
        userModel = UserModel_.getInstance_(context_);
        userVehicleModel = UserVehicleModel_.getInstance_(context_);
        volleyHandler = VolleyHandler_.getInstance_(context_);
        headerHelper = HeaderHelper_.getInstance_(context_);
        // Runs only after every field above is assigned.
        afterInject();
    }
}
