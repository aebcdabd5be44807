/*
 * Adds the view lifecycle to DfuView. The constructor runs afterInject while this instance's
 * notifier is the current one and this view is registered on it. The first onFinishInflate then
 * notifies that notifier, which calls afterViews. No layout is inflated and no child views are
 * looked up.
 */
package com.valberex.architecture.view.dfu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DfuView_ extends DfuView
        implements HasViews, OnViewChangedListener {

    /**
     * Makes the notification, and so afterViews, happen at most once, even when onFinishInflate
     * runs both from XML inflation and from build.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DfuView_(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * For creation from code, where no inflater would call onFinishInflate, so build calls it
     * itself.
     */
    public static DfuView build(final Context context, final AttributeSet attrs) {
        final DfuView_ instance = new DfuView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier returns the notifier that was current before, so it can be restored
        // afterwards. While this instance's notifier is current, the static register call below
        // adds the listener to it.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        // Restoring the previous notifier keeps this view's registration from leaking into views
        // built later.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(final int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(final HasViews hasViews) {
        // Runs only afterViews, because this class binds no fields by id.
        afterViews();
    }

}
