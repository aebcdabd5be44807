/*
 * Provides one shared HeaderHelper, created on first request. When it is created, it fills
 * HeaderHelper's dependencies with the shared API key, session and user language models before any
 * caller can use it.
 */
package com.valberex.architecture.component.network;

import android.content.Context;

import com.valberex.architecture.component.shared.model.ApiKeyModel_;
import com.valberex.architecture.component.user.repository.model.SessionModel_;
import com.valberex.architecture.component.user.repository.model.UserLanguageModel_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HeaderHelper_ extends HeaderHelper {
    private Context context_;
    private static HeaderHelper_ instance_;

    private HeaderHelper_(Context context) {
        context_ = context;
    }

    public static HeaderHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new HeaderHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // The three models are fetched through their own getInstance_ calls, so HeaderHelper uses
        // the same instances as the rest of the app; each one is created here if it does not exist
        // yet.
        apiKeyModel = ApiKeyModel_.getInstance_(context_);
        sessionModel = SessionModel_.getInstance_(context_);
        userLanguageModel = UserLanguageModel_.getInstance_(context_);
    }
}
