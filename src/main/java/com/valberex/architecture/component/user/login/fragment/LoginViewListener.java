/*
 * Login screen actions: password sign-in, account creation, password reset, Strava or Facebook
 * sign-in.
 */
package com.valberex.architecture.component.user.login.fragment;

public interface LoginViewListener {
    void onLoginClicked(String username, String password);

    void createAccountClicked();

    void forgotPasswordClicked();

    void stravaSignInClicked();

    void facebookSignInClicked();
}
