/*
 * Supplies the adapter's context. Each factory stores the given context and then init_ copies it
 * into the inherited field that row building reads. rebind swaps in a new context the same way.
 */
package com.valberex.architecture.view.vehicleinfo;

import android.content.Context;

/**
 * Instances are made only through getInstance_, because both constructors are private.
 */
public final class DiagnosticsAdapter_
    extends DiagnosticsAdapter
{

    private Context context_;
    private Object rootFragment_;

    private DiagnosticsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private DiagnosticsAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static DiagnosticsAdapter_ getInstance_(Context context) {
        return new DiagnosticsAdapter_(context);
    }

    public static DiagnosticsAdapter_ getInstance_(Context context, Object rootFragment) {
        return new DiagnosticsAdapter_(context, rootFragment);
    }

    /**
     * Must run after every change to context_, because getView reads only the inherited field.
     */
    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
