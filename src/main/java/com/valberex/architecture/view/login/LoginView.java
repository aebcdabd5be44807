/*
 * Login form with email and password fields, login, create-account and forgot-password buttons,
 * and two third-party sign-in buttons. A ViewFlipper replaces the form during login and after it
 * completes. Actions go to a LoginViewListener, and the presenter sets field values, progress
 * states and notices through LoginViewPresenter. Before onLoginClicked is sent, the email must
 * pass Utils.isEmailValid, whether submitted from the keyboard or the button. The password is
 * passed on exactly as typed.
 */
package com.valberex.architecture.view.login;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.user.login.fragment.LoginViewListener;
import com.valberex.architecture.component.user.login.fragment.LoginViewPresenter;
import com.valberex.architecture.view.BaseView;

public class LoginView extends BaseView implements
        LoginViewPresenter {

    private final LoginViewListener listener;

    EditText etEmail;
    EditText etPassword;
    ViewFlipper progressViewFlipper;
    View loginForm;
    Button bStravaSignIn;
    Button bFacebookSignIn;

    public LoginView(Context context, LoginViewListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void afterViews() {
        // Each sign-in button shows only when its boolean resource is true. GONE also removes the
        // button's space from the layout.
        bStravaSignIn.setVisibility(getResources().getBoolean(R.bool.strava_enabled) ?
                                    View.VISIBLE : View.GONE);
        bFacebookSignIn.setVisibility(getResources().getBoolean(R.bool.facebook_enabled) ?
                                      View.VISIBLE : View.GONE);
    }

    /**
     * The keyboard's Next action on the email field moves focus to the password field. Other
     * actions do nothing.
     */
    void etEmail(int actionId) {
        if (actionId == EditorInfo.IME_ACTION_NEXT)
            etPassword.requestFocus();

    }

    /**
     * The keyboard's Done action on the password field hides the keyboard and submits.
     */
    void etPassword(int actionId) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Utils.hideKeyboard(getContext(), etPassword);
            login();
        }
    }

    private void login() {
        String email = etEmail.getText().toString();
        // An invalid email from the keyboard path sets an error on the field itself. The button
        // path in bLoginClicked shows a short notice instead.
        if (!Utils.isEmailValid(email)) {
            etEmail.setError(getResources().getString(R.string.err_enter_valid_email));
        } else {
            listener.onLoginClicked(
                    email,
                    etPassword.getText().toString());
        }
    }

    void bCreateAccountClicked() {
        listener.createAccountClicked();
    }

    void bForgotPasswordClicked() {
        listener.forgotPasswordClicked();
    }

    void bFacebookSignInClicked() {
        listener.facebookSignInClicked();
    }

    void bStravaSignInClicked() {
        listener.stravaSignInClicked();
    }

    void bLoginClicked() {
        String email = etEmail.getText().toString();
        if (!Utils.isEmailValid(email)) {
            notifyShort(R.string.err_enter_valid_email);
            return;
        }

        String password = etPassword.getText().toString();
        listener.onLoginClicked(email, password);
    }

    @Override public void setUsername(String username) {
        etEmail.setText(username);
    }

    @Override public void setPassword(String password) {
        etPassword.setText(password);
    }

    @Override public void notifyLoginCanceled() {
        notifyShort(R.string.err_login_canceled);
    }

    @Override public void notifyLoginFailed() {
        notifyLong(R.string.err_login_failed);
    }

    /**
     * Child 0 of the flipper is the in-progress state and child 1 is the completed state. Only the
     * Facebook button is disabled while the form is hidden.
     */
    @Override public void showLoginProgress() {
        loginForm.setVisibility(View.INVISIBLE);
        progressViewFlipper.setVisibility(View.VISIBLE);
        bFacebookSignIn.setEnabled(false);
        if (progressViewFlipper.getDisplayedChild() != 0)
            progressViewFlipper.setDisplayedChild(0);
    }

    /**
     * Resets the flipper to child 0 as well, so the next showLoginProgress starts at the progress
     * state.
     */
    @Override public void hideLoginProgress() {
        loginForm.setVisibility(View.VISIBLE);
        progressViewFlipper.setVisibility(View.INVISIBLE);
        bFacebookSignIn.setEnabled(true);
        if (progressViewFlipper.getDisplayedChild() != 0)
            progressViewFlipper.setDisplayedChild(0);
    }

    /**
     * Keeps the form hidden and switches to child 1. The Facebook button keeps whatever enabled
     * state it had.
     */
    @Override public void showLoginComplete() {
        loginForm.setVisibility(View.INVISIBLE);
        progressViewFlipper.setVisibility(View.VISIBLE);
        if (progressViewFlipper.getDisplayedChild() != 1)
            progressViewFlipper.setDisplayedChild(1);
    }

    @Override public void notifyRequestError(RequestError error, String additionalInfo) {
        showRequestErrorToast(error, additionalInfo);
    }

    @Override public void notifyInternetNotAvailable() {
        notifyShort(R.string.err_no_internet_connection);
    }
}
