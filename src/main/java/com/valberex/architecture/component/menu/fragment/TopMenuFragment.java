/*
 * Controls the top menu bar: it inflates the bar under a day or night theme, passes its clicks to
 * the fragment listener, and keeps its buttons in step with two models. While trip recording is
 * true, the navigation search and drawer toggle buttons are hidden, and they are shown again when
 * it is false. The after-update wait state shows or hides an update-in-progress indicator.
 * bindModels attaches each binder to its model, and each binder reads the model's current value
 * when notified and calls the matching presenter method.
 */
package com.valberex.architecture.component.menu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;

import com.valberex.architecture.R;
import com.valberex.architecture.component.displaysettings.model.NightStateModel;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.triprecording.model.TripRecordingStateModel;
import com.valberex.architecture.view.topmenu.TopMenuView;

import java.util.Objects;

public class TopMenuFragment
        extends BaseControllerFragment<TopMenuFragmentListener, TopMenuViewPresenter>
        implements TopMenuViewListener {
    /**
     * Boolean recording state read by two binders, both of which hide their control while it is
     * true.
     */
    TripRecordingStateModel tripRecordingStateModel;

    AfterUpdateWaitModel afterUpdateWaitModel;

    NightStateModel nightStateModel;

    private final ObservableListener navigationSearchButtonStateBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (tripRecordingStateModel.getData())
                getPresenter().hideNavigationSearchButton();
            else
                getPresenter().showNavigationSearchButton();
        }
    };

    private final ObservableListener drawerToggleStateBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (tripRecordingStateModel.getData())
                getPresenter().hideDrawerToggleButton();
            else
                getPresenter().showDrawerToggleButton();
        }
    };

    private final ObservableListener updateWaitStateBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (afterUpdateWaitModel.getData()) {
                getPresenter().showUpdateInProgress();
            } else {
                getPresenter().hideUpdateInProgress();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context wrapper;
        // The theme is chosen once, when the view is created, so a later change to the night state
        // does not restyle a view that already exists.
        if (nightStateModel.getData())
            wrapper = new ContextThemeWrapper(getContext(), R.style.Theme_Valberex_Dark);
        else
            wrapper = new ContextThemeWrapper(getContext(), R.style.Theme_Valberex);
        // Wrapping the context makes the inflated views resolve their attributes against the
        // chosen theme rather than the host's theme.
        inflater = LayoutInflater.from(wrapper);
        // Inflating with a null parent returns the layout's root without attaching it, and the
        // layout parameters declared on that XML root are not applied.
        return inflater.inflate(R.layout.view_top_menu, null);
    }

    /**
     * Needs the view to exist and its root to be a TopMenuView; a null view makes requireNonNull
     * throw, and any other root type fails the cast.
     */
    public void afterViews() {
        ((TopMenuView) Objects.requireNonNull(getView())).setListener(this);
    }

    @Override
    protected void bindModels() {
        // A change to the single recording model updates both the drawer toggle and the navigation
        // search button.
        bind(tripRecordingStateModel, drawerToggleStateBinder, navigationSearchButtonStateBinder);
        bind(afterUpdateWaitModel, updateWaitStateBinder);
    }

    @Override
    public void onDrawerToggleClicked() {
        getListener().onDrawerViewRequested();
    }

    @Override
    public void onNavigationSearchClicked() {
        getListener().onNavigationViewRequested();
    }

    /**
     * Start and stop requests are only forwarded; the listener decides how the recording service
     * is actually run.
     */
    @Override
    public void startTripRecordingService() {
        getListener().onStartTripRecordingRequested();
    }

    @Override
    public void stopTripRecordingService() {
        getListener().onStopTripRecordingRequested();
    }
}
