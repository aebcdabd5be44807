package com.valberex.architecture.component.settings.fragment;

import androidx.fragment.app.FragmentActivity;

import com.valberex.architecture.Utils;
import com.valberex.architecture.activity.main.MainActivity_;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.network.CacheStorage;
import com.valberex.architecture.component.network.network.DeleteRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.settings.ValberexUserSettingsComponent;
import com.valberex.architecture.component.settings.model.UnitSet;
import com.valberex.architecture.component.settings.model.UserUnitsModel;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.support.model.FaqModel;
import com.valberex.architecture.component.triprecording.TripSavingHelper;
import com.valberex.architecture.component.user.repository.model.SessionModel;
import com.valberex.architecture.component.user.repository.model.UserLanguageModel;
import com.valberex.architecture.component.user.repository.model.UserModel;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

/**
 * A simple controller fragment for the settings menu. It contains listeners for the available
 * menu items that can be selected by the user.
 */
public class SettingsFragment extends BaseControllerFragment<SettingsFragmentListener, SettingsViewPresenter>
        implements SettingsViewListener {


    // --------------------------------------------------------------------------------------
    // Dependencies.
    // --------------------------------------------------------------------------------------

    SessionModel sessionModel;

    UserModel userModel;

    TripSavingHelper tripSavingHelper;

    UserLanguageModel userLanguageModel;

    UserUnitsModel userUnitsModel;

    FaqModel faqModel;

    VolleyHandler volleyHandler;

    ValberexUserSettingsComponent settingsComponent;

    HeaderHelper headerHelper;

    CacheStorage cacheStorage;

    // --------------------------------------------------------------------------------------
    // Fragment lifecycle.
    // --------------------------------------------------------------------------------------

    @Override
    protected void bindModels() {
        // Bind the models to the associated observers.
        bind(userUnitsModel, userUnitsBinder);
        // These bindings take effect only between onResume and onPause, as managed by the base
        // class.
        bind(userLanguageModel, userLanguageBinder);
    }

    // --------------------------------------------------------------------------------------
    // Implementation of SettingsViewListener methods.
    // --------------------------------------------------------------------------------------

    /**
     * Called when the 'profile' menu item is selected by the user.
     */
    @Override
    public void onProfileClicked() {
        // getListener casts the host activity, so that activity must implement
        // SettingsFragmentListener.
        getListener().onUserProfileSettingsViewRequested();
    }

    /**
     * Called when the 'sign out' menu item is selected by the user.
     */
    @Override
    public void onSignOutClicked() {
        // Without a session there is nothing to delete on the server, so only local user data is
        // cleared.
        if (!sessionModel.isDataAvailable()) {

            // If there is no session, simply clean up what's left over from the last login.
            userModel.clear();
            return;
        }

        // Display the sign out progress wheel.
        getPresenter().showSignOutProgress();

        // Use the cached session model data to send a delete session request.
        volleyHandler.getRequestQueue().add(new DeleteRequest(sessionModel.getSelfLink(), headerHelper.getHeaders(),
                response -> {
                    // Hide the sign out progress wheel.
                    getPresenter().hideSignOutProgress();
                    // Deletes stored trips on the io scheduler, off the response callback. The
                    // emitted 1 is ignored and only triggers one run. Adding the subscription to
                    // disposables ties it to the fragment's lifetime.
                    addDisposable(Observable.just(1).subscribeOn(Schedulers.io())
                            .subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer integer) throws Exception {
                                    tripSavingHelper.deleteAll();
                                }
                            }));

                    // Runs immediately, without waiting for the trip deletion above to finish.
                    userModel.clear();
                },
                (error, errorResponse) -> {
                    // Hide the sign out progress wheel.
                    getPresenter().hideSignOutProgress();

                    // Regardless of the above response, simply clean up what's left over from
                    // the last login.
                    userModel.clear();
                }));
    }

    @Override
    public void onLanguageClicked() {
        // Open the language selection dialog.
        getPresenter().displayAvailableLanguages(userLanguageModel.getData(), settingsComponent.getSupportedLanguages());
    }

    @Override
    public void onTempUnitsClicked() {
        // Open the temperature unit selection dialog.
        getPresenter().displayAvailableTempUnits(userUnitsModel.getData(), settingsComponent.getSupportedTempUnits());
    }

    @Override
    public void onSpeedUnitsClicked() {
        // Open the speed unit selection dialog.
        getPresenter().displayAvailableSpeedUnits(userUnitsModel.getData(), settingsComponent.getSupportedSpeedUnits());
    }

    @Override
    public void onTempUnitsSelected(final String tempUnit) {
        // Update the model with the user's new temperature unit display preference.
        final UnitSet unitSet = userUnitsModel.getData();
        // Only the exact string "°F" selects Fahrenheit; "°C" or any other label falls back to
        // TEMP_CELCUIS. A null tempUnit throws NullPointerException.
        unitSet.tempUnit = (tempUnit.equals("°F")) ? UnitSet.TEMP_FAHRENHEIT : UnitSet.TEMP_CELCUIS;
        Utils.logEvent("temperature_units", (unitSet.tempUnit == UnitSet.TEMP_FAHRENHEIT) ? "fahrenheit" : "celsius");
        // The object returned by getData is changed in place and then passed back through setData.
        userUnitsModel.setData(unitSet);
        FragmentActivity activity = getActivity();
        // Throws NullPointerException when the fragment is no longer attached. The new unit has
        // already been saved by this point.
        Objects.requireNonNull(activity);
        // Finishes the current activity and starts MainActivity_ afresh, so every screen is
        // rebuilt with the new unit.
        activity.finish();
        MainActivity_.intent(getContext()).start();
    }

    @Override
    public void onSpeedUnitsSelected(final String speedUnit) {
        // Update the model with the user's new speed unit display preference.
        final UnitSet unitSet = userUnitsModel.getData();
        // Only the exact string "mph" selects SPEED_MPH; "km/h" or any other label falls back to
        // SPEED_KMH.
        unitSet.speedUnit = (speedUnit.equals("mph")) ? UnitSet.SPEED_MPH : UnitSet.SPEED_KMH;
        // Logged under "distance_units" with "miles" or "km", even though the setting changed is
        // the speed unit.
        Utils.logEvent("distance_units", (unitSet.speedUnit == UnitSet.SPEED_MPH) ? "miles" : "km");
        userUnitsModel.setData(unitSet);
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        activity.finish();
        MainActivity_.intent(getContext()).start();

    }

    /**
     * Cached responses and FAQ content are dropped before the language changes, so nothing fetched
     * in the previous language is reused afterwards.
     */
    @Override
    public void onLanguageSelected(final String languageCode) {
        // Update the model with the user's new preference.
        cacheStorage.clearCache();
        faqModel.clear();
        Utils.logEvent("language_changed", languageCode);
        userLanguageModel.setData(languageCode);
        // As with the unit changes, the activity is restarted so all screens reload in the new
        // language.
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        activity.finish();
        MainActivity_.intent(getContext()).start();
    }

    @Override
    public void onTermsAndConditionsClicked() {
        // Show the terms and conditions dialogs.
        getPresenter().showTermsAndConditionsDialog();
    }

    @Override
    public void onDevicesClicked() {
        getPresenter().showDevicesClicked();
    }

    @Override
    public void onPrivacyPolicyClicked() {
        // Show the privacy policy dialogs.
        getPresenter().showPrivacyPolicyDialog();
    }

    /**
     * Called when the 'navigation settings' menu item is selected by the user.
     */
    @Override
    public void onNavigationSettingsClicked() {
        // As with the user profile menu selection, this is a listener event handled by the
        // parent activity.
        getListener().onNavigationSettingsViewRequested();
    }


    // --------------------------------------------------------------------------------------
    // Private observers that react to user setting changes.
    // --------------------------------------------------------------------------------------

    /**
     * Called whenever the user's preferred language changes.
     */
    private final ObservableListener userLanguageBinder = new ObservableListener() {
        // Runs on every language change while resumed, and once more on each resume through
        // updateView.
        @Override
        public void onDataChanged() {
            // Update the contained view to reflect the user's newly updated language
            // preference.
            getPresenter().showPreferredLanguage(userLanguageModel.getData());
        }
    };

    /**
     * Called whenever the user's preferred speed and/or temperature units change.
     */
    private final ObservableListener userUnitsBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // Update the contained view to reflect the user's newly updated preferences.
            getPresenter().showPreferredUnits(userUnitsModel.getData());
        }
    };
}
