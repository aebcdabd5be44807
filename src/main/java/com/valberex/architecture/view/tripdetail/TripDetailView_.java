/*
 * Creates the trip detail screen in code from a context and a TripDetailViewListener, which goes
 * to the superclass constructor. build constructs the view and calls onFinishInflate, which makes
 * the notifier call onViewChanged once. There the ten view fields are looked up and the three
 * buttons get handlers, and afterViews runs last. Because init_ registers the listener during
 * construction, binding can only run through onFinishInflate.
 */
package com.valberex.architecture.view.tripdetail;

import android.content.Context;
import android.view.View;

import com.valberex.architecture.R;
import com.valberex.architecture.component.events.trip.fragment.TripDetailViewListener;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates view_trip_detail, binds the views and the favourite, unfavourite and share clicks, then
 * calls afterViews.
 */
public final class TripDetailView_
    extends TripDetailView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first call so repeated onFinishInflate calls neither inflate view_trip_detail
     * again nor rebind.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TripDetailView_(Context context, TripDetailViewListener listener) {
        super(context, listener);
        init_();
    }

    public static TripDetailView build(Context context, TripDetailViewListener listener) {
        TripDetailView_ instance = new TripDetailView_(context, listener);
        // Needed because no inflater calls onFinishInflate on a view created in code; without it
        // the fields stay null and afterViews never runs.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_trip_detail, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registering goes to whichever notifier is current, so this instance's notifier is
        // swapped in first and the previous one restored after afterInject.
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
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        vfContent = hasViews.internalFindViewById(R.id.vf_content);
        tripGraphView = hasViews.internalFindViewById(R.id.trip_graph_view);
        llHolderLeft = hasViews.internalFindViewById(R.id.ll_holder_left);
        llHolderRight = hasViews.internalFindViewById(R.id.ll_holder_right);
        bFavorite = hasViews.internalFindViewById(R.id.b_favorite);
        share_trip = hasViews.internalFindViewById(R.id.share_trip);
        bUnfavorite = hasViews.internalFindViewById(R.id.b_unfavorite);
        mapViewWidget = hasViews.internalFindViewById(R.id.mapViewWidget);
        slidingUpPanelLayout = hasViews.internalFindViewById(R.id.slidingUpPanelLayout);
        // A button missing from the layout is left without a handler instead of failing here.
        if (bFavorite != null) {
            bFavorite.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    TripDetailView_.this.bFavoriteClicked();
                }
            });
        }
        if (bUnfavorite != null) {
            bUnfavorite.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    TripDetailView_.this.bUnfavoriteClicked();
                }
            });
        }
        if (share_trip != null) {
            share_trip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    TripDetailView_.this.share_tripClicked();
                }
            });
        }
        // Called only after every field and listener above is assigned.
        afterViews();
    }

}
