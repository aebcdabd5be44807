/*
 * Builds the slider view. The constructor passes all values up, so the parent's final fields are
 * set before init_ registers this view and calls afterInject. build then calls onFinishInflate,
 * which inflates view_percentage_changer once and fires the notifier. That reaches onViewChanged,
 * which binds the name, value label and seek bar and then runs afterViews, where the parent sets
 * up the slider. Use build, because without it the slider is never set up.
 */
package com.valberex.architecture.widget;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valberex.architecture.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates the slider's layout and binds its views.
 */
public final class PercentageChanger_ extends PercentageChanger implements HasViews, OnViewChangedListener {

    /**
     * Stops the layout from being inflated a second time if onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PercentageChanger_(Context context, String name, long minValue, long maxValue, int currentProgress, String unit, boolean enabled) {
        super(context, name, minValue, maxValue, currentProgress, unit, enabled);
        init_();
    }

    /**
     * Returns a slider that is fully set up: the forced onFinishInflate has already run
     * afterViews, so getCurrentValue can be called at once.
     */
    public static PercentageChanger build(Context context, String name, long minValue, long maxValue, int currentProgress, String unit, boolean enabled) {
        PercentageChanger_ instance = new PercentageChanger_(context, name, minValue, maxValue, currentProgress, unit, enabled);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_percentage_changer, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to this view's own notifier while it is current, and the earlier
        // notifier is restored afterwards, so a view still being built around this one keeps its
        // own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.tvName = ((TextView) hasViews.internalFindViewById(R.id.tvName));
        this.tvValue = ((TextView) hasViews.internalFindViewById(R.id.tvValue));
        this.sbValue = ((SeekBar) hasViews.internalFindViewById(R.id.sbValue));
        // Must come after all three lookups, because the parent's afterViews uses tvName, sbValue
        // and tvValue straight away.
        afterViews();
    }
}
