/*
 * Fills NavigationViewService's model and helper fields and supplies an intent builder. onCreate
 * runs init_ before the base onCreate. So each model, the listener binder and the topic handler
 * are set, and afterInject has run, by the time NavigationViewService's own onCreate starts.
 * intent(context) returns an IntentBuilder_ aimed at this subclass, so the service that is started
 * or stopped is the one that performs this setup.
 */
package com.valberex.architecture.service;

import android.content.Context;

import com.valberex.architecture.component.navigation.model.NavigationInfoModel_;
import com.valberex.architecture.component.navigation.model.NavigationStateModel_;
import com.valberex.architecture.component.navigation.model.NextTurnInfoModel_;
import com.valberex.architecture.component.navigation.model.RouteCalculationAddressModel_;
import com.valberex.architecture.component.navigation.model.RouteCalculationDestinationModel_;
import com.valberex.architecture.component.navigation.model.RouteCalculationStartModel_;
import com.valberex.architecture.component.shared.DebugStateModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

/**
 * Concrete navigation service to start and stop: fills the injected fields, then runs afterInject.
 */
public final class NavigationViewService_
    extends NavigationViewService
{

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Runs before super.onCreate, so the models are set before any base code uses them.
     */
    private void init_() {
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(this, null);
        topicHandler = TopicHandlerImpl_.getInstance_(this);
        navigationInfoModel = NavigationInfoModel_.getInstance_(this);
        nextTurnInfoModel = NextTurnInfoModel_.getInstance_(this);
        navigationStateModel = NavigationStateModel_.getInstance_(this);
        routeCalculationStartModel = RouteCalculationStartModel_.getInstance_(this);
        routeCalculationDestinationModel = RouteCalculationDestinationModel_.getInstance_(this);
        routeCalculationAddressModel = RouteCalculationAddressModel_.getInstance_(this);
        debugStateModel = DebugStateModel_.getInstance_(this);
        // Called last, so it can use every field set above.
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
            // Aims the intent at this subclass, so the service that runs is the one whose onCreate
            // calls init_.
            super(context, NavigationViewService_.class);
        }

    }

}
