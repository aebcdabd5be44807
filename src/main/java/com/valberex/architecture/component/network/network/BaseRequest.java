package com.valberex.architecture.component.network.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.valberex.architecture.Utils;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A request of the app's JSON API: it sends the given headers (the stored map itself, so that
 * headers of a queued request can still be changed), serialises the body with Gson and parses the
 * answer into the response type (none when the type is null). A failure first goes to the global
 * interceptors (e.g. re-login on 401); if none takes it, the error listener gets it together with
 * the server's error.
 */
public abstract class BaseRequest<T> extends Request<T> {

    /**
     * Looks at every failed request first; returns true when it takes care of the failure, and
     * the request's own error listener is then not called.
     */
    public interface Interceptor {
        boolean intercept(VolleyError volleyError, Request<?> request, ValberexErrorListener handlers);
    }

    protected static final Gson GSON = new Gson();
    protected static final String JSON_CONTENT_TYPE = "application/json; charset=utf-8";

    private static final List<Interceptor> interceptors = new CopyOnWriteArrayList<>();

    private final Map<String, String> headers;
    private final Type responseType;
    private final Response.Listener<T> listener;
    private final ValberexErrorListener errorListener;

    protected BaseRequest(int method, String url, Type responseType, Map<String, String> headers,
                          Response.Listener<T> listener, ValberexErrorListener errorListener) {
        super(method, url, null);
        this.responseType = responseType;
        this.headers = headers != null ? headers : new HashMap<>();
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public static void addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(parse(bodyText(response)), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }

    /** The answer's body as the response type; null when no type is wanted or the body is empty. */
    @SuppressWarnings("unchecked")
    protected T parse(String body) {
        if (responseType == null || body == null || body.isEmpty()) {
            return null;
        }
        if (responseType == String.class) {
            return (T) body;
        }
        return GSON.fromJson(body, responseType);
    }

    protected static String bodyText(NetworkResponse response) {
        if (response.data == null) {
            return null;
        }
        Charset charset = StandardCharsets.UTF_8;
        try {
            charset = Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (RuntimeException ignored) {
            // unknown charset: keep UTF-8
        }
        return new String(response.data, charset);
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        for (Interceptor interceptor : interceptors) {
            if (interceptor.intercept(error, this, errorListener)) {
                return;
            }
        }
        RequestError requestError = toRequestError(error);
        Utils.logd("request failed " + getUrl() + " " + requestError);
        if (errorListener != null) {
            errorListener.onErrorResponse(error, requestError);
        }
    }

    /**
     * The server's error body (message, errorCode) with the HTTP status; status 411 when the
     * server could not be reached.
     */
    static RequestError toRequestError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response == null) {
            if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                return new RequestError(RequestError.STATUS_NO_CONNECTION, null, error.toString());
            }
            return new RequestError(0, null, error.toString());
        }
        RequestError requestError = null;
        try {
            String body = bodyText(response);
            if (body != null && !body.isEmpty()) {
                requestError = GSON.fromJson(body, RequestError.class);
            }
        } catch (JsonParseException | IllegalStateException e) {
            // not a JSON error body
        }
        if (requestError == null) {
            requestError = new RequestError();
        }
        requestError.setStatusCode(response.statusCode);
        return requestError;
    }
}
