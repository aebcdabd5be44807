package com.valberex.architecture.component.network.network;

import com.android.volley.Response;

import java.util.Map;

/**
 * PUT of a JSON body; the answer is parsed into the response class.
 */
public class PutRequest<T> extends BodyRequest<T> {

    public PutRequest(String url, Object body, Class<T> responseClass, Map<String, String> headers,
                      Response.Listener<T> listener, ValberexErrorListener errorListener) {
        super(Method.PUT, url, body, responseClass, headers, listener, errorListener);
    }
}
