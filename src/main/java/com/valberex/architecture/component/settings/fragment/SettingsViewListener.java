/*
 * User actions from the settings screen: taps that open a setting or dialog, and the chosen
 * language code, speed unit or temperature unit.
 */
package com.valberex.architecture.component.settings.fragment;

public interface SettingsViewListener {
    void onProfileClicked();

    void onNavigationSettingsClicked();

    void onSignOutClicked();

    void onLanguageClicked();

    void onLanguageSelected(String languageCode);

    void onSpeedUnitsClicked();

    void onSpeedUnitsSelected(String speedUnit);

    void onTempUnitsClicked();

    void onTempUnitsSelected(String tempUnit);

    void onTermsAndConditionsClicked();

    void onPrivacyPolicyClicked();

    void onDevicesClicked();
}
