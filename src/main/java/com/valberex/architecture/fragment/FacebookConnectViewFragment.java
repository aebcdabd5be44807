/*
 * Fills in SimpleViewFragment's hooks for the Facebook prompt: it builds a new
 * FacebookConnectFragment as the controller, names the tag it is kept under, and wraps the
 * inherited fragment field in a FacebookConnectView.
 */
package com.valberex.architecture.fragment;

import android.content.Context;
import android.view.View;

import com.valberex.architecture.component.user.fragment.FacebookConnectFragment;
import com.valberex.architecture.component.user.fragment.FacebookConnectFragment_;
import com.valberex.architecture.view.facebookconnect.FacebookConnectView_;

/**
 * Asks the user to connect Facebook, in place of the friends list, while the account has none.
 */
public class FacebookConnectViewFragment extends SimpleViewFragment<FacebookConnectFragment> {
    private static final String FACEBOOK_CONNECT_FRAGMENT_TAG = "com.valberex.architecture.fragment.FacebookConnectViewFragment.FACEBOOK_CONNECT_FRAGMENT_TAG";

    @Override
    protected FacebookConnectFragment createMainFragment() {
        // Built without arguments, a new instance on each call.
        return FacebookConnectFragment_.builder().build();
    }

    @Override
    protected String getMainFragmentTag() {
        return FACEBOOK_CONNECT_FRAGMENT_TAG;
    }

    @Override
    protected View createView(Context context) {
        // The view receives the inherited fragment field as its controller.
        return FacebookConnectView_.build(getContext(), fragment);
    }
}
