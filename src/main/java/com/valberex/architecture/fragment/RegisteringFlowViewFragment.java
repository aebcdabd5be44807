/*
 * Runs the device registration flow in one fragment container. It shows a Bluetooth device list
 * first, then a pairing fragment, then a user registration fragment, and the show and hide methods
 * move a FlowIndicator. The device list is added after a delay equal to the platform's long
 * animation time, and only when no list fragment exists yet. The pairing and registering fragments
 * share one tag.
 */
package com.valberex.architecture.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.valberex.architecture.R;
import com.valberex.architecture.activity.welcome.WelcomeActivity;
import com.valberex.architecture.widget.FlowIndicator;

public class RegisteringFlowViewFragment extends BaseViewFragment {

    private static final String FRAGMENT_TAG_DEVICES = "com.valberex.architecture.activity.welcome.FRAGMENT_TAG_DEVICES";
    private static final String FRAGMENT_TAG_PAIRING = "com.valberex.architecture.activity.welcome.FRAGMENT_TAG_PAIRING";

    View ivLogo;

    FlowIndicator registeringFlowIndicator;

    LayoutInflater layoutInflater;

    String token;

    private Handler handler;

    private Runnable addDeviceListRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the list fragment, so a new one is
        // scheduled only when none is found.
        Fragment foundFragmentById = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_DEVICES);
        if (foundFragmentById == null) {
            handler = new Handler();
            addDeviceListRunnable = () -> getChildFragmentManager().beginTransaction().add(R.id.fragmentContainer, BluetoothDeviceListViewFragment_.builder().build(), FRAGMENT_TAG_DEVICES).commitAllowingStateLoss();
            // The delay is android.R.integer.config_longAnimTime, in milliseconds.
            handler.postDelayed(addDeviceListRunnable, getResources().getInteger(android.R.integer.config_longAnimTime));
        }
    }

    @Override
    public void onDestroy() {
        // The handler is null when no list was scheduled. Removing the callback keeps a pending
        // add from running after the fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacks(addDeviceListRunnable);
        }
        super.onDestroy();
    }

    @Override
    protected View createView(Context context) {
        // Inflated with no parent. The base class attaches the result to viewContainer.
        return layoutInflater.inflate(R.layout.fragment_registering_flow, null);
    }

    void afterViews() {
        // setPadding takes pixels, so this is a 200-pixel top padding whatever the screen density.
        // The activity must be a WelcomeActivity or the cast throws.
        ivLogo.setPadding(0,200,0,0);
        ((WelcomeActivity) getActivity()).startLogoAnimation(ivLogo, getContext().getResources().getInteger(R.integer.register_logo_top_margin));
    }

    /**
     * Added under FRAGMENT_TAG_PAIRING so hideDevicePairingFragment can find it; the indicator
     * moves to step 0.
     */
    public void showDevicePairingFragment(String chipId, String address, String name) {
        getChildFragmentManager().beginTransaction()
                .add(R.id.fragmentContainer,VehiclePairingViewFragment_.builder().chipId(chipId).bluetoothName(name).address(address).build(),FRAGMENT_TAG_PAIRING)
                .commitAllowingStateLoss();
        registeringFlowIndicator.setProgressIndex(0);
    }

    public void hideDevicePairingFragment() {
        // Removes the fragment that findFragmentByTag returns for the pairing tag, which
        // showRegisteringFragment also uses.
        getChildFragmentManager().beginTransaction()
                .remove(getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_PAIRING))
                .commitAllowingStateLoss();
    }

    public void hideDeviceListFragment() {
        getChildFragmentManager().beginTransaction()
                .remove(getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_DEVICES))
                .commitAllowingStateLoss();
        // The indicator moves to step 1 once the device list is removed.
        registeringFlowIndicator.setProgressIndex(1);
    }

    public void showRegisteringFragment(String chipId) {
        // Reuses the pairing tag and passes the token field to the registering fragment; the
        // indicator moves to step 2.
        getChildFragmentManager().beginTransaction()
                .add(R.id.fragmentContainer, UserRegisteringViewFragment_.builder().chipId(chipId).token(token).build(), FRAGMENT_TAG_PAIRING)
                .commitAllowingStateLoss();
        registeringFlowIndicator.setProgressIndex(2);
    }

}
