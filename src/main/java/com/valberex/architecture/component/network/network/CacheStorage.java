package com.valberex.architecture.component.network.network;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Last good answers of cached GET requests, by URL, kept across starts. Cleared when their content
 * no longer fits (e.g. after a language change).
 */
public class CacheStorage {

    private static final String PREFERENCES_NAME = "com.valberex.architecture.component.network.network.CacheStorage";

    Context context;

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String get(String url) {
        return url == null ? null : preferences().getString(url, null);
    }

    public void put(String url, String body) {
        if (url != null) {
            preferences().edit().putString(url, body).apply();
        }
    }

    public void remove(String url) {
        preferences().edit().remove(url).apply();
    }

    public void clearCache() {
        preferences().edit().clear().apply();
    }
}
