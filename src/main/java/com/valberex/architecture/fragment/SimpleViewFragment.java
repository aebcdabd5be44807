package com.valberex.architecture.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * A view fragment whose view is driven by one invisible controller child (the main fragment). The
 * child is added without a container, so its presenter is this fragment's view.
 *
 * @param <F> The type of the main (controller) fragment.
 */
public abstract class SimpleViewFragment<F extends Fragment> extends BaseViewFragment {

    protected F fragment;

    protected abstract F createMainFragment();

    protected abstract String getMainFragmentTag();

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the child manager has restored the child under its tag.
        fragment = (F) getChildFragmentManager().findFragmentByTag(getMainFragmentTag());
        if (fragment == null) {
            fragment = createMainFragment();
            // Committed asynchronously: the child is created once this fragment's view exists.
            getChildFragmentManager().beginTransaction().add(fragment, getMainFragmentTag()).commitAllowingStateLoss();
        }
    }

    protected boolean isFragmentWithTagAdded(String tag) {
        Fragment child = getChildFragmentManager().findFragmentByTag(tag);
        return child != null && child.isAdded();
    }
}
