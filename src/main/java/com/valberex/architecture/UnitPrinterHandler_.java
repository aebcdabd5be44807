/*
 * Builds the one process-wide unit printer handler on first request and returns the same instance
 * afterwards. It injects the topic handler, the model listener binder and the user units model,
 * then calls afterInject. The view-change notifier is cleared during construction and put back
 * afterwards.
 */
package com.valberex.architecture;

import android.content.Context;

import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UnitPrinterHandler_ extends UnitPrinterHandler {
    private Context context_;
    private Object rootFragment_;
    private static UnitPrinterHandler_ instance_;

    private UnitPrinterHandler_(Context context) {
        context_ = context;
    }

    public static UnitPrinterHandler_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clearing the notifier while the beans are built keeps any of them from registering
            // for view changes with whichever screen happens to be injecting at the time.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored so that the singleton does not keep an activity
            // alive.
            instance_ = new UnitPrinterHandler_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        topicHandler = TopicHandlerImpl_.getInstance_(context_);
        // rootFragment_ is not assigned anywhere in this class, so this passes null.
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(context_, rootFragment_);
        context = context_;
        userUnitsModel = UserUnitsModel_.getInstance_(context_);
        afterInject();
    }
}
