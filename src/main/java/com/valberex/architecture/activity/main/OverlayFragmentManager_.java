/*
 * Creates a new OverlayFragmentManager on each getInstance_ call and sets its activity field from
 * the given context. rebind points an existing instance at another context.
 */
package com.valberex.architecture.activity.main;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public final class OverlayFragmentManager_
    extends OverlayFragmentManager
{
    private Context context_;
    private Object rootFragment_;

    private OverlayFragmentManager_(Context context) {
        context_ = context;
        init_();
    }

    private OverlayFragmentManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static OverlayFragmentManager_ getInstance_(Context context) {
        return new OverlayFragmentManager_(context);
    }

    public static OverlayFragmentManager_ getInstance_(Context context, Object rootFragment) {
        return new OverlayFragmentManager_(context, rootFragment);
    }

    private void init_() {
        // Only an AppCompatActivity sets the field. Any other context leaves activity as it was,
        // which is null for a new instance.
        if (context_ instanceof AppCompatActivity) {
            activity = ((AppCompatActivity) context_);
        }
    }

    public void rebind(Context context) {
        context_ = context;
        // Runs the same check again, so rebinding to a non-activity context keeps the previous
        // activity.
        init_();
    }
}
