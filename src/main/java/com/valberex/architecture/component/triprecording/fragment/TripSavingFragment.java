/*
 * Controls the trip-saving screen. It inflates the view with a dark or light theme chosen by
 * NightStateModel and shows speed, distance and duration from TripRecordingModel through the
 * presenter. On save, it passes the current trip to TripSavingHelper. Whether the upload succeeds
 * or the trip is only stored locally, it hides the progress, asks its listener to hide the
 * fragment and clears the recorded trip. The model and helper fields are assigned from outside
 * this class and must be set before onCreateView runs.
 */
package com.valberex.architecture.component.triprecording.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;

import com.valberex.architecture.R;
import com.valberex.architecture.component.displaysettings.model.NightStateModel;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.triprecording.TripSavingHelper;
import com.valberex.architecture.component.triprecording.model.TripRecordingModel;
import com.valberex.architecture.component.user.repository.model.UserModel;
import com.valberex.architecture.view.tripsaving.TripSavingView;

import java.util.Objects;

public class TripSavingFragment extends BaseControllerFragment<TripSavingFragmentListener, TripSavingViewPresenter> implements TripSavingViewListener {
    TripRecordingModel tripRecordingModel;
    TripSavingHelper tripSavingHelper;
    UserModel userModel;
    NightStateModel nightStateModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tripRecordingModel.prepareData(getContext());
        Context wrappedContext;
        // true selects the dark theme. Wrapping the context makes the inflated view use the chosen
        // theme whatever theme the activity has.
        if (nightStateModel.getData()) {
            wrappedContext = new ContextThemeWrapper(getContext(), R.style.Theme_Valberex_Dark);
        } else {
            wrappedContext = new ContextThemeWrapper(getContext(), R.style.Theme_Valberex);
        }
        LayoutInflater localInflater = LayoutInflater.from(wrappedContext);
        // The view is inflated without a parent, so the root's layout_ attributes are not resolved
        // against the container.
        return localInflater.inflate(R.layout.view_trip_saving, null);
    }

    /**
     * getView() is only non-null after onCreateView has returned, so this must run after that
     * point or requireNonNull throws.
     */
    public void afterViews() {
        ((TripSavingView) Objects.requireNonNull(getView())).setListener(this);
    }

    @Override
    protected void bindModels() {
        // Through bind, tripDataBinder runs when tripRecordingModel reports a change.
        bind(tripRecordingModel, tripDataBinder);
    }

    private final ObservableListener tripDataBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // The speeds are cast to int before formatting, which drops the fraction, so 12.9 km/h
            // is shown as 12.
            getPresenter().showAverageSpeed(unitPrinter.printSpeed((int) tripRecordingModel.getData().getAvgSpeedInKmH()), unitPrinter.printSpeedUnit());
            getPresenter().showMaxSpeed(unitPrinter.printSpeed((int) tripRecordingModel.getData().getMaxSpeedInKmH()), unitPrinter.printSpeedUnit());
            getPresenter().showDistance(unitPrinter.printLongDistance(tripRecordingModel.getData().getDistanceInMeters()), unitPrinter.printLongDistanceUnit());
            getPresenter().showDuration(unitPrinter.printDuration(tripRecordingModel.getData().getDurationInMillis()));
        }
    };

    @Override
    public void onCancelTripSavingClicked() {
        // Cancelling only hides the fragment and leaves the recorded trip data in place.
        getListener().hideTripSavingFragment();
    }

    @Override
    public void onSaveTripClicked() {
        // Both SaveListener callbacks below hide this progress again.
        getPresenter().showSavingTripProgress();
        tripRecordingModel.prepareData(getContext());
        tripSavingHelper.save(userModel.getData(), tripRecordingModel.getData(), new TripSavingHelper.SaveListener() {
            @Override
            public void uploadedSuccessfully() {
                getPresenter().hideSavingTripProgress();
                getListener().hideTripSavingFragment();
                // Clearing happens only after the helper reports success, so the trip is not lost
                // while the upload is still pending.
                tripRecordingModel.clear();
            }

            @Override
            public void uploadFailedStoredLocally(RequestError requestError) {
                getPresenter().hideSavingTripProgress();
                getListener().hideTripSavingFragment();
                // TripSavingHelper passes null as requestError when it calls this method.
                getPresenter().notifyTripUploadFailedSavedLocally(requestError);
                // The trip is cleared here too, because it is now stored locally and will be
                // uploaded on a later connection.
                tripRecordingModel.clear();
            }
        });
    }
}
