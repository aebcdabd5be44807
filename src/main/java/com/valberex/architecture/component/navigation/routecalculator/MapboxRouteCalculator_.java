/*
 * Supplies MapboxRouteCalculator with its dependencies. Each getInstance_ call creates a new
 * instance that stores the context, gets the network handler, header helper and API key model for
 * it, and then calls afterInject so the Handler exists before any route calculation. rebind swaps
 * the context and repeats the same injection.
 */
package com.valberex.architecture.component.navigation.routecalculator;

import android.content.Context;

import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.shared.model.ApiKeyModel_;

public final class MapboxRouteCalculator_
        extends MapboxRouteCalculator {

    private Context context_;

    private Object rootFragment_;

    private MapboxRouteCalculator_(Context context) {
        context_ = context;
        init_();
    }

    private MapboxRouteCalculator_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static MapboxRouteCalculator_ getInstance_(Context context) {
        return new MapboxRouteCalculator_(context);
    }

    public static MapboxRouteCalculator_ getInstance_(Context context, Object rootFragment) {
        return new MapboxRouteCalculator_(context, rootFragment);
    }

    private void init_() {
        // Dependencies are assigned before afterInject, which must stay last in this method.
        volleyHandler = VolleyHandler_.getInstance_(context_);
        headerHelper = HeaderHelper_.getInstance_(context_);
        apiKeyModel = ApiKeyModel_.getInstance_(context_);
        afterInject();
    }

    /**
     * Replaces all three dependencies and, through afterInject, the Handler, so later timeouts are
     * posted on the new Handler.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
