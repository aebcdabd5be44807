/*
 * Forwards the four button clicks to a TopMenuViewListener and lets a presenter set the visibility
 * of the buttons and the update indicator. The view fields are bound by the subclass during
 * inflation, before any presenter call can reach them. setListener must be called before the first
 * click, since each click method calls the listener without a null check.
 */
package com.valberex.architecture.view.topmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valberex.architecture.component.menu.fragment.TopMenuViewListener;
import com.valberex.architecture.component.menu.fragment.TopMenuViewPresenter;
import com.valberex.architecture.view.BaseView;

/**
 * The top bar: drawer toggle, destination search and the trip recording button. The search
 * button is hidden exactly while a trip records, so the record button shows "stop" then.
 */
public class TopMenuView extends BaseView implements TopMenuViewPresenter {

    View bDrawerToggle;
    View bNavigationSearch;
    View bStartTripRecording;
    View bStopTripRecording;
    View updateInProgress;

    private TopMenuViewListener listener;

    public TopMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(TopMenuViewListener listener) {
        this.listener = listener;
    }

    /**
     * Called from the click listener the binding subclass attaches; throws NullPointerException if
     * no listener was set.
     */
    void bDrawerToggleClicked() {
        listener.onDrawerToggleClicked();
    }

    void bNavigationSearchClicked() {
        listener.onNavigationSearchClicked();
    }

    void bStartTripRecordingClicked() {
        listener.startTripRecordingService();
    }

    void bStopTripRecordingClicked() {
        listener.stopTripRecordingService();
    }

    @Override
    public void showDrawerToggleButton() {
        bDrawerToggle.setVisibility(VISIBLE);
    }

    @Override
    public void hideDrawerToggleButton() {
        // INVISIBLE rather than GONE keeps the toggle's space in the layout.
        bDrawerToggle.setVisibility(INVISIBLE);
    }

    @Override
    public void showNavigationSearchButton() {
        bNavigationSearch.setVisibility(VISIBLE);
        // Start and stop are swapped with GONE so only one of them takes space at a time.
        bStartTripRecording.setVisibility(VISIBLE);
        bStopTripRecording.setVisibility(GONE);
    }

    @Override
    public void hideNavigationSearchButton() {
        bNavigationSearch.setVisibility(INVISIBLE);
        bStartTripRecording.setVisibility(GONE);
        bStopTripRecording.setVisibility(VISIBLE);
    }

    @Override
    public void showUpdateInProgress() {
        updateInProgress.setVisibility(VISIBLE);
    }

    @Override
    public void hideUpdateInProgress() {
        updateInProgress.setVisibility(GONE);
    }
}
