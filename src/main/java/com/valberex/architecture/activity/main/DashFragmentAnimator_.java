/*
 * Each getInstance_ call creates a new animator. init_ registers it with the notifier that is
 * current at that moment and fills the activity fields from the context when its type allows. When
 * that notifier fires, onViewChanged looks up the sliding view holder. rebind swaps the context
 * and repeats init_, so the animator registers again with whatever notifier is current then.
 */
package com.valberex.architecture.activity.main;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.valberex.architecture.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DashFragmentAnimator_
    extends DashFragmentAnimator
    implements OnViewChangedListener
{
    private Context context_;
    private Object rootFragment_;

    private DashFragmentAnimator_(Context context) {
        context_ = context;
        init_();
    }

    private DashFragmentAnimator_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static DashFragmentAnimator_ getInstance_(Context context) {
        // No caching: every call returns a new, separate instance.
        return new DashFragmentAnimator_(context);
    }

    public static DashFragmentAnimator_ getInstance_(Context context, Object rootFragment) {
        return new DashFragmentAnimator_(context, rootFragment);
    }

    private void init_() {
        // Registers with the notifier that is current while the activity injects its beans, so
        // the view is bound when the activity sets its content.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each field is set only when the context has that type, and is otherwise left unchanged.
        // A MainActivity context fills both fields when MainActivity extends AppCompatActivity.
        if (context_ instanceof MainActivity) {
            mainActivity = ((MainActivity) context_);
        }
        if (context_ instanceof AppCompatActivity) {
            activity = ((AppCompatActivity) context_);
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null when the layout has no view with this id.
        slidingUpViewHolder = hasViews.internalFindViewById(R.id.slidingUpViewHolder);
    }

    public void rebind(Context context) {
        // A new context replaces the old one, and init_ registers this object again with the
        // notifier that is current at the time of the call.
        context_ = context;
        init_();
    }
}
