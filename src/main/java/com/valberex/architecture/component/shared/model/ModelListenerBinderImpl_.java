/*
 * Creates ModelListenerBinderImpl beans for annotation-driven injection, storing the requesting
 * context and, in the second factory, the root fragment. Both factories build a new object on each
 * call, so no binder is shared between owners.
 */
package com.valberex.architecture.component.shared.model;

import android.content.Context;

public final class ModelListenerBinderImpl_
    extends ModelListenerBinderImpl
{

    private Context context_;
    private Object rootFragment_;

    private ModelListenerBinderImpl_(Context context) {
        context_ = context;
        init_();
    }

    private ModelListenerBinderImpl_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    /**
     * Default scope: every owner gets its own binder.
     */
    public static ModelListenerBinderImpl_ getInstance_(Context context) {
        return new ModelListenerBinderImpl_(context);
    }

    public static ModelListenerBinderImpl_ getInstance_(Context context, Object rootFragment) {
        return new ModelListenerBinderImpl_(context, rootFragment);
    }

    private void init_() {
    }

    /**
     * Only the stored context changes here, because init_ has an empty body.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
