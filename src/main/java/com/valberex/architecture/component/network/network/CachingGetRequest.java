/*
 * Serves a GET twice: once from the storage, synchronously inside the constructor, and again from
 * the network. Each network body that parses is written back under the request URL, so the next
 * request for that URL starts from it. A stored body that no longer parses is removed, so it fails
 * only once.
 */
package com.valberex.architecture.component.network.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * GET whose last good answer is kept in the cache storage: the stored answer, if any, goes to
 * onCacheAvailable at once, and the fresh one to onResponse when it arrives (and is stored).
 */
public class CachingGetRequest<T> extends BaseRequest<T> {

    private final CacheStorage cacheStorage;

    public CachingGetRequest(String url, Class<T> responseClass, Map<String, String> headers, CacheStorage cacheStorage,
                             CacheResponseListener<T> listener, ValberexErrorListener errorListener) {
        this(url, (Type) responseClass, headers, cacheStorage, listener, errorListener);
    }

    public CachingGetRequest(String url, TypeToken<T> responseType, Map<String, String> headers, CacheStorage cacheStorage,
                             CacheResponseListener<T> listener, ValberexErrorListener errorListener) {
        this(url, responseType.getType(), headers, cacheStorage, listener, errorListener);
    }

    private CachingGetRequest(String url, Type responseType, Map<String, String> headers, CacheStorage cacheStorage,
                              CacheResponseListener<T> listener, ValberexErrorListener errorListener) {
        super(Method.GET, url, responseType, headers, listener, errorListener);
        this.cacheStorage = cacheStorage;
        // The cache is read only when there is a listener to hand a result to; with a null
        // listener no lookup or parse happens.
        String cached = cacheStorage.get(url);
        if (cached != null && listener != null) {
            T cachedResponse = null;
            try {
                cachedResponse = parse(cached);
            } catch (JsonParseException e) {
                cacheStorage.remove(url);
            }
            // A stored body that parses to null, such as the JSON text null, is skipped without a
            // callback.
            if (cachedResponse != null) {
                listener.onCacheAvailable(cachedResponse);
            }
        }
    }

    /**
     * Volley calls this off the main thread. The body is parsed before it is stored, so a body
     * that throws JsonParseException never reaches the cache. The answer becomes a ParseError for
     * the error listener instead.
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String body = bodyText(response);
            T parsed = parse(body);
            if (body != null) {
                // This is stored under getUrl(), the same key the constructor looks up, so a later
                // request for that URL starts with this body.
                cacheStorage.put(getUrl(), body);
            }
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonParseException e) {
            return Response.error(new com.android.volley.ParseError(e));
        }
    }
}
