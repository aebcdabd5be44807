/*
 * Lazily creates the single VolleyHandler_ with the application context, then fills its context
 * and cache storage fields.
 */
package com.valberex.architecture.component.network.network;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VolleyHandler_ extends VolleyHandler {
    private Context context_;
    private static VolleyHandler_ instance_;

    private VolleyHandler_(Context context) {
        context_ = context;
    }

    public static VolleyHandler_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new VolleyHandler_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
        // The cache storage comes from the CacheStorage_ singleton. getCacheStorage() therefore
        // returns the same object that other callers get from CacheStorage_.getInstance_.
        cacheStorage = CacheStorage_.getInstance_(context_);
    }
}
