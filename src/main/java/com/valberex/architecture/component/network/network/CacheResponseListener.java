/*
 * Extends Volley's response listener with a callback that receives a cached copy of the response.
 */
package com.valberex.architecture.component.network.network;

import com.android.volley.Response;

public interface CacheResponseListener <T> extends Response.Listener<T>{
    void onCacheAvailable(T response);
}
