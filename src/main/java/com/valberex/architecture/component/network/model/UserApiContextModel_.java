/*
 * Provides one shared UserApiContextModel, created on first request. It fills the instance's
 * context and its network state, API key and Volley dependencies, then runs afterInject.
 */
package com.valberex.architecture.component.network.model;

import android.content.Context;

import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.shared.model.ApiKeyModel_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserApiContextModel_ extends UserApiContextModel {
    private Context context_;
    private static UserApiContextModel_ instance_;

    private UserApiContextModel_(Context context) {
        context_ = context;
    }

    public static UserApiContextModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UserApiContextModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
        // Creating the network state model here, if it does not exist yet, also reads connectivity
        // and registers its receiver.
        networkStateModel = NetworkStateModel_.getInstance_(context_);
        apiKeyModel = ApiKeyModel_.getInstance_(context_);
        volleyHandler = VolleyHandler_.getInstance_(context_);
        // Runs last so that afterInject finds the context and all three dependencies already set.
        afterInject();
    }
}
