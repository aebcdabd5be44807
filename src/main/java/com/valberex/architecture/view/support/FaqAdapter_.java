/*
 * Creates FaqAdapter instances and sets their context field from the context passed in. Each
 * getInstance_ call makes a new adapter, and rebind can replace the context later.
 */
package com.valberex.architecture.view.support;

import android.content.Context;

public final class FaqAdapter_
    extends FaqAdapter
{
    private Context context_;
    private Object rootFragment_;

    private FaqAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private FaqAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static FaqAdapter_ getInstance_(Context context) {
        return new FaqAdapter_(context);
    }

    public static FaqAdapter_ getInstance_(Context context, Object rootFragment) {
        return new FaqAdapter_(context, rootFragment);
    }

    private void init_() {
        // Copies the stored context into the parent's field; rebind runs this again.
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
