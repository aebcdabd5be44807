/*
 * Wires a context into a GoogleGeocoder. Each getInstance_ call builds a new object and copies the
 * given context into the base class's context field through init_; rebind swaps that context
 * later.
 */
package com.valberex.architecture.component.navigation.geocoder;

import android.content.Context;

public final class GoogleGeocoder_
    extends GoogleGeocoder
{

    private Context context_;
    private Object rootFragment_;

    private GoogleGeocoder_(Context context) {
        context_ = context;
        init_();
    }

    private GoogleGeocoder_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    /**
     * Returns a new instance on every call.
     */
    public static GoogleGeocoder_ getInstance_(Context context) {
        // Uses the context as given; a caller passing an Activity leaves the geocoder holding that
        // Activity.
        return new GoogleGeocoder_(context);
    }

    public static GoogleGeocoder_ getInstance_(Context context, Object rootFragment) {
        return new GoogleGeocoder_(context, rootFragment);
    }

    private void init_() {
        // Keeps the base class's context in step with context_; both constructors and rebind run
        // it.
        context = context_;
    }

    /**
     * Replaces the context and re-runs init_ so the base class uses the new one too.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
