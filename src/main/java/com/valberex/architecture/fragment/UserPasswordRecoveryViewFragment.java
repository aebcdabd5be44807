/*
 * Fills SimpleViewFragment's two hooks for the password recovery screen. One hook supplies a
 * UserPasswordRecoveryFragment controller, kept under PASSWORD_RECOVERY_FRAGMENT_TAG. The other
 * builds a UserPasswordRecoveryView around that controller.
 */
package com.valberex.architecture.fragment;

import android.content.Context;
import android.view.View;

import com.valberex.architecture.component.passwordrecovery.UserPasswordRecoveryFragment;
import com.valberex.architecture.component.passwordrecovery.UserPasswordRecoveryFragment_;
import com.valberex.architecture.view.passwordrecovery.UserPasswordRecoveryView_;

public class UserPasswordRecoveryViewFragment extends SimpleViewFragment<UserPasswordRecoveryFragment> {
    private static final String PASSWORD_RECOVERY_FRAGMENT_TAG = "com.valberex.architecture.fragment.UserPasswordRecoveryViewFragment.PASSWORD_RECOVERY_FRAGMENT_TAG";

    @Override
    protected UserPasswordRecoveryFragment createMainFragment() {
        return UserPasswordRecoveryFragment_.builder().build();
    }

    @Override
    protected View createView(Context context) {
        // fragment is set by SimpleViewFragment.onCreate, which runs before the view is created,
        // so the view gets the live controller.
        return UserPasswordRecoveryView_.build(context, fragment);
    }

    @Override
    protected String getMainFragmentTag() {
        return PASSWORD_RECOVERY_FRAGMENT_TAG;
    }
}
