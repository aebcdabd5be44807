package com.valberex.architecture.component.network.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Owns the app's one request queue (HTTP to the hosts the requests name) and the answer cache.
 */
public class VolleyHandler {

    Context context;

    CacheStorage cacheStorage;

    private RequestQueue requestQueue;

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    public CacheStorage getCacheStorage() {
        return cacheStorage;
    }
}
