/*
 * Lazily builds one CacheStorage_ for the whole process and gives it the application context;
 * getInstance_ is the only way to get it.
 */
package com.valberex.architecture.component.network.network;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CacheStorage_ extends CacheStorage {
    private Context context_;
    private static CacheStorage_ instance_;

    private CacheStorage_(Context context) {
        context_ = context;
    }

    public static CacheStorage_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is used, so the singleton never holds on to the activity or
            // service that first asked for it.
            instance_ = new CacheStorage_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
    }
}
