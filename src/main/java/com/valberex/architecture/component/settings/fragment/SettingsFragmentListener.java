/*
 * Callbacks the settings screen makes to its host to open sub-screens.
 */
package com.valberex.architecture.component.settings.fragment;

public interface SettingsFragmentListener {
    void onUserProfileSettingsViewRequested();

    void onNavigationSettingsViewRequested();
}
