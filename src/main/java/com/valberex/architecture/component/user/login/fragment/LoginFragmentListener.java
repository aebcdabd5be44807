/*
 * Tells the host to open account creation or password reset, or that login finished.
 */
package com.valberex.architecture.component.user.login.fragment;

public interface LoginFragmentListener {
    void onCreateAccountClicked(String token);

    void onForgotPasswordClicked();

    void onLoginComplete();
}
