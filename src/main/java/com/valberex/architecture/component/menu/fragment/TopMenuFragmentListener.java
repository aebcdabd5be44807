/*
 * Callbacks the top menu fragment fires to ask its host to open the drawer or navigation view, or
 * to start or stop trip recording.
 */
package com.valberex.architecture.component.menu.fragment;

public interface TopMenuFragmentListener {
    void onDrawerViewRequested();

    void onNavigationViewRequested();

    void onStartTripRecordingRequested();

    void onStopTripRecordingRequested();
}
