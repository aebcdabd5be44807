/*
 * Binds the display settings view when it is declared in a layout. The constructor registers the
 * view for binding. When the framework calls onFinishInflate after adding the children from that
 * layout, onViewChanged finds the toolbar and the two text fields, hooks the two rows' clicks to
 * the parent's handlers, and then runs afterViews. No layout is inflated here, so the children
 * must come from the enclosing layout.
 */
package com.valberex.architecture.view.navigationsettings;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.valberex.architecture.R;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DisplaySettingsView_ extends DisplaySettingsView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DisplaySettingsView_(final Context context, final android.util.AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // The flag makes the binding run only once, even if onFinishInflate is called again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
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
        tvNightMode = (TextView) hasViews.internalFindViewById(R.id.tvNightMode);
        tvScreenTimeout = (TextView) hasViews.internalFindViewById(R.id.tvScreenTimeout);
        final View view_bNightMode = hasViews.internalFindViewById(R.id.bNightMode);
        // A row missing from the layout gets no click handler instead of failing.
        if (view_bNightMode != null) {
            view_bNightMode.setOnClickListener(view -> DisplaySettingsView_.this.bNightModeClicked());
        }
        final View view_bScreenTimeout = hasViews.internalFindViewById(R.id.bScreenTimeout);
        if (view_bScreenTimeout != null) {
            view_bScreenTimeout.setOnClickListener(view -> DisplaySettingsView_.this.bScreenTimeoutClicked());
        }
        // Runs last so afterViews sees every field already assigned.
        afterViews();
    }

}
