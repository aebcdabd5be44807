package com.valberex.architecture.component.network.network;

import com.android.volley.Response;

import java.util.Map;

/**
 * DELETE of a resource; the listener gets the answer's body as text.
 */
public class DeleteRequest extends BaseRequest<String> {

    public DeleteRequest(String url, Map<String, String> headers, Response.Listener<String> listener,
                         ValberexErrorListener errorListener) {
        super(Method.DELETE, url, String.class, headers, listener, errorListener);
    }
}
