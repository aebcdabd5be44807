/*
 * Display settings screen controller that connects the settings view, the presenter and three
 * shared models. When the view is ready, it registers itself as the view's listener. Whenever the
 * night mode or screen timeout setting model changes, the new value is pushed to the presenter. A
 * click asks the presenter for a choice dialog. A selection logs an analytics event and then
 * writes the setting model. If a new night mode setting flips the derived night state, the
 * activity is restarted.
 */
package com.valberex.architecture.component.displaysettings.fragment;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.valberex.architecture.ValberexApplication;
import com.valberex.architecture.Utils;
import com.valberex.architecture.activity.main.MainActivity_;
import com.valberex.architecture.component.displaysettings.model.NightModeSettingStateModel;
import com.valberex.architecture.component.displaysettings.model.NightStateModel;
import com.valberex.architecture.component.displaysettings.model.ScreenTimeoutSettingStateModel;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.view.navigationsettings.DisplaySettingsView;

import java.util.Objects;

public class DisplaySettingsFragment extends BaseControllerFragment<Object, DisplaySettingsViewPresenter>
                                     implements DisplaySettingsViewListener {

    ValberexApplication valberexApplication;
    NightModeSettingStateModel nightModeSettingStateModel;
    NightStateModel nightStateModel;
    ScreenTimeoutSettingStateModel screenTimeoutSettingStateModel;

    /**
     * Throws a NullPointerException if called before the fragment's view exists. The view must be
     * a DisplaySettingsView or the cast fails.
     */
    void afterViews() {
        View view = getView();
        Objects.requireNonNull(view);
        ((DisplaySettingsView) view).setListener(DisplaySettingsFragment.this);
    }

    /**
     * Runs on each change of the bound model and hands its current value to the presenter.
     */
    private final ObservableListener screenTimeoutSettingBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            getPresenter().setScreenTimeoutSettingState(screenTimeoutSettingStateModel.getData());
        }
    };
    private final ObservableListener nightModeSettingBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            getPresenter().setNightModeSettingState(nightModeSettingStateModel.getData());
        }
    };

    /**
     * Both setting models are bound so the presenter always shows their current values.
     */
    @Override
    protected void bindModels() {
        bind(nightModeSettingStateModel, nightModeSettingBinder);
        bind(screenTimeoutSettingStateModel, screenTimeoutSettingBinder);
    }

    @Override
    public void onNightModeClicked() {
        // Passes the current choice and all three states (DARK, BRIGHT, AUTOMATIC) so the dialog
        // can mark the selected one.
        getPresenter().showNightModeDialog(nightModeSettingStateModel.getData(), NightModeSettingStateModel.State.values());
    }

    @Override
    public void onNightModeSettingSelected(final NightModeSettingStateModel.State state) {
        // The derived night flag is read before the setting is written, so a flip can be detected
        // afterwards.
        boolean previousNightModeSetting = nightStateModel.getData();

        String nightModeState;
        // Maps the state to its analytics label, and any other state is logged as "automatic".
        if (state == NightModeSettingStateModel.State.DARK) {
            nightModeState = "dark";
        } else if (state == NightModeSettingStateModel.State.BRIGHT) {
            nightModeState = "bright";
        } else {
            nightModeState = "automatic";
        }
        Utils.logEvent("color_scheme_changed", nightModeState);

        nightModeSettingStateModel.setData(state);

        // NightStateModel listens to the setting model and recomputes in onDataChanged. This
        // comparison therefore depends on that recompute having run by the time setData returns.
        boolean newNightModeSetting = nightStateModel.getData();

        // The activity restarts only when the effective scheme changes. For example, switching
        // BRIGHT to AUTOMATIC at night with a known location turns false into true and restarts
        // it, while BRIGHT to AUTOMATIC during the day does not.
        if (previousNightModeSetting != newNightModeSetting) {
            FragmentActivity activity = getActivity();
            Objects.requireNonNull(activity);
            activity.finish();
            MainActivity_.intent(getContext()).start();
        }
    }

    @Override
    public void onScreenTimeoutClicked() {
        // Same pattern as the night mode dialog: the current value plus every timeout state.
        getPresenter().showKeepScreenOnDialog(screenTimeoutSettingStateModel.getData(), ScreenTimeoutSettingStateModel.State.values());
    }

    @Override
    public void onScreenTimeoutSettingSelected(ScreenTimeoutSettingStateModel.State state) {

        String nightModeState;
        // ALWAYS and NEVER get their own labels, and every other state is logged as the third
        // label.
        if (state == ScreenTimeoutSettingStateModel.State.ALWAYS) {
            nightModeState = "always";
        } else if (state == ScreenTimeoutSettingStateModel.State.NEVER) {
            nightModeState = "never";
        } else {
            nightModeState = "while_navigaion_or_recording_a_trip";
        }
        Utils.logEvent("keep_screen_on", nightModeState);

        screenTimeoutSettingStateModel.setData(state);
    }
}
