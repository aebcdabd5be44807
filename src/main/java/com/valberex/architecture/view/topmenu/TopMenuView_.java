/*
 * Binds the top bar after the framework finishes inflating the XML that contains it.
 * onFinishInflate hands this view to onViewChanged, which looks up five child views by id and
 * attaches four click listeners. It then calls afterViews. The constructor registers this object
 * with its own notifier first, so the lookup can only run after construction.
 */
package com.valberex.architecture.view.topmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valberex.architecture.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TopMenuView_ extends TopMenuView
        implements HasViews, OnViewChangedListener {

    /**
     * Limits the binding to the first onFinishInflate; later calls only reach the superclass.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TopMenuView_(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // The children come from the layout this view is the root of.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier current while registering, so the listener lands on it,
        // and puts the previous one back afterwards.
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
        bDrawerToggle = hasViews.internalFindViewById(R.id.bDrawerToggle);
        bNavigationSearch = hasViews.internalFindViewById(R.id.bNavigationSearch);
        bStartTripRecording = hasViews.internalFindViewById(R.id.bStartTripRecording);
        bStopTripRecording = hasViews.internalFindViewById(R.id.bStopTripRecording);
        updateInProgress = hasViews.internalFindViewById(R.id.updateInProgress);
        // updateInProgress is only shown and hidden, so it gets no click listener.
        if (bDrawerToggle != null) {
            bDrawerToggle.setOnClickListener(view -> TopMenuView_.this.bDrawerToggleClicked());
        }
        if (bNavigationSearch != null) {
            bNavigationSearch.setOnClickListener(view -> TopMenuView_.this.bNavigationSearchClicked());
        }
        if (bStartTripRecording != null) {
            bStartTripRecording.setOnClickListener(view -> TopMenuView_.this.bStartTripRecordingClicked());
        }
        if (bStopTripRecording != null) {
            bStopTripRecording.setOnClickListener(view -> TopMenuView_.this.bStopTripRecordingClicked());
        }
        // Runs after all fields and listeners are set; an id absent from the layout leaves a null
        // field, which the presenter methods dereference unchecked.
        afterViews();
    }

}
