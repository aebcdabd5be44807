package com.valberex.architecture.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.valberex.architecture.component.shared.BaseControllerFragment;

/**
 * Wraps the subclass view in a RelativeLayout. recreateView can then swap the content without
 * recreating the fragment.
 */
public abstract class BaseViewFragment extends Fragment {

    RelativeLayout viewContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(getContext());
        // When the subclass returns null, no container is made, and recreateView later does
        // nothing.
        if(view == null){
            return null;
        }
        viewContainer = new RelativeLayout(getContext());
        viewContainer.addView(view);
        return viewContainer;
    }
    protected abstract View createView(Context context);

    public void recreateView() {
        if (viewContainer == null) {
            return;
        }
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onPause();
            }
        }
        viewContainer.removeAllViews();
        viewContainer.addView(createView(getContext()));
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onResume();
            }
        }
    }

    @Override
    public View getView() {
        // Returns the subclass view, not the wrapper. Throws NullPointerException while
        // viewContainer is null.
        return viewContainer.getChildAt(0);
    }

    /**
     * Tries to handle the back press, first by child {@link BaseControllerFragment}s, then by popping the child manager.
     * @return true if the back press has been handled.
     */
    public boolean onBackPressed() {
        getChildFragmentManager();
        getChildFragmentManager().getFragments();
        // Try and give control to fragments that handle it themselves.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            // Children are asked in the manager's order, and the first one that reports handling
            // ends the search.
            if (fragment instanceof BaseControllerFragment && ((BaseControllerFragment) fragment).onBackPressed()) {
                return true;
            }
        }

        // Try and pop the child fragment back stack.
        if (getChildFragmentManager().getBackStackEntryCount() != 0) {
            // Any back-stack entry consumes the press. popBackStack itself is asynchronous.
            getChildFragmentManager().popBackStack("", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return true;
        } else {
            // If all failed, defer to parent activity.
            return false;
        }
    }

}
