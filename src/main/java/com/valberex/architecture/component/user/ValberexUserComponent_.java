/*
 * Builds the one ValberexUserComponent for the process on first request and fills its fields: a
 * preferences store, the topic handler, the listener binder, and the shared user, vehicle,
 * session, network, header, API context and notification key instances. afterInject runs once,
 * after every field is set; later calls return the same object without injecting again.
 */
package com.valberex.architecture.component.user;

import android.content.Context;

import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.model.UserApiContextModel_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.notification.model.NotificationKeyModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;
import com.valberex.architecture.component.user.repository.model.SessionModel_;
import com.valberex.architecture.component.user.repository.model.UserModel_;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Process-wide single user component, built on the application context.
 */
public final class ValberexUserComponent_ extends ValberexUserComponent {
    private Context context_;
    /**
     * Set only by the two-argument constructor; getInstance_ uses the one-argument one, so it is
     * null when init_ passes it on.
     */
    private Object rootFragment_;
    private static ValberexUserComponent_ instance_;

    private ValberexUserComponent_(Context context) {
        context_ = context;
    }

    private ValberexUserComponent_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static ValberexUserComponent_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clearing the current notifier while building keeps the singleton from registering
            // with whatever component is injecting it; the old one is restored after.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ValberexUserComponent_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Built directly here rather than fetched as a shared instance.
        persistentStorage = new UserPersistentStorage_(context_);
        topicHandler = TopicHandlerImpl_.getInstance_(context_);
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(context_, rootFragment_);
        context = context_;
        userModel = UserModel_.getInstance_(context_);
        userVehicleModel = UserVehicleModel_.getInstance_(context_);
        sessionModel = SessionModel_.getInstance_(context_);
        volleyHandler = VolleyHandler_.getInstance_(context_);
        headerHelper = HeaderHelper_.getInstance_(context_);
        userApiContextModel = UserApiContextModel_.getInstance_(context_);
        notificationKeyModel = NotificationKeyModel_.getInstance_(context_);
        // Last, so afterInject finds every field already assigned.
        afterInject();
    }

}
