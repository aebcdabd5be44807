/*
 * Runs a TripDetailFragment controller that has no view of its own and shows its data through
 * TripDetailView. onCreate first looks for a controller restored under TRIP_DETAIL_FRAGMENT_TAG.
 * It builds a new one, passing tripDetailUrl, only when none exists, so after recreation the
 * restored controller keeps its original url.
 */
package com.valberex.architecture.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valberex.architecture.component.events.trip.fragment.TripDetailFragment;
import com.valberex.architecture.component.events.trip.fragment.TripDetailFragment_;
import com.valberex.architecture.view.tripdetail.TripDetailView_;

/**
 * Hosts the trip detail controller (added without a container) and gives it TripDetailView as its
 * presenter.
 */
public class TripDetailViewFragment extends BaseViewFragment {

    private static final String TRIP_DETAIL_FRAGMENT_TAG = "com.valberex.architecture.fragment.TripDetailViewFragment.TRIP_DETAIL_FRAGMENT_TAG";

    /**
     * Filled from the arguments by TripDetailViewFragment_ before onCreate reads it.
     */
    String tripDetailUrl;

    private TripDetailFragment tripDetailFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tripDetailFragment = (TripDetailFragment) getChildFragmentManager().findFragmentByTag(TRIP_DETAIL_FRAGMENT_TAG);
        if (tripDetailFragment == null) {
            tripDetailFragment = TripDetailFragment_.builder().tripDetailUrl(tripDetailUrl).build();
            getChildFragmentManager().beginTransaction().add(tripDetailFragment, TRIP_DETAIL_FRAGMENT_TAG).commitAllowingStateLoss();
        }
    }

    @Override
    protected View createView(Context context) {
        // tripDetailFragment was set in onCreate, which runs before the view is created.
        return TripDetailView_.build(context, tripDetailFragment);
    }
}
