/*
 * Adds a request body to BaseRequest, fixed as bytes when the request is constructed. The body is
 * either an object serialised to UTF-8 JSON by Gson, or raw bytes with a content type chosen by
 * the caller. Volley reads both back through getBody and getBodyContentType.
 */
package com.valberex.architecture.component.network.network;

import com.android.volley.Response;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A request with a body: an object serialised as JSON (JsonObject, POJO or none), or raw bytes of a
 * given content type.
 */
abstract class BodyRequest<T> extends BaseRequest<T> {

    private final byte[] body;
    private final String contentType;

    BodyRequest(int method, String url, Object body, Type responseType, Map<String, String> headers,
                Response.Listener<T> listener, ValberexErrorListener errorListener) {
        super(method, url, responseType, headers, listener, errorListener);
        // A null object sends no body, but the content type stays JSON. A non-null object is
        // serialised once here, so changes made to it afterwards are not sent.
        this.body = body == null ? null : GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        this.contentType = JSON_CONTENT_TYPE;
    }

    BodyRequest(int method, String url, String contentType, byte[] body, Type responseType, Map<String, String> headers,
                Response.Listener<T> listener, ValberexErrorListener errorListener) {
        super(method, url, responseType, headers, listener, errorListener);
        // The array is kept as passed, without a copy, so changing it before the request goes out
        // changes what is sent.
        this.body = body;
        this.contentType = contentType;
    }

    @Override
    public String getBodyContentType() {
        return contentType;
    }

    @Override
    public byte[] getBody() {
        return body;
    }
}
