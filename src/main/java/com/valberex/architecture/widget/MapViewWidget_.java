/*
 * Adds injection and inflation to the map widget. Both constructors run init_, which registers
 * this view on its own notifier and injects a follow-location model. init_ calls no afterInject
 * hook. The layout is added when onFinishInflate runs, called either by build or by the framework
 * after XML inflation. Firing the notifier then reaches onViewChanged, which binds no child views
 * and only runs afterViews.
 */
package com.valberex.architecture.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valberex.architecture.R;
import com.valberex.architecture.component.map.model.FollowLocationModel_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Final, so no subclass can override the inflate-and-bind order below.
 */
public final class MapViewWidget_
        extends MapViewWidget
        implements HasViews, OnViewChangedListener {

    /**
     * Keeps widget_map_view from being inflated twice into the same widget.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MapViewWidget_(Context context) {
        super(context);
        init_();
    }

    public MapViewWidget_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Creating the widget with a constructor alone leaves it empty. build calls onFinishInflate so
     * the layout is there when it returns.
     */
    public static MapViewWidget build(Context context) {
        MapViewWidget_ instance = new MapViewWidget_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static MapViewWidget build(Context context, AttributeSet attrs) {
        MapViewWidget_ instance = new MapViewWidget_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Inflates widget_map_view into this view once, then binds and runs afterViews.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.widget_map_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set in the constructor, so afterViews, which runs later from onFinishInflate, already
        // finds the model.
        this.followLocationModel = FollowLocationModel_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No fields are bound here; the subclass only hands control to afterViews once the layout
        // exists.
        afterViews();
    }
}
