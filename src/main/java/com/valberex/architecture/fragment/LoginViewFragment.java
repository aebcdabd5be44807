/*
 * Shows the login screen around a LoginFragment child. Once views are bound it starts the logo
 * animation and fills the email and password fields from optional arguments. A password-recovery
 * fragment can be laid over the screen on its own child back-stack entry.
 */
package com.valberex.architecture.fragment;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.activity.welcome.WelcomeActivity;
import com.valberex.architecture.component.user.login.fragment.LoginFragment;
import com.valberex.architecture.component.user.login.fragment.LoginFragment_;
import com.valberex.architecture.view.login.LoginView_;

public class LoginViewFragment extends SimpleViewFragment<LoginFragment> {
    private static final String LOGIN_FRAGMENT_TAG = "com.valberex.architecture.fragment.LoginViewFragment.LOGIN_FRAGMENT_TAG";
    private static final String PASSWORD_RECOVERY_FRAGMENT_TAG = "com.valberex.architecture.fragment.LoginViewFragment.PASSWORD_RECOVERY_FRAGMENT_TAG";

    View ivLogo;

    EditText etPassword;

    EditText etEmail;

    String prefillEmail;

    String prefillPass;

    @Override
    protected LoginFragment createMainFragment() {
        return LoginFragment_.builder().build();
    }

    @Override
    protected View createView(Context context) {
        // The view is built with getContext(), not the context passed in.
        return LoginView_.build(getContext(), fragment);
    }

    /**
     * Runs once ivLogo, etEmail and etPassword are bound. The activity must be a WelcomeActivity
     * or the cast throws. A null or empty prefill value leaves its field as it is.
     */
    void afterViews() {
        ((WelcomeActivity) getActivity()).startLogoAnimation(ivLogo);

        if (Utils.notNullNotEmpty(prefillEmail)) {
            etEmail.setText(prefillEmail);
        }
        if (Utils.notNullNotEmpty(prefillPass)) {
            etPassword.setText(prefillPass);
        }
    }

    public void showUserPasswordRecoveryFragment() {
        // Returns early when the recovery fragment is already added, so repeated calls never stack
        // copies.
        if (isFragmentWithTagAdded(PASSWORD_RECOVERY_FRAGMENT_TAG)) {
            return;
        }
        // The back-stack entry lets hideUserPasswordRecoveryFragment, or a back press handled by
        // BaseViewFragment, remove the overlay with the same fade animations.
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.vf_fade_in, R.anim.vf_fade_out, R.anim.vf_fade_in, R.anim.vf_fade_out).add(R.id.loginViewSecondaryFragmentContainer, UserPasswordRecoveryViewFragment_.builder().build(), PASSWORD_RECOVERY_FRAGMENT_TAG).addToBackStack("").commitAllowingStateLoss();
    }

    public void hideUserPasswordRecoveryFragment() {
        // Pops the newest child back-stack entry. That is the recovery overlay when it was the
        // last one added.
        getChildFragmentManager().popBackStack();
    }

    @Override
    protected String getMainFragmentTag() {
        return LOGIN_FRAGMENT_TAG;
    }
}
