/*
 * Subclass of FaqDetailView for use from a layout. Its two-argument constructor registers the view
 * with its own OnViewChangedNotifier. When the inflater calls onFinishInflate, the notifier calls
 * onViewChanged, which looks up the toolbar, question, answer and contact button among the view's
 * children and then runs afterViews. It inflates no layout itself, so its children must already be
 * present when onFinishInflate runs.
 */
package com.valberex.architecture.view.faqdetail;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.valberex.architecture.R;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FaqDetailView_ extends FaqDetailView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FaqDetailView_(final Context context, final android.util.AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps a repeated onFinishInflate from binding views and running afterViews a
        // second time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so the registration below attaches to it, then restores
        // the previous notifier after afterInject.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(final int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(final HasViews hasViews) {
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        tvQuestion = (TextView) hasViews.internalFindViewById(R.id.tvQuestion);
        tvAnswer = (TextView) hasViews.internalFindViewById(R.id.tvAnswer);
        final View view_bContactSupport = hasViews.internalFindViewById(R.id.bContactSupport);
        // If no contact button is found, no click handler is set and the view still finishes
        // binding.
        if (view_bContactSupport != null) {
            view_bContactSupport.setOnClickListener(view -> FaqDetailView_.this.bContactSupportClicked());
        }
        // Runs last so the toolbar field is already bound when afterViews sets it up.
        afterViews();
    }

}
