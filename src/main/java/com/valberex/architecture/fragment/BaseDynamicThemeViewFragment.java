/*
 * Builds the subclass's content inside a light or dark theme wrapper chosen from NightStateModel,
 * and rebuilds it in place when that state changes. onCreateView subscribes to the model and
 * stores its current value in nightModeActive. The listener compares each new value with that
 * flag, and enterNightMode or exitNightMode updates the flag and calls recreateView. onDestroyView
 * unsubscribes.
 */
package com.valberex.architecture.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import com.valberex.architecture.R;
import com.valberex.architecture.component.displaysettings.model.NightStateModel;
import com.valberex.architecture.component.shared.observable.ObservableListener;

public abstract class BaseDynamicThemeViewFragment extends BaseViewFragment {

    NightStateModel nightStateModel;
    boolean nightModeActive;

    @Override
    protected View createView(Context context) {
        return createView(nightModeActive ? new ContextThemeWrapper(getContext(), R.style.Theme_Valberex_Dark) : new ContextThemeWrapper(getContext(), R.style.Theme_Valberex));
    }

    /**
     * Acts only when the model's value differs from nightModeActive, so repeated notifications
     * with an unchanged value never rebuild the view.
     */
    private final ObservableListener nightModeBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (nightStateModel.getData() && !nightModeActive) {
                enterNightMode();
            } else if (!nightStateModel.getData() && nightModeActive) {
                exitNightMode();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        nightStateModel.addListener(nightModeBinder);

        // The flag is read from the model before the first build, so the theme in use and the flag
        // agree from the start; the listener relies on this to detect a real change.
        nightModeActive = nightStateModel.getData();
        View view = createView(nightModeActive ? new ContextThemeWrapper(getContext(), R.style.Theme_Valberex_Dark) : new ContextThemeWrapper(getContext(), R.style.Theme_Valberex));
        if(view == null){
            return null;
        }
        // The content goes into a RelativeLayout so recreateView can swap its child without
        // replacing the view the fragment returned.
        viewContainer = new RelativeLayout(getContext());
        viewContainer.addView(view);
        return viewContainer;
    }

    private void exitNightMode() {
        nightModeActive = false;
        recreateView();
    }

    private void enterNightMode() {
        nightModeActive = true;
        recreateView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the addListener in onCreateView; without it the model keeps calling back into
        // a fragment whose view no longer exists.
        nightStateModel.removeListener(nightModeBinder);
    }

    /**
     * Recreates the view with the current theme without creating a new fragment.
     */
    @Override
    public void recreateView() {
        // There is nothing to rebuild before onCreateView has run, or when createView returned
        // null.
        if (viewContainer == null) {
            return;
        }
        // Child fragments are paused before the old views are removed and resumed after the new
        // ones are attached, so each sees a pause and resume around the swap.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onPause();
            }
        }
        viewContainer.removeAllViews();
        // The theme comes from nightModeActive, which enterNightMode and exitNightMode set before
        // they call this method.
        viewContainer.addView(createView(nightModeActive ? new ContextThemeWrapper(getContext(), R.style.Theme_Valberex_Dark) : new ContextThemeWrapper(getContext(), R.style.Theme_Valberex)));
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onResume();
            }
        }
    }

}
