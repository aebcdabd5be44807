/*
 * What the display settings screen shows: the current night mode and screen timeout states, and a
 * dialog for choosing each, given the current state and all choices.
 */
package com.valberex.architecture.component.displaysettings.fragment;

import com.valberex.architecture.component.displaysettings.model.NightModeSettingStateModel;
import com.valberex.architecture.component.displaysettings.model.ScreenTimeoutSettingStateModel;

public interface DisplaySettingsViewPresenter {
    void setNightModeSettingState(NightModeSettingStateModel.State state);

    void setScreenTimeoutSettingState(ScreenTimeoutSettingStateModel.State state);

    void showNightModeDialog(NightModeSettingStateModel.State current, NightModeSettingStateModel.State[] states);

    void showKeepScreenOnDialog(ScreenTimeoutSettingStateModel.State current, ScreenTimeoutSettingStateModel.State[] states);
}
