package com.valberex.architecture.activity.welcome;

/**
 * Button clicks of the welcome view.
 */
public interface WelcomeActivityViewListener {
    void onLoginFragmentRequested();

    void onRegisteringFragmentRequested(String token);
}
