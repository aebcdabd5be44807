package com.valberex.architecture.component.network.network;

import com.android.volley.Response;

import java.util.Map;

/**
 * POST of a JSON body (or of raw bytes of a content type); the answer is parsed into the response
 * class, or not at all when it is null.
 */
public class PostRequest<T> extends BodyRequest<T> {

    public PostRequest(String url, Object body, Class<T> responseClass, Map<String, String> headers,
                       Response.Listener<T> listener, ValberexErrorListener errorListener) {
        super(Method.POST, url, body, responseClass, headers, listener, errorListener);
    }

    public PostRequest(String url, String contentType, byte[] body, Class<T> responseClass, Map<String, String> headers,
                       Response.Listener<T> listener, ValberexErrorListener errorListener) {
        super(Method.POST, url, contentType, body, responseClass, headers, listener, errorListener);
    }
}
