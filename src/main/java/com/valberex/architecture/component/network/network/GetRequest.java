/*
 * GET requests that are parsed into a plain class or a generic type; both constructors pass the
 * type to the base request unchanged.
 */
package com.valberex.architecture.component.network.network;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * GET of a JSON resource, parsed into a class or a generic type.
 */
public class GetRequest<T> extends BaseRequest<T> {

    public GetRequest(String url, Class<T> responseClass, Map<String, String> headers,
                      Response.Listener<T> listener, ValberexErrorListener errorListener) {
        super(Method.GET, url, responseClass, headers, listener, errorListener);
    }

    /**
     * A TypeToken keeps the full generic type, such as a list of some class, which a Class object
     * cannot express.
     */
    public GetRequest(String url, TypeToken<T> responseType, Map<String, String> headers,
                      Response.Listener<T> listener, ValberexErrorListener errorListener) {
        super(Method.GET, url, responseType.getType(), headers, listener, errorListener);
    }
}
