package com.valberex.architecture.activity.main;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.valberex.architecture.R;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Shows one full-screen overlay (events, support, settings, vehicle) over the map and dashboard.
 * Showing the overlay that is already shown keeps it as it is. The overlay is on the back stack,
 * so Back (MainActivity's super.onBackPressed) closes it as hide does.
 */
public class OverlayFragmentManager {

    private static final String OVERLAY_FRAGMENT_TAG = OverlayFragmentManager.class.getName() + ".OVERLAY_FRAGMENT_TAG";

    AppCompatActivity activity;

    public void show(Class<?> fragmentClass, FragmentBuilder builder) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(OVERLAY_FRAGMENT_TAG);
        if (fragmentClass.isInstance(shown)) {
            return;
        }
        hide();
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right)
                .replace(R.id.overlayFragmentContainer, (Fragment) builder.build(), OVERLAY_FRAGMENT_TAG)
                .addToBackStack(OVERLAY_FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    public void hide() {
        activity.getSupportFragmentManager().popBackStack(OVERLAY_FRAGMENT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public boolean fragmentIsShown() {
        return activity.getSupportFragmentManager().findFragmentByTag(OVERLAY_FRAGMENT_TAG) != null;
    }
}
