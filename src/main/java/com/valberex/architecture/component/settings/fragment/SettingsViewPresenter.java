/*
 * What the settings view must show: the current language and units, lists of supported languages
 * and units with the preferred choice, the terms and privacy dialogs, devices, and sign-out
 * progress.
 */
package com.valberex.architecture.component.settings.fragment;

import com.valberex.architecture.component.settings.model.UnitSet;

public interface SettingsViewPresenter {
    void showPreferredLanguage(String language);

    void showPreferredUnits(UnitSet unitSet);

    void displayAvailableLanguages(String preferredLanguage, String[] languageIsoCodes);

    void displayAvailableSpeedUnits(UnitSet preferredUnitSet, String[] supportedSpeedUnits);

    void displayAvailableTempUnits(UnitSet preferredUnitSet, String[] supportedTempUnits);

    void showTermsAndConditionsDialog();

    void showPrivacyPolicyDialog();

    void showDevicesClicked();

    void showSignOutProgress();

    void hideSignOutProgress();
}
