/*
 * Creates metadata adapters through static factories, since the constructors are private. It
 * copies the given context into the inherited context field that getView uses to build rows, and
 * rebind swaps in a new context the same way.
 */
package com.valberex.architecture.view.vehicleinfo;

import android.content.Context;

public final class MetadataListAdapter_
    extends MetadataListAdapter
{

    private Context context_;
    private Object rootFragment_;

    private MetadataListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private MetadataListAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static MetadataListAdapter_ getInstance_(Context context) {
        return new MetadataListAdapter_(context);
    }

    public static MetadataListAdapter_ getInstance_(Context context, Object rootFragment) {
        return new MetadataListAdapter_(context, rootFragment);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
