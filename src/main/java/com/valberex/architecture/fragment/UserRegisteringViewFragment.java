/*
 * Sets up the registering screen on SimpleViewFragment. The UserRegisteringFragment controller is
 * built with chipId and token and kept under USER_REGISTERING_FRAGMENT_TAG, and
 * UserRegisteringView is built around it.
 */
package com.valberex.architecture.fragment;

import android.content.Context;
import android.view.View;

import com.valberex.architecture.component.user.fragment.UserRegisteringFragment;
import com.valberex.architecture.component.user.fragment.UserRegisteringFragment_;
import com.valberex.architecture.view.registering.UserRegisteringView_;

public class UserRegisteringViewFragment extends SimpleViewFragment<UserRegisteringFragment> {
    private static final String USER_REGISTERING_FRAGMENT_TAG = "com.valberex.architecture.fragment.UserRegisteringViewFragment.USER_REGISTERING_FRAGMENT_TAG";

    /**
     * chipId and token are set from the arguments by UserRegisteringViewFragment_ before onCreate.
     */
    String chipId;

    String token;

    @Override
    protected UserRegisteringFragment createMainFragment() {
        // Called only when no controller was restored, so a recreated screen keeps the
        // controller's first chipId and token.
        return UserRegisteringFragment_.builder().chipId(chipId).token(token).build();
    }

    @Override
    protected View createView(Context context) {
        return UserRegisteringView_.build(context, fragment);
    }

    @Override
    protected String getMainFragmentTag() {
        return USER_REGISTERING_FRAGMENT_TAG;
    }
}
