/*
 * Creates a metric row in code. build runs the constructor, whose init_ registers this view with
 * its own notifier and calls afterInject. build then calls onFinishInflate itself, and that call
 * triggers onViewChanged to bind the three child views and reach afterViews.
 */
package com.valberex.architecture.view.tripdetail;

import android.content.Context;
import android.view.View;

import com.valberex.architecture.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates view_trip_detail_metric, binds its views, then calls afterViews.
 */
public final class TripDetailViewMetric_
    extends TripDetailViewMetric
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against a second onFinishInflate adding another copy of the layout's children.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TripDetailViewMetric_(Context context, int iconRes, int textRes, String value) {
        super(context, iconRes, textRes, value);
        init_();
    }

    public static TripDetailViewMetric build(Context context, int iconRes, int textRes, String value) {
        TripDetailViewMetric_ instance = new TripDetailViewMetric_(context, iconRes, textRes, value);
        // A view built in code gets no onFinishInflate from a layout inflater, so build calls it
        // to inflate and bind before returning.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_trip_detail_metric, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The swap makes registerOnViewChangedListener attach to this instance's notifier;
        // restoring the old one keeps other views from registering here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ivIcon = hasViews.internalFindViewById(R.id.ivIcon);
        tvTitle = hasViews.internalFindViewById(R.id.tvTitle);
        tvValue = hasViews.internalFindViewById(R.id.tvValue);
        afterViews();
    }

}
