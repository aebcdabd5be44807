/*
 * Lets the trip-saving screen ask whatever hosts it to hide it.
 */
package com.valberex.architecture.component.triprecording.fragment;

public interface TripSavingFragmentListener {
    void hideTripSavingFragment();
}
