package com.valberex.architecture.component.network.network;

import androidx.annotation.Nullable;

import com.android.volley.VolleyError;

/**
 * Told when a request failed: the Volley error and, where there is one, the error the server sent
 * (or the app's own, such as status 411 for no connection).
 */
public interface ValberexErrorListener {
    void onErrorResponse(@Nullable VolleyError error, @Nullable RequestError requestError);
}
