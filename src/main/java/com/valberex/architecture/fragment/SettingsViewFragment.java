/*
 * Provides SimpleViewFragment with the main settings controller, its tag and the settings view,
 * and opens the profile or display settings as a secondary child fragment. Both secondaries share
 * one tag and go onto the back stack; a request is skipped while isFragmentWithTagAdded reports
 * that tag.
 */
package com.valberex.architecture.fragment;

import android.content.Context;
import android.view.View;

import com.valberex.architecture.R;
import com.valberex.architecture.component.displaysettings.fragment.DisplaySettingsFragment_;
import com.valberex.architecture.component.settings.fragment.SettingsFragment;
import com.valberex.architecture.component.settings.fragment.SettingsFragment_;
import com.valberex.architecture.component.user.fragment.UserProfileSettingsFragment_;
import com.valberex.architecture.view.settings.MainSettingsView_;

/**
 * The settings overlay: the main settings list, with the profile and the display settings opened
 * over it (back closes them).
 */
public class SettingsViewFragment extends SimpleViewFragment<SettingsFragment> {
    private static final String SETTINGS_FRAGMENT_TAG = "com.valberex.architecture.fragment.SettingsViewFragment.SETTINGS_FRAGMENT_TAG";
    private static final String SECONDARY_FRAGMENT_TAG = "com.valberex.architecture.fragment.SettingsViewFragment.SECONDARY_FRAGMENT_TAG";

    @Override
    protected SettingsFragment createMainFragment() {
        return SettingsFragment_.builder().build();
    }

    @Override
    protected String getMainFragmentTag() {
        return SETTINGS_FRAGMENT_TAG;
    }

    @Override
    protected View createView(Context context) {
        return MainSettingsView_.build(getContext(), fragment);
    }

    public void showUserProfileSettingsViewFragment() {
        // A new fragment is built on every call and is simply dropped when a secondary is already
        // showing.
        showSecondaryFragment(UserProfileSettingsFragment_.builder().build());
    }

    public void showNavigationSettingsViewFragment() {
        showSecondaryFragment(DisplaySettingsFragment_.builder().build());
    }

    private void showSecondaryFragment(androidx.fragment.app.Fragment secondary) {
        // The shared tag means one check covers both: with the profile open, asking for display
        // settings does nothing.
        if (isFragmentWithTagAdded(SECONDARY_FRAGMENT_TAG)) {
            return;
        }
        // Enter and pop-enter slide in from the right, exit and pop-exit slide out to the right;
        // commitAllowingStateLoss avoids an exception after state is saved.
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right)
                .add(R.id.settingsViewSecondaryFragmentContainer, secondary, SECONDARY_FRAGMENT_TAG)
                .addToBackStack("")
                .commitAllowingStateLoss();
    }
}
