/*
 * Shows navigation info in a themed view backed by a NavigationInfoFragment child that receives
 * the destination. onCreate finds or creates that child before any view is built, and createView
 * hands it to the view.
 */
package com.valberex.architecture.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valberex.architecture.component.navigation.info.fragment.NavigationInfoFragment;
import com.valberex.architecture.component.navigation.info.fragment.NavigationInfoFragment_;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.view.navigationinfo.NavigationInfoView_;

public class NavigationInfoViewFragment extends BaseDynamicThemeViewFragment {

    private static final String NAVIGATION_INFO_FRAGMENT_TAG = "com.valberex.architecture.fragment.NavigationInfoViewFragment.NAVIGATION_INFO_VIEW_FRAGMENT_TAG";

    LatLng destinationLatLng;

    private NavigationInfoFragment navigationInfoFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looking the child up by tag first reuses the one the fragment manager restores after
        // recreation instead of adding a second one.
        navigationInfoFragment = (NavigationInfoFragment) getChildFragmentManager().findFragmentByTag(NAVIGATION_INFO_FRAGMENT_TAG);
        if (navigationInfoFragment == null) {
            // destinationLatLng must already be set from the arguments here, since the new child
            // is built from it.
            navigationInfoFragment = NavigationInfoFragment_.builder().destinationLatLng(destinationLatLng).build();
            // Added without a container id, so the child has no view of its own and serves the
            // view built in createView.
            getChildFragmentManager().beginTransaction().add(navigationInfoFragment, NAVIGATION_INFO_FRAGMENT_TAG).commitAllowingStateLoss();
        }
    }

    @Override
    protected View createView(Context context) {
        return NavigationInfoView_.build(context, navigationInfoFragment);
    }

}
