/*
 * Fills TripRecordingViewService's fields, which are the listener binder, topic handler,
 * CMBTWrapper, both trip recording models and the location model. It then calls afterInject, all
 * before the base onCreate. intent(context) gives an IntentBuilder_ aimed at this class, so the
 * service that runs is the one that does this setup.
 */
package com.valberex.architecture.service;

import android.content.Context;

import com.valberex.architecture.cmbtWrapper.CMBTWrapper_;
import com.valberex.architecture.component.location.model.LocationModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;
import com.valberex.architecture.component.triprecording.model.TripRecordingModel_;
import com.valberex.architecture.component.triprecording.model.TripRecordingStateModel_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

/**
 * Concrete service to start or stop. It fills the injected fields before the base onCreate.
 */
public final class TripRecordingViewService_
    extends TripRecordingViewService
{

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    private void init_() {
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(this);
        topicHandler = TopicHandlerImpl_.getInstance_(this);
        cmbtWrapper = CMBTWrapper_.getInstance_(this);
        tripRecordingStateModel = TripRecordingStateModel_.getInstance_(this);
        tripRecordingModel = TripRecordingModel_.getInstance_(this);
        locationModel = LocationModel_.getInstance_(this);
        // Called last, so afterInject sees every field already set.
        afterInject();
    }

    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    /**
     * Builds intents that target this concrete class.
     */
    public static class IntentBuilder_
        extends ServiceIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            // Points intents at the concrete class, whose onCreate does the field setup.
            super(context, TripRecordingViewService_.class);
        }

    }

}
