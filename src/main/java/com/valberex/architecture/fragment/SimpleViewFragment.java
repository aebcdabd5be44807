package com.valberex.architecture.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * A view fragment whose view is driven by one controller fragment: the controller is added as a
 * child without a view, under getMainFragmentTag(), and is the listener of the view.
 */
public abstract class SimpleViewFragment<F extends Fragment> extends BaseViewFragment {

    protected F fragment;

    protected abstract F createMainFragment();

    protected abstract String getMainFragmentTag();

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = (F) getChildFragmentManager().findFragmentByTag(getMainFragmentTag());
        if (fragment == null) {
            fragment = createMainFragment();
            getChildFragmentManager().beginTransaction().add(fragment, getMainFragmentTag()).commitAllowingStateLoss();
        }
    }

    protected boolean isFragmentWithTagAdded(String tag) {
        return getChildFragmentManager().findFragmentByTag(tag) != null;
    }
}
