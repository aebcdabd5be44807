/*
 * User actions on the display settings screen: tapping the night mode or screen timeout entry, and
 * picking a new state for either from its dialog.
 */
package com.valberex.architecture.component.displaysettings.fragment;

import com.valberex.architecture.component.displaysettings.model.NightModeSettingStateModel;
import com.valberex.architecture.component.displaysettings.model.ScreenTimeoutSettingStateModel;

public interface DisplaySettingsViewListener {
    void onNightModeClicked();

    void onNightModeSettingSelected(NightModeSettingStateModel.State state);

    void onScreenTimeoutClicked();

    void onScreenTimeoutSettingSelected(ScreenTimeoutSettingStateModel.State state);
}
