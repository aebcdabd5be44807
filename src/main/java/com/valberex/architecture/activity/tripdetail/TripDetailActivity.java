/*
 * Hosts one TripDetailViewFragment built from tripDetailUrl. The subclass sets that field from the
 * intent before this onCreate runs.
 */
package com.valberex.architecture.activity.tripdetail;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valberex.architecture.R;
import com.valberex.architecture.fragment.TripDetailViewFragment_;

/**
 * Shows one trip, opened from the events feed with the trip's detail URL.
 */
public class TripDetailActivity extends AppCompatActivity {

    private static final String TRIP_DETAIL_VIEW_FRAGMENT_TAG = "com.valberex.architecture.activity.tripdetail.TripDetailActivity.TRIP_DETAIL_VIEW_FRAGMENT_TAG";

    /**
     * Stays null when the intent has no such extra, and the fragment is then built with a null
     * URL.
     */
    String tripDetailUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_detail);
        // After a recreation the fragment manager restores the tagged fragment, with its original
        // arguments. This check keeps a second copy from being added on top of it.
        if (getSupportFragmentManager().findFragmentByTag(TRIP_DETAIL_VIEW_FRAGMENT_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.tripDetailFragmentContainer, TripDetailViewFragment_.builder().tripDetailUrl(tripDetailUrl).build(), TRIP_DETAIL_VIEW_FRAGMENT_TAG)
                    .commit();
        }
    }
}
